/*
 * Builds modal dialogs from strings passed in and reports which button was pressed through
 * FTTJNI.NativeDialogButton, with index 0, 1 or 2. Both methods build the dialog on the calling
 * thread and then create and show it on the UI thread of FTTMainActivity.instance, which must
 * already be set.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FTTNativeDialog
{

	/**
	 * A null label leaves that button out. Positive, negative and neutral report 0, 1 and 2, and
	 * setCancelable(false) keeps back and outside taps from closing it without a choice.
	 */
	public void ShowNativeDialog(final String title, final String message, final String button1, final String button2, final String button3)
	{

		final Activity currentActivity = FTTMainActivity.instance;

		final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false);
		if(button1 != null)
		{
			builder.setPositiveButton(button1, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int which)
				{
					FTTJNI.NativeDialogButton(0);
				}
			});
		}

		if(button2 != null)
		{
			builder.setNegativeButton(button2, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int which)
				{
					FTTJNI.NativeDialogButton(1);
				}
			});
		}

		if(button3 != null)
		{
			builder.setNeutralButton(button3, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int which)
				{
					FTTJNI.NativeDialogButton(2);
				}
			});
		}

		// The Thread only serves as a Runnable; runOnUiThread runs it on the UI thread and starts
		// no thread.
		currentActivity.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				final AlertDialog dialog = builder.create();

				dialog.show();
			}
		}));
	}

	/**
	 * Returns without showing anything if xml or textIdBody is negative. The three buttons come
	 * from the inflated layout and are not dialog buttons, so pressing one does not close the
	 * dialog on its own.
	 */
	public static void showCustomDialog(final String title, final String body1, final String button1, final String button2, final String button3, final int xml, final int textIdBody, final int messageId1, final int messageId2, final int messageId3)
	{
		if(xml < 0 || textIdBody < 0)
			return;

		final Activity currentActivity = FTTMainActivity.instance;

		final LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(xml, null, false);

		layout.setScrollbarFadingEnabled(false);

		final TextView textViewBody = (TextView)layout.findViewById(textIdBody);
		textViewBody.setText(body1);

		final Button messageButton1 = (Button)layout.findViewById(messageId1);
		messageButton1.setText(button1);

		final Button messageButton2 = (Button)layout.findViewById(messageId2);
		messageButton2.setText(button2);

		final Button messageButton3 = (Button)layout.findViewById(messageId3);
		messageButton3.setText(button3);

		final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
				.setTitle(title)
				.setView(layout)
				.setCancelable(false);

				// Buttons 1 and 2 report their index but leave the dialog open.
				messageButton1.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(final View v)
					{
						FTTJNI.NativeDialogButton(0);
					}
				});

			messageButton2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(final View v)
				{
					FTTJNI.NativeDialogButton(1);
				}
			});

		currentActivity.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				final AlertDialog dialog = builder.create();

				// Set inside run because it needs the created dialog; button 3 reports index 2 and
				// then dismisses it.
				messageButton3.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(final View v)
					{
						FTTJNI.NativeDialogButton(2);

						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}));
	}
}
