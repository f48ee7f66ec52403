/*
 * Wraps the system clipboard in static methods. init must run before any other method, because
 * each one uses the static clipboardManager directly and would throw NullPointerException while it
 * is null. Reads use the first item of the primary clip and the main activity's application
 * context.
 */
package com.lannotro.ftt;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;

public class FTTClipboardMngr {
    private static ClipboardManager clipboardManager;

    public static void init(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static String getPngData() {
        // Returns null when the clipboard has no primary clip.
        if (clipboardManager.hasPrimaryClip()) {
            ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
            ContentResolver cr = FTTMainActivity.instance.getApplicationContext().getContentResolver();
            ClipData.Item clipItem = clipboardManager.getPrimaryClip().getItemAt(0);

            // The result is the clip description's toString text for any clip type, not the clip's
            // data.
            return clipDescription.toString();
        }
        return null;
    }

    public static String getText() {
        // Returns null unless the primary clip declares text/plain. Only the first item is read.
        if ((clipboardManager.hasPrimaryClip()) &&
                (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            android.content.ClipData.Item item = clipData.getItemAt(0);
            // coerceToText can return null, and in that case the method returns null.
            CharSequence seqText = item.coerceToText(FTTMainActivity.instance.getApplicationContext());
            String text = null;
            if (seqText != null) {
                text = seqText.toString();
            }
            return text;
        }
        return null;
    }

    public static void setText(String text) {
        clipboardManager.setText(text);
    }

}
