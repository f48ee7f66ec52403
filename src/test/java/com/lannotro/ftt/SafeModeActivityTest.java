/*
 * Drives SafeModeActivity through its buttons as a user would, then checks the text shown and the
 * files and engine calls each action leaves behind. safeMode writes a BootAttempts count of 3
 * before start, which makes the launch move on to SafeModeActivity. press finds a button on screen
 * by its label. ask pairs a question button with Confirm or Cancel and returns the confirmation
 * text shown in between. Each test creates files in the app's files directory before the actions
 * that remove them.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannotro.dls7.R;
import com.lannotro.dls7.SafeModeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SafeModeActivityTest extends AppHostTest
{
	private SafeModeActivity safeMode() throws Exception
	{
		// A BootAttempts count of 3 is what sends start() on to SafeModeActivity, which next then
		// returns.
		file("BootAttempts", "3");
		return next(start(), SafeModeActivity.class);
	}

	/** Presses the button with this label on the screen shown, as a user would. */
	private static void press(SafeModeActivity s, String label)
	{
		// The content view's first child is taken as the screen, so only its direct children are
		// searched, not nested views.
		ViewGroup screen = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		for(int i = 0; i < screen.getChildCount(); i++)
		{
			View v = screen.getChildAt(i);
			// Labels must match exactly, case included; the first matching button is clicked.
			if(v instanceof Button && ((Button) v).getText().toString().equals(label))
			{
				v.performClick();
				return;
			}
		}
		// A missing label fails the test instead of silently skipping the press.
		throw new AssertionError("no button " + label);
	}

	private static String shown(SafeModeActivity s, int id)
	{
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private String ask(SafeModeActivity s, String question, String answer)
	{
		press(s, question);
		// Read between the two presses, while the question is still on screen.
		String asked = shown(s, R.id.confirmText);
		press(s, answer);
		return asked;
	}

	@Test
	public void eachQuestionAsksAndConfirmCarriesOutItsAction() throws Exception
	{
		SafeModeActivity s = safeMode();
		// These files are made after safe mode is already showing, so each action works on the
		// files present when it is pressed.
		file("currentmatch.dat", "m");
		file("a.rep", "r");
		file("b.rep", "r");
		file("GraphicsOptions.bin", "g");

		assertEquals("Are you sure you want to delete your save match?", ask(s, "Delete saved match", "Confirm"));
		assertEquals("Saved Match Deleted", shown(s, R.id.textResult));
		assertFalse(new File(app.getFilesDir(), "currentmatch.dat").exists());

		assertEquals("Are you sure you want to delete your replays?", ask(s, "Delete replays", "Confirm"));
		assertEquals("Replays Deleted", shown(s, R.id.textResult));
		assertFalse(new File(app.getFilesDir(), "a.rep").exists() || new File(app.getFilesDir(), "b.rep").exists());

		ask(s, "Reset graphics options", "Confirm");
		assertEquals("Graphics options reset", shown(s, R.id.textResult));
		assertFalse(new File(app.getFilesDir(), "GraphicsOptions.bin").exists());

		ask(s, "Reset custom data", "Confirm");
		assertEquals("Custom Data Reset", shown(s, R.id.textResult));

		// Cancel leaves the result text at its initial Safe mode and keeps BootAttempts; the
		// Confirm that follows deletes it.
		assertEquals("Are you sure you want to reset your profile?", ask(s, "Reset profile", "Cancel"));
		assertEquals("Safe mode", shown(s, R.id.textResult));
		assertTrue(new File(app.getFilesDir(), "BootAttempts").exists());
		ask(s, "Reset profile", "Confirm");
		assertEquals("Profile Reset", shown(s, R.id.textResult));
		assertFalse(new File(app.getFilesDir(), "BootAttempts").exists());

		// On the user ID screen the prompt itself carries the answer: user ID 0 and the device ID,
		// on two lines.
		assertEquals("User ID: 0\nDevice ID: " + FTTDeviceManager.GetDeviceID(), ask(s, "Show user ID", "Cancel"));

		ask(s, "Exit safe mode", "Confirm");
		assertFalse(FTTMainActivity.safeMode);
		assertTrue(s.isFinishing());
		String e = engine();
		// The engine log must contain the custom data reset and SetNotInSafeMode directly followed
		// by ExitSafeMode, in that order.
		assertTrue(e, e.contains("FTTJNI.SafeModeResetCustomData()") && e.contains("FTTJNI.SafeModeSetNotInSafeMode()\nFTTJNI.SafeModeExitSafeMode()"));
	}

	@Test
	public void confirmOnTheUserIdScreenRunsNoEarlierAction() throws Exception
	{
		SafeModeActivity s = safeMode();
		ask(s, "Reset profile", "Cancel");
		// Confirm on the user ID screen must not replay the Reset profile cancelled before it, so
		// the result text and BootAttempts stay unchanged.
		ask(s, "Show user ID", "Confirm");
		assertEquals("Safe mode", shown(s, R.id.textResult));
		assertTrue(new File(app.getFilesDir(), "BootAttempts").exists());
	}

	@Test
	public void sendProfileDataAsksForStorageAndAGrantZipsTheProfileFilesAndOffersThemToShare() throws Exception
	{
		SafeModeActivity s = safeMode();
		file("profile.dat", "p");
		file("customdata.dat", "c");

		press(s, "Send profile data");
		ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
		// Request code 2 and the single WRITE_EXTERNAL_STORAGE permission are passed back
		// unchanged to onRequestPermissionsResult below.
		assertEquals(2, asked.requestCode);
		assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, lastStarted(s).getAction());
		// A denial starts nothing further.
		s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(null, lastStarted(s));
		// A grant zips profile.dat and customdata.dat into Attachments/profile_data.dat under the
		// files directory and starts a chooser.
		s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

		List<String> names = new ArrayList<>();
		try(ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(app.getFilesDir(), "Attachments/profile_data.dat"))))
		{
			for(ZipEntry entry; (entry = zip.getNextEntry()) != null; )
			{
				names.add(entry.getName());
			}
		}
		// The names are flat and in this exact order, so the test fails if the zip adds, drops or
		// reorders files.
		assertEquals(List.of("profile.dat", "customdata.dat"), names);
		Intent chooser = lastStarted(s);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/zip", share.getType());
		// The share carries the zip as application/zip under a content URI from the license file
		// provider, not as a raw file path.
		assertEquals(Uri.parse("content://com.lannotro.dls7.licensefileprovider/files/Attachments/profile_data.dat"),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
