package com.lannotro.ftt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;

public final class FTTSystemText {
	
	private FTTSystemText() {
		// not allowed to make an instance of this class.
	}
	
	/**
	 * Renders a string to a texture. The text size is fitted to the bitmap
	 * height and the text is squeezed horizontally if it is wider than the bitmap.
	 * 
	 * @param text       text to render
	 * @param width      bitmap size in pixels
	 * @param height     bitmap size in pixels
	 * @param alignment  1 = Right, 2 = Centered, anything else = Left
	 * @param fontStyle  selects the typeface; styles above 4 fall back to bold
	 * @return An 8-bit alpha mask of the rendered text.
	 */
	public static byte[] RenderSystemText(String text, int width, int height, int alignment, int fontStyle) {
	    // ALPHA_8 stores one byte per pixel, so width*height bytes hold the whole bitmap.
	    int bufSize = width * height;

		//create a bitmap, then a canvas, then paint
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(bitmap);

        bitmap.eraseColor(0);

        Typeface typeface = null;
        
        // 7 and any unlisted value fall to the default case. 8 alone selects black bold.
        switch (fontStyle) {
    	case 0:
    	case 1:
    		typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
    		break;
    	case 2:
    	case 3:
    		typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    		break;
    	case 4:
    		typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    		break;
    	case 5:
    	case 6:
    		typeface = Typeface.create("sans-serif-medium", Typeface.BOLD);
    		break;
    	case 8:
    		typeface = Typeface.create("sans-serif-black", Typeface.BOLD);
    		break;
    	default:
    		typeface = Typeface.create("sans-serif-black", Typeface.NORMAL);
    		break;
        }
        
        // Use system typeface if ours was for some reason unavailable.
        if (typeface == null) {
        	// fontStyle above 4 keeps a bold fallback.
        	typeface = (fontStyle > 4 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        
    	Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 0, 0, 0);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);

        // Starting guess is 78% of the height, e.g. a height of 40 gives 31.
        int textSize = 78 * height / 100;
        // Grow if the starting size fits; otherwise shrink.
        int textSizeDir = -1;
        paint.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();       
        if (fontMetrics.bottom - fontMetrics.top <= height) {
        	textSizeDir = 1;
        }
        // Grow the text until it no longer fits, then shrink until it fits again.
        while (true) {
        	textSize += textSizeDir;
        	paint.setTextSize(textSize);
        	fontMetrics = paint.getFontMetrics();       
        	int newTextSizeDir = ((fontMetrics.bottom - fontMetrics.top > height) ? -1 : 1);
        	
        	// The loop steps one unit at a time and ends at the largest size whose line height
        	// fits. After overshooting upward it steps back once.
        	if (newTextSizeDir != textSizeDir) {
        		if (textSizeDir > 0) {
        			textSizeDir = -textSizeDir;
        		} else {
        			break;
        		}
        	}
        }

        float textWidth = paint.measureText(text);
        // Squeezes horizontally instead of shrinking, e.g. 250 px of text on a 200 px bitmap gives
        // scaleX 0.8.
        if (textWidth > width) {
        	float scaleX = width / textWidth;
        	paint.setTextScaleX(scaleX);
        }
        
        switch (alignment) {
        default:
        case 0:
            paint.setTextAlign(Paint.Align.LEFT);
            // A baseline at -top puts the font's top at y = 0.
            canvas.drawText(text, 0, -fontMetrics.top, paint);
            break;
        case 1:
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, width, -fontMetrics.top, paint);
            break;
        case 2:
            canvas.drawText(text, width / 2, -fontMetrics.top, paint);
            break;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(bufSize);
        bitmap.copyPixelsToBuffer(byteBuffer);
        // The pixels are already copied, so the bitmap's memory is released right away.
        bitmap.recycle();
				
		return byteBuffer.array();
	}
	
}
