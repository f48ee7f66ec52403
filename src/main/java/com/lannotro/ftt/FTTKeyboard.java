/*
 * Manages text fields overlaid on the main activity, each identified by an integer handle that
 * callers pass back to the static methods. Most calls post their view work to the UI thread with
 * runOnUiThread, so a field's view is built after AddTextfield has already returned its handle.
 * Fields that are not unrestricted keep only spaces, digits and ASCII letters, and mark a
 * per-field flag whenever a character is dropped. Filtering happens in three places: on committed
 * keyboard text, on composing text, and after any text change. Static state shared by all fields
 * tracks whether the keyboard is shown, the visible screen height, the focused handle and the
 * default text colour.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class FTTKeyboard
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static ArrayList< Textfield > textfields;
	/**
	 * Set by ShowKeyboard and HideKeyboard, recomputed by Visible, and read by ToggleKeyboard.
	 */
	static private boolean keyboardShown = false;
	/**
	 * Bottom of the window's visible display frame as last measured by Visible.
	 */
	static private int visibleHeight = 0;
	/**
	 * Holds the last maximum given to SetMaximumCharacters for any handle; only
	 * GetMaximumCharacters reads it.
	 */
	static private int maxCharacters = 512;
	/**
	 * Handles start at 0 and go up by one per AddTextfield; removed handles are not handed out
	 * again.
	 */
	static private int nextHandle = 0;
	/**
	 * Opaque white by default; applied when a view is created or enabled, so changing it does not
	 * recolour views already showing.
	 */
	static private int textColour = 0xFFFFFFFF;
	/**
	 * -1 means no field has focus; the focus listener in AddTextfield keeps it up to date.
	 */
	static private int activeHandle = -1;

	private static class Textfield
	{
		/**
		 * Per field; governs filtering of this field's view only.
		 */
		boolean unrestricted = false;
		/**
		 * Per field; the per-handle query and reset methods read and clear this field's flag.
		 */
		boolean invalidCharacterEntered = false;
		/**
		 * Kept by SetText; GetText returns it while the view has not been created yet.
		 */
		String text;
		String hint;
		int handle = 0;
		/**
		 * Starts at -1 so the first EnableTextfield call on a field is never skipped as a no-op.
		 */
		int enabled = -1;		// -1 : NOT ENABLED  0 : DISABLED  1 : ENABLED

		Textfield( int newHandle, boolean newUnrestricted )
		{
			handle = newHandle;
			unrestricted = newUnrestricted;
			invalidCharacterEntered = false;
		}

		/**
		 * Inner class, so its filters read the enclosing field's unrestricted setting and set that
		 * field's invalid-character flag.
		 */
		private class FieldEditText extends AppCompatEditText
		{
			public FieldEditText( Context context )
			{
				super( context );
			}

			@Override
			public InputConnection onCreateInputConnection( EditorInfo outAttrs )
			{
				// Wraps the editor's own connection so keyboard input reaches the filters below
				// before the text buffer.
				return new FilteredInputConnection( super.onCreateInputConnection( outAttrs ), true );
			}

			private class FilteredInputConnection extends InputConnectionWrapper
			{
				public FilteredInputConnection( InputConnection target, boolean mutable )
				{
					super( target, mutable );
				}

				@Override
				public boolean commitText( CharSequence text, int newCursorPosition )
				{
					if( unrestricted )
					{
						return super.commitText( text, newCursorPosition );
					}
					else
					{
						// Drops each invalid character and records the drop; for example "a!b"
						// commits "ab" and sets the flag, while "!!" commits nothing and returns
						// false.
						StringBuilder builder = new StringBuilder();
						for( int i = 0; i < text.length(); i++ )
						{
							char c = text.charAt( i );
							if( isValidCharacter( c ) )
								builder.append( c );
							else
								invalidCharacterEntered = true;
						}

						if( builder.length() > 0 )
							return super.commitText( builder, newCursorPosition );
						return false;
					}
				}

				@Override
				public boolean deleteSurroundingText( int beforeLength, int afterLength )
				{
					// A single backspace is sent as key events so the view handles it like a hardware delete
					if( beforeLength == 1 && afterLength == 0 )
					{
						// The up event is sent only if the down event succeeded, because && stops
						// at the first false result.
						return (super.sendKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL ) ) && super.sendKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL ) ));
					}
					else
					{
						// Any other delete request is forwarded unchanged.
						return super.deleteSurroundingText( beforeLength, afterLength );
					}
				}

				@Override
				public boolean sendKeyEvent( KeyEvent event )
				{
					return super.sendKeyEvent( event );
				}

				@Override
				public boolean setComposingText( CharSequence text, int newCursorPosition )
				{
					if( unrestricted )
					{
						return super.setComposingText( text, newCursorPosition );
					}
					else
					{
						// Filters the same way as commitText but always forwards, so the composing
						// region is replaced even when nothing valid remains.
						StringBuilder builder = new StringBuilder();
						for( int i = 0; i < text.length(); i++)
						{
							char c = text.charAt( i );
							if( isValidCharacter( c ) )
								builder.append( c );
							else
								invalidCharacterEntered = true;
						}

						// Text that is all invalid composes as empty.
						return super.setComposingText( builder, newCursorPosition );
					}
				}
			}
		}

		FieldEditText view;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	static boolean isValidCharacter( Character character )
	{
		// Compares character ranges, so accented letters, punctuation and symbols are rejected;
		// for example 'é' and '-' fail.
		return( character == ' ' || ( character >= '0' && character <= '9' ) || ( character >= 'A' && character <= 'Z' ) || ( character >= 'a' && character <= 'z' ) );
	}

	/**
	 * Linear search by handle; returns null when the list does not exist or no entry has that
	 * handle.
	 */
	private static Textfield findTextfield( int handle )
	{
		if( textfields == null )
			return null;
		for( int i = 0; i < textfields.size(); ++i )
		{
			Textfield tf = textfields.get( i );
			if( tf.handle == handle )
				return tf;
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	public static int AddTextfield( boolean unrestricted )
	{
		// The handle is read from nextHandle before nextHandle is incremented at the end.
		final Textfield textfield = new Textfield( nextHandle, unrestricted );
		
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				FTTMainActivity context = FTTMainActivity.instance;

				////////////////////////
				// CREATE USER INPUT EDIT FIELD
				textfield.view = textfield.new FieldEditText( context );

				textfield.view.setGravity( Gravity.CENTER );
				textfield.view.setSingleLine();
				textfield.view.setTextColor( textColour );
				textfield.view.setPadding( 0, 0, 0, 0 );
				textfield.view.setBackgroundColor( 0 );
				// Keeps the editor inline rather than fullscreen and shows a Done action.
				textfield.view.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE );
				textfield.view.setVisibility( View.VISIBLE );
				// The view starts at zero size until SetTextFieldPosition gives it real layout
				// dimensions.
				context.addContentView( textfield.view, new ViewGroup.LayoutParams( 0, 0 ) );

				final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
				// 20 scaled by display density in pixels; at density 2.0 this gives 40 px.
				textfield.view.setTextSize( TypedValue.COMPLEX_UNIT_PX, 20 * scale );
				textfield.view.setOnFocusChangeListener( new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange( final View view, final boolean hasFocus )
					{
						if( hasFocus )
						{
							// Checks again after 200 ms and requests focus back if the view lost
							// it in the meantime.
							view.postDelayed( new Runnable()
							{
								@Override
								public void run()
								{
									if( !view.hasFocus() )
									view.requestFocus();
								}
							}, 200 );

							activeHandle = textfield.handle;

							textfield.view.setActivated( true );
							textfield.view.setPressed( true );
							textfield.view.setCursorVisible( true );
						}
						else
						{
							activeHandle = -1;
						}
					}
				} );
				textfield.view.addTextChangedListener( new TextWatcher()
				{
					@Override
					public void beforeTextChanged( CharSequence s, int start, int count, int after )
					{
					}

					@Override
					public void onTextChanged( CharSequence s, int start, int before, int count )
					{
					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// Catches text that bypassed the input connection, such as SetText.
						// Replacing the buffer fires this method again, but the second pass finds
						// only valid characters and changes nothing, so it stops.
						if( !textfield.unrestricted )
						{
							StringBuilder builder = new StringBuilder();
							for( int i = 0; i < s.length(); i++ )
							{
								char c = s.charAt( i );
								if( isValidCharacter( c ) )
									builder.append( c );
								else
									textfield.invalidCharacterEntered = true;
							}
							if( !s.toString().equals( builder.toString() ) )
							{
								s.clear();
								s.append( builder );
							}
						}
					}
				} );
			}
		} );

		if( textfields == null )
			textfields = new ArrayList<Textfield>();
		textfields.add( textfield );

		nextHandle++;
		return textfield.handle;
	}

	/**
	 * Skips work when the field is already in the requested state and not being removed. Removal
	 * detaches the view and drops the list entry whether the field is being enabled or disabled.
	 */
	public static void EnableTextfield( int handle, final boolean enabled, boolean remove )
	{
		final Textfield textfield = findTextfield( handle );
		if( textfield == null )
			return;

		if( ( textfield.enabled == 1 && enabled && !remove ) || ( textfield.enabled == 0 && !enabled && !remove ) )
			return;
		// The state is recorded on the calling thread, before the posted view changes run.
		textfield.enabled = enabled ? 1 : 0;

		final int tfHandle = handle;
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				if( enabled )
				{
					textfield.view.setVisibility( View.VISIBLE );
					textfield.view.setTextColor( textColour );
					textfield.view.setFocusableInTouchMode( true );
					// Restores the hint that disabling cleared.
					textfield.view.setHint( textfield.hint );
					textfield.view.requestFocus();
					textfield.view.setCursorVisible( true );
				}
				else
				{
					textfield.view.setVisibility( View.GONE );
					textfield.view.setTextColor( 0 );
					textfield.view.setFocusable( false );
					textfield.view.setHint( "" );
					textfield.view.setCursorVisible( false );
				}

				if( remove )
				{
					// The view leaves the content view too; a second remove finds it detached.
					if( textfield.view.getParent() != null )
						( (ViewGroup) textfield.view.getParent() ).removeView( textfield.view );
					// Removal from the list happens on the UI thread, so until then findTextfield
					// can still return this field.
					for( int i = 0; i < textfields.size(); ++i )
					{
						Textfield tf = textfields.get( i );
						if( tf.handle == tfHandle )
						{
							textfields.remove( i );
							break;
						}
					}
				}
			}
		} );
	}

	public static int GetActiveTextfieldHandle()
	{
		return activeHandle;
	}

	public static int GetMaximumCharacters()
	{
		return maxCharacters;
	}

	public static String GetText( int handle )
	{
		// Returns null for an unknown handle; otherwise reads the live view text, or the stored
		// text if the view does not exist yet.
		String str = null;
		Textfield tf = findTextfield( handle );
		if( tf != null )
		{
			str = tf.view == null ? tf.text : tf.view.getText().toString();
		}
		return str;
	}

	public static int GetTextLength( int handle )
	{
		// Unknown handles and empty text both give 0.
		String text = GetText( handle );
		if( text != null )
			return text.length();
		return 0;
	}

	public static int GetVisibleHeight()
	{
		return visibleHeight;
	}

	public static void HideKeyboard( final int handle )
	{
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Textfield tf = findTextfield( handle );
				if( tf != null )
				{
					InputMethodManager imm = ( InputMethodManager ) FTTMainActivity.instance.getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow( tf.view.getWindowToken(), 0 );

					tf.view.clearFocus();
					tf.view.setVisibility( View.INVISIBLE );

					keyboardShown = false;
				}
			}
		} );
	}

	public static boolean InvalidCharacterEntered( int handle )
	{
		Textfield tf = findTextfield( handle );
		if( tf != null )
			return tf.invalidCharacterEntered;
		return false;
	}

	public static void ResetInvalidCharacterEntered( int handle )
	{
		Textfield tf = findTextfield( handle );
		if( tf != null )
			tf.invalidCharacterEntered = false;
	}

	public static void SetFontSize( final int handle, final int size )
	{
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Textfield tf = findTextfield( handle );
				if( tf != null )
				{
					// The size is scaled by density like the default of 20, so the caller passes a
					// density-independent value.
					final float scale = FTTMainActivity.instance.getApplicationContext().getResources().getDisplayMetrics().density;
					tf.view.setTextSize( TypedValue.COMPLEX_UNIT_PX, size * scale );
				}
			}
		} );
	}

	public static void SetMaximumCharacters( final int handle, final int maximum )
	{
		maxCharacters = maximum;
		
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// setFilters replaces the view's whole filter array, so only this length limit
				// remains afterwards.
				InputFilter[] filterArray = new InputFilter[ 1 ];
				filterArray[ 0 ] = new InputFilter.LengthFilter( maximum );

				Textfield tf = findTextfield( handle );
				if( tf != null )
					tf.view.setFilters( filterArray );
			}
		} );
	}

	public static void SetPlaceHolderText( final int handle, final String newHint )
	{
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Textfield tf = findTextfield( handle );
				if( tf != null )
				{
					// Stored so EnableTextfield can put the hint back after disabling a field.
					tf.hint = newHint;
					tf.view.setHint( tf.hint );
					tf.view.setHintTextColor( 0xFF888888 );
				}
			}
		} );
	}
	
	public static void SetText( final int handle, final String text )
	{
		final Textfield tf = findTextfield( handle );
		if( tf == null )
			return;

		// The stored copy is not filtered; on a restricted field the view text can end up shorter
		// than this value.
		tf.text = text;
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				tf.view.setText( text, TextView.BufferType.NORMAL );
				// Places the cursor at the end of the text the view actually holds after
				// filtering.
				tf.view.setSelection( tf.view.getText().length() );
			}
		} );
	}

	public static void SetTextColour( final int colour )
	{
		textColour = colour;
	}

	public static void SetTextFieldPosition( final int handle, final int x, final int y, final int width, final int height )
	{
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Textfield tf = findTextfield( handle );
				if( tf != null )
				{
					ViewGroup.LayoutParams params = tf.view.getLayoutParams();
			
					FTTMainActivity context = FTTMainActivity.instance;
					DisplayMetrics metrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getRealMetrics( metrics );
			
					// Converts viewport units to real display pixels; for example a 1280-wide
					// viewport on a 2560-pixel display gives scaleX 2, so x 100 becomes 200.
					float scaleX = ( (float) metrics.widthPixels ) / ( (float) FTTMainActivity.getViewportWidth() );
					float scaleY = ( (float) metrics.heightPixels ) / ( (float) FTTMainActivity.getViewportHeight() );
			
					float finalX = x * scaleX;
					float finalY = y * scaleY;
			
					tf.view.setX( finalX );
					tf.view.setY( finalY );

					// The cast truncates, so sizes round down to whole pixels.
					int finalWidth = (int) ( width * scaleX );
					int finalHeight = (int) ( height * scaleY );
			
					params.width = finalWidth;
					params.height = finalHeight;
					tf.view.setLayoutParams( params );
				}
			}
		} );
	}

	public static void ShowKeyboard( final int handle )
	{
		FTTMainActivity.instance.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Textfield tf = findTextfield( handle );
				if( tf != null )
				{
					InputMethodManager imm = ( InputMethodManager ) FTTMainActivity.instance.getSystemService( Context.INPUT_METHOD_SERVICE );

					tf.view.setVisibility( View.VISIBLE );
					tf.view.requestFocus();

					imm.showSoftInput( tf.view, InputMethodManager.SHOW_IMPLICIT );

					keyboardShown = true;
				}
			}
		} );
	}

	public static void ToggleKeyboard( int handle )
	{
		// Decides from keyboardShown, which may still reflect an earlier state until a posted Show
		// or Hide runs or Visible recomputes it.
		if( keyboardShown )
			HideKeyboard( handle );
		else
			ShowKeyboard( handle );
	}

	public static boolean Visible()
	{
		final Rect r = new Rect();
		final FTTMainActivity context = FTTMainActivity.instance;

		context.getWindow().getDecorView().getWindowVisibleDisplayFrame( r );
		visibleHeight = r.bottom;
		// A visible bottom more than 100 px above screenSize counts as the keyboard being up; with
		// screenSize 2400, a bottom of 1500 counts as shown and 2350 does not.
		if( visibleHeight < context.screenSize - 100 )
			keyboardShown = true;
		else
			keyboardShown = false;

		// Re-applies immersive mode on every call, since a showing keyboard can bring back the
		// system bars.
		context.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				FTTMainActivity.instance.applyImmersiveMode();
			}
		} );
		
		return keyboardShown;
	}
}
