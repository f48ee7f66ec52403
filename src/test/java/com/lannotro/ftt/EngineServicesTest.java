/*
 * Starts MainActivity and calls the static helpers the engine uses: text fields, native dialogs,
 * device info, files, web links, key-value settings, the orientation sensor, APK entries and
 * controller input. Results are read from views, Robolectric shadows, files and the engine log.
 * Where a helper reads the environment at start-up, the test sets it up first: the battery
 * broadcast, the locale qualifiers and the rotation sensor.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lannotro.dls7.MainActivity;
import com.lannotro.dls7.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest extends AppHostTest
{
	@Test
	public void keyboardTextFieldIsPlacedFilteredReadAndShown() throws Exception
	{
		MainActivity a = start();
		// The viewport is half the display, so engine units scale by 2: x 10 becomes 20 px and
		// width 100 becomes 200 px.
		FTTMainActivity.SetViewport(a.getResources().getDisplayMetrics().widthPixels / 2, a.getResources().getDisplayMetrics().heightPixels / 2);
		int h = FTTKeyboard.AddTextfield(false);
		ViewGroup content = a.findViewById(android.R.id.content);
		// The field just added is the last child of the content view.
		EditText field = (EditText) content.getChildAt(content.getChildCount() - 1);

		FTTKeyboard.SetTextFieldPosition(h, 10, 20, 100, 30);
		FTTKeyboard.SetFontSize(h, 12);
		FTTKeyboard.SetMaximumCharacters(h, 5);
		FTTKeyboard.SetPlaceHolderText(h, "Name");
		FTTKeyboard.SetTextColour(0xFFFF0000);
		FTTKeyboard.SetText(h, "ab!cdef");
		FTTKeyboard.EnableTextfield(h, true, false);

		assertEquals(20f, field.getX(), 0);
		assertEquals(200, field.getLayoutParams().width);
		// The font size is in dp and is multiplied by the display density.
		assertEquals(12 * a.getResources().getDisplayMetrics().density, field.getTextSize(), 0.01);
		assertEquals("Name", field.getHint().toString());
		assertEquals(0xFFFF0000, field.getCurrentTextColor());
		// Of "ab!cdef" only "abcd" is kept, and the dropped '!' sets the invalid-character flag.
		assertEquals("abcd", FTTKeyboard.GetText(h));
		assertTrue(FTTKeyboard.InvalidCharacterEntered(h));
		FTTKeyboard.ResetInvalidCharacterEntered(h);
		assertFalse(FTTKeyboard.InvalidCharacterEntered(h));
		assertEquals(h, FTTKeyboard.GetActiveTextfieldHandle());
		// Each field keeps its own filtering and invalid-character flag.
		int u = FTTKeyboard.AddTextfield(true);
		FTTKeyboard.SetText(h, "x!y");
		FTTKeyboard.SetText(u, "a!b");
		assertEquals("xy", FTTKeyboard.GetText(h));
		assertEquals("a!b", FTTKeyboard.GetText(u));
		assertTrue(FTTKeyboard.InvalidCharacterEntered(h));
		assertFalse(FTTKeyboard.InvalidCharacterEntered(u));

		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		FTTKeyboard.ShowKeyboard(h);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// The toggle hides the soft keyboard and leaves the field INVISIBLE; EnableTextfield with
		// false then makes it GONE, and GetText returns null.
		FTTKeyboard.ToggleKeyboard(h);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(View.INVISIBLE, field.getVisibility());
		FTTKeyboard.EnableTextfield(h, false, true);
		assertEquals(View.GONE, field.getVisibility());
		assertNull(FTTKeyboard.GetText(h));
	}

	@Test
	public void nativeAndTermsDialogsReportTheirButtons() throws Exception
	{
		start();
		((FTTNativeDialog) FTTMainActivity.GetNativeDialog()).ShowNativeDialog("Terms", "Read these", "Accept", "Decline", "Later");
		Dialog terms = ShadowDialog.getLatestDialog();
		assertEquals("Read these", ((TextView) terms.findViewById(R.id.textViewWithScroll)).getText().toString());
		// The first two terms buttons report to the engine but leave the dialog open; only the
		// third closes it.
		terms.findViewById(R.id.TOSbutton1).performClick();
		terms.findViewById(R.id.TOSbutton2).performClick();
		assertTrue(terms.isShowing());
		terms.findViewById(R.id.TOSbutton3).performClick();
		assertFalse(terms.isShowing());

		new FTTNativeDialog().ShowNativeDialog("Quit", "Leave the match?", "Yes", null, "Later");
		AlertDialog plain = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null middle label hides the negative button.
		assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		plain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The terms buttons report 0, 1 and 2 in order, and the alert's positive button reports 0.
		assertTrue(engine().contains("FTTJNI.NativeDialogButton(0)\nFTTJNI.NativeDialogButton(1)\nFTTJNI.NativeDialogButton(2)\nFTTJNI.NativeDialogButton(0)\n"));
	}

	@Test
	public void deviceManagerReportsIdLocaleBatteryNetworkAndToasts() throws Exception
	{
		// The battery broadcast is sticky and sent before start, so the level is read as 45 / 100
		// = 0.45.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The fr-rFR qualifiers give the language fr, the country FR and the currency EUR.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		MainActivity a = start();

		assertEquals("fr", FTTDeviceManager.GetLanguage());
		assertEquals("FR", FTTDeviceManager.GetCountryCode());
		assertEquals("EUR", FTTDeviceManager.GetCurrencyCode());
		assertEquals(0.45f, FTTDeviceManager.GetDeviceBatteryLevel(), 0.0001);
		assertTrue(FTTDeviceManager.GetAvailableMemory() >= 0);
		assertTrue(FTTDeviceManager.GetInternetConnectivityType() > 0);
		FTTDeviceManager.showToast("Saved", 0);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "f00dcafe");
		// initDeviceInfo reads the ID again after the setting changes.
		FTTDeviceManager.initDeviceInfo(a);
		assertEquals("f00dcafe", FTTDeviceManager.GetDeviceID());
		// The Android ID that many devices share gives way to the telephony device ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, new String("9774d56d682e549c"));
		// The permission is granted so the telephony device ID can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		FTTDeviceManager.initDeviceInfo(a);
		assertEquals("358240051111110", FTTDeviceManager.GetDeviceID());
	}

	@Test
	public void fileManagerListsByExtensionAndDeletesByMask() throws Exception
	{
		start();
		for(String name : new String[] {"save1.dat", "save2.bak", "autosave.dat", "a.rep", "b.rep", "notes.txt"})
		{
			file(name, "x");
		}
		assertEquals(app.getFilesDir(), FTTFileManager.getStorageDirectory(RuntimeEnvironment.getApplication()));
		// Returns the count of matches. Names are fetched by index, and index 2, past the end,
		// gives "".
		assertEquals(2, FTTFileManager.GetFilesWithExtension(".rep"));
		String[] reps = {FTTFileManager.GetFileNameWithExtension(".rep", 0), FTTFileManager.GetFileNameWithExtension(".rep", 1)};
		Arrays.sort(reps);
		assertEquals("[a.rep, b.rep]", Arrays.toString(reps));
		assertEquals("", FTTFileManager.GetFileNameWithExtension(".rep", 2));

		// "save*" removes save1.dat and save2.bak but keeps autosave.dat. notes.txt survives
		// twice: with age 10 it is younger than ten minutes, and "notes" alone does not match it.
		FTTFileManager.DeleteFilesWithMask("save*", 0);
		FTTFileManager.DeleteFilesWithMask("*.rep", 0);
		FTTFileManager.DeleteFilesWithMask("notes.txt", 10);
		FTTFileManager.DeleteFilesWithMask("notes", 0);
		// The filter keeps only the names these checks use, since start-up may leave other files
		// in the folder.
		String[] left = app.getFilesDir().list((dir, name) -> name.matches(".*(save|rep|notes).*"));
		Arrays.sort(left);
		assertEquals("[autosave.dat, notes.txt]", Arrays.toString(left));

		// minCacheAge is in minutes: a 10-minute-old file is kept and a 2-hour-old one deleted.
		File recent = file("cache1.tmp", "x"), old = file("cache2.tmp", "x");
		recent.setLastModified(System.currentTimeMillis() - 10 * 60000L);
		old.setLastModified(System.currentTimeMillis() - 120 * 60000L);
		FTTFileManager.DeleteFilesWithMask("cache*", 60);
		assertTrue(recent.exists());
		assertFalse(old.exists());
	}

	@Test
	public void urlManagerOpensTheWebpageOnlyWhenSomethingHandlesIt()
	{
		MainActivity a = start();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"));
		// Drains earlier intents so that a null afterwards means this open started nothing.
		lastStarted(a);
		FTTURLManager.OpenWebpage("https://example.com/news", false);
		assertNull(lastStarted(a));

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Once a browser resolves the VIEW intent, the page opens; with true, it is wrapped in a
		// chooser.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
		FTTURLManager.OpenWebpage("https://example.com/news", false);
		assertEquals(view.getData(), lastStarted(a).getData());
		FTTURLManager.OpenWebpage("https://example.com/news", true);
		assertEquals(Intent.ACTION_CHOOSER, lastStarted(a).getAction());
	}

	@Test
	public void keyValueStorageSavesLoadsAndSwitchesSettingsFile()
	{
		start();
		FTTKCStorage.SaveSetting("coins", "120");
		assertEquals("120", FTTKCStorage.LoadSetting("coins"));
		assertEquals("", FTTKCStorage.LoadSetting("gems"));
		FTTKCStorage.SetSettingName("OtherSettings");
		// The settings file name decides where keys live. Switching back to MySettings finds 120
		// again, so the first save went there.
		assertEquals("", FTTKCStorage.LoadSetting("coins"));
		FTTKCStorage.SetSettingName("MySettings");
		assertEquals("120", FTTKCStorage.LoadSetting("coins"));
	}

	@Test
	public void worldOrientationReachesTheEngineWhileEnabledAndResumed() throws Exception
	{
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Added before start so the activity finds the sensor.
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
		shadowOf(sm).addSensor(rotation);
		org.robolectric.android.controller.ActivityController<MainActivity> c = start(null, true);
		// The manager is fetched again from the activity for listener checks.
		sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);

		assertTrue(shadowOf(sm).getListeners().isEmpty());
		FTTSensorManager.enableWorldOri();
		assertEquals(1, shadowOf(sm).getListeners().size());
		// The quaternion 0, 0, 0, 1 is no rotation, and the engine receives it as the identity
		// matrix.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0, 0, 0, 1, 0.5f}).build());
		// Pausing unregisters the listener.
		c.pause();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		assertTrue(engine().contains("FTTJNI.worldOriUpdated(1, 0, 0, 0, 1, 0, 0, 0, 1)"));
	}

	@Test
	public void apkEntriesAreCheckedBySizeAndCrcAndNativeLibrariesListed() throws Exception
	{
		start();
		File apk = new File(app.getCacheDir(), "base.apk");
		CRC32 crc = new CRC32();
		crc.update("abc".getBytes());
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
		{
			// The two library entries are empty; data.bin holds the 3 bytes "abc".
			zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libDLS21.so"));
			zip.putNextEntry(new ZipEntry("lib/x86_64/libDLS21.so"));
			zip.putNextEntry(new ZipEntry("assets/data.bin"));
			zip.write("abc".getBytes());
		}
		// The checks read the APK at sourceDir, so it is pointed at this zip.
		app.getApplicationInfo().sourceDir = apk.getPath();

		assertTrue(ApkEntryChecker.hasApkEntry("assets/data.bin", 3, crc.getValue()));
		// A CRC of 0 skips the CRC check; a wrong size or a wrong CRC fails. A missing entry fails
		// unless the size asked for is 0, and the armeabi library path is accepted.
		assertTrue(ApkEntryChecker.hasApkEntry("assets/data.bin", 3, 0));
		assertFalse(ApkEntryChecker.hasApkEntry("assets/data.bin", 4, 0));
		assertFalse(ApkEntryChecker.hasApkEntry("assets/data.bin", 3, crc.getValue() + 1));
		assertFalse(ApkEntryChecker.hasApkEntry("assets/missing.bin", 3, 0));
		assertTrue(ApkEntryChecker.hasApkEntry("assets/missing.bin", 0, 0));
		assertTrue(ApkEntryChecker.hasApkEntry("lib/armeabi/libmissing.so", 5, 0));
		// Only entries under lib/ are listed, comma-joined in zip order.
		assertEquals("lib/arm64-v8a/libDLS21.so,lib/x86_64/libDLS21.so", ApkNativeLibraries.getNativeLibraryNames());
		// The APK is closed again: no open descriptor of this process points at it.
		for(File fd : new File("/proc/self/fd").listFiles())
		{
			try
			{
				// Links that cannot be read are skipped.
				assertFalse(apk.getCanonicalPath().equals(Files.readSymbolicLink(fd.toPath()).toString()));
			}
			catch(IOException e)
			{
			}
		}
	}

	@Test
	public void gameInputViewTracksControllerButtonsDpadAndStick()
	{
		GameInputView pad = new GameInputView(start());
		assertTrue(pad.onKeyDown(KeyEvent.KEYCODE_BUTTON_B, null));
		assertTrue(pad.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null));
		assertFalse(pad.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		// BUTTON_B sets bit 1 and DPAD_LEFT sets bit 30; the volume key is not handled and sets no
		// bit.
		assertEquals((1 << 1) | (1 << 30), FTTDeviceManager.GetControllerButtons());
		assertTrue(pad.onKeyUp(KeyEvent.KEYCODE_BUTTON_B, null));
		assertEquals(1 << 30, FTTDeviceManager.GetControllerButtons());
		pad.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);

		InputDevice stick = ShadowInputDevice.makeInputDeviceNamed("pad");
		// The shadow device has no sources, so joystick is set through reflection, and an X range
		// of -1 to 1 is added.
		ReflectionHelpers.setField(stick, "mSources", InputDevice.SOURCE_JOYSTICK);
		ReflectionHelpers.callInstanceMethod(stick, "addMotionRange",
				ReflectionHelpers.ClassParameter.from(int.class, MotionEvent.AXIS_X), ReflectionHelpers.ClassParameter.from(int.class, InputDevice.SOURCE_JOYSTICK),
				ReflectionHelpers.ClassParameter.from(float.class, -1f), ReflectionHelpers.ClassParameter.from(float.class, 1f),
				ReflectionHelpers.ClassParameter.from(float.class, 0f), ReflectionHelpers.ClassParameter.from(float.class, 0f),
				ReflectionHelpers.ClassParameter.from(float.class, 0f));
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		at.setAxisValue(MotionEvent.AXIS_Y, -0.25f);
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(move).setDevice(stick);
		// The event is consumed, and the axes are stored as given, without scaling.
		assertTrue(pad.onGenericMotionEvent(move));
		assertEquals(0.5f, FTTDeviceManager.GetControllerAxisX(), 0);
		assertEquals(-0.25f, FTTDeviceManager.GetControllerAxisY(), 0);

		// A joystick without an X range still has its axes stored.
		InputDevice bare = ShadowInputDevice.makeInputDeviceNamed("bare");
		ReflectionHelpers.setField(bare, "mSources", InputDevice.SOURCE_JOYSTICK);
		at.setAxisValue(MotionEvent.AXIS_X, -0.75f);
		at.setAxisValue(MotionEvent.AXIS_Y, 0.125f);
		MotionEvent bareMove = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 8, 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(bareMove).setDevice(bare);
		assertTrue(pad.onGenericMotionEvent(bareMove));
		assertEquals(-0.75f, FTTDeviceManager.GetControllerAxisX(), 0);
		assertEquals(0.125f, FTTDeviceManager.GetControllerAxisY(), 0);
	}
}
