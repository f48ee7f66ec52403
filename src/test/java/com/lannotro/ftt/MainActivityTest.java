/*
 * Starts MainActivity under Robolectric and checks its effects on the engine and the device. On
 * start it reads graphics options, counts boots and opens safe mode after repeated boots or on a
 * device without GLES 3. With the engine disabled it shows an alert and makes no FTTJNI call. It
 * forwards lifecycle changes, touches, keys and notification intents as FTTJNI calls, answers the
 * static calls the engine makes back, and builds either a GL or a Vulkan render view. Tests read
 * engine calls as text from engine(), and use start, file and read from AppHostTest to launch the
 * activity and handle app files.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannotro.dls7.MainActivity;
import com.lannotro.dls7.R;
import com.lannotro.dls7.SafeModeActivity;
import com.lannotro.dls7.ScreenResizeController;

import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHostTest
{
	private static View renderView(MainActivity a)
	{
		// The render view is the first child of the root layout; on the GLES 3 failure path there
		// is none, so this returns null.
		return ((FrameLayout) a.findViewById(R.id.root)).getChildAt(0);
	}

	private static String text(android.app.Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startReadsGraphicsOptionsCountsTheBootAndShowsTheRenderView() throws Exception
	{
		// DataOutputStream writes each value as a big-endian four-byte int, and the test checks
		// only the option values read back, not how each written int maps to them.
		try(DataOutputStream out = new DataOutputStream(app.openFileOutput("GraphicsOptions.bin", 0)))
		{
			out.writeInt(0);
			out.writeInt(9);
			out.writeInt(-2);
			out.writeInt(2);
		}
		file("BootAttempts", "2");

		MainActivity a = start();

		assertEquals(3, FTTGraphicsOptions.GetGraphicsOption(0, 0));
		assertEquals(0, FTTGraphicsOptions.GetGraphicsOption(1, 0));
		assertEquals(2, FTTGraphicsOptions.GetGraphicsOption(2, 0));
		// A stored count of 2 becomes 3 for this start, one below the count that brings safe mode
		// in the next test.
		assertEquals("3", read("BootAttempts"));
		assertTrue(FTTBootManager.bootFileWritten);
		assertFalse(FTTMainActivity.safeMode);
		assertTrue(renderView(a) instanceof GameInputView);
		FTTClipboardMngr.setText("copied");
		assertEquals("copied", FTTClipboardMngr.getText());
		String e = engine();
		assertTrue(e, e.contains("FTTJNI.SetScreenSize(") && e.contains("FTTJNI.onStart()") && e.contains("FTTJNI.appResumed()"));
	}

	@Test
	public void unreadableBootCountCountsOneAndTheFourthStartOpensSafeMode() throws Exception
	{
		// An unparsable count is taken as zero, so this start writes 1, and bootFileWritten stays
		// false.
		file("BootAttempts", "x");
		start();
		assertEquals("1", read("BootAttempts"));
		assertFalse(FTTBootManager.bootFileWritten);

		freshProcess();
		// A stored 3 makes this the fourth start, so safe mode opens and the count is written back
		// as 0.
		file("BootAttempts", "3");
		MainActivity a = start();
		assertTrue(FTTMainActivity.safeMode);
		SafeModeActivity s = next(a, SafeModeActivity.class);
		assertEquals("Safe mode", text(s, R.id.textResult));
		assertEquals("0", read("BootAttempts"));
		assertTrue(engine().contains("FTTJNI.SafeModeSetInSafeMode()"));
	}

	@Test
	public void deviceWithoutGles3GoesToTheSafeModeErrorScreenWithoutARenderView() throws Exception
	{
		// start(null, false) is the start this test runs as a device without GLES 3.
		MainActivity a = start(null, false).get();

		assertTrue(FTTMainActivity.safeMode);
		assertEquals(null, renderView(a));
		SafeModeActivity s = next(a, SafeModeActivity.class);
		assertEquals(app.getString(R.string.gles3_required), text(s, R.id.textResult));
	}

	@Test
	public void withoutTheEngineAnAlertShowsAndTheLifecycleSkipsEngineWork() throws Exception
	{
		// The engine is switched off before start, so the empty engine log at the end shows that
		// no FTTJNI call was made.
		FTTMainActivity.engineDisabled = true;
		ActivityController<MainActivity> c = start(null, true);

		assertEquals(app.getString(R.string.install_from_google_play), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Touches are still consumed while engine work is skipped.
		assertTrue(c.get().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
		c.get().onBackPressed();
		c.pause().stop();
		// As the platform does, check that onDestroy reached Activity's own (else SuperNotCalledException).
		ReflectionHelpers.setField(c.get(), "mCalled", false);
		c.destroy();
		assertTrue(ReflectionHelpers.getField(c.get(), "mCalled"));
		assertEquals("", engine());
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// Coordinates come in x, y pairs, so n pointers need 2n values, and the integer division
		// ignores a stray odd value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for(int i = 0; i < n; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer ids equal their indexes, x and y precision are 1, and every other field is 0.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void lifecycleFocusBackTouchesAndKeysReachTheEngine() throws Exception
	{
		ActivityController<MainActivity> c = start(null, true);
		MainActivity a = c.get();
		c.pause().resume();
		// Losing focus is reported as appResignActive, straight before the back press.
		a.onWindowFocusChanged(false);
		a.onBackPressed();

		assertTrue(a.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20, 30, 40)));
		// The bits above ACTION_POINTER_INDEX_SHIFT (8) hold pointer index 1, so this is a
		// POINTER_DOWN for the second pointer.
		assertTrue(a.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 20, 30, 40)));
		// Hover events are not handled and return false.
		assertFalse(a.onTouchEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 10, 20)));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

		String e = engine();
		assertTrue(e, e.contains("FTTJNI.appPaused()\n") && e.contains("FTTJNI.appResumed()\n"));
		assertTrue(e, e.contains("FTTJNI.appResignActive()\nFTTJNI.backButtonPressed()\n"));
		// Each AddTouch carries x, y, the MotionEvent action code (2 for MOVE, 5 for POINTER_DOWN)
		// and the pointer index: the move reports both pointers, and the pointer-down reports only
		// the pointer that went down.
		assertTrue(e, e.contains("FTTJNI.AddTouch(10, 20, 2, 0)\nFTTJNI.AddTouch(30, 40, 2, 1)\nFTTJNI.AddTouch(30, 40, 5, 1)\n"));
	}

	@Test
	public void gamepadButtonsSentToTheActivityReachTheRenderView()
	{
		MainActivity a = start();
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X)));
		// KEYCODE_BUTTON_X sets bit 3 of the controller button mask, value 8, and the key-up
		// clears it again.
		assertEquals(1 << 3, FTTDeviceManager.GetControllerButtons());
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X)));
		assertEquals(0, FTTDeviceManager.GetControllerButtons());
	}

	@Test
	public void notificationLaunchAndNewIntentReportIdTitleAndBody() throws Exception
	{
		Intent launch = new Intent(app, MainActivity.class).putExtra("fromNotification", true)
				.putExtra("ID", "7").putExtra("title", "Match").putExtra("default", "Kick off");
		ActivityController<MainActivity> c = start(launch, true);
		// The launch carried only "default", so "Kick off" was its body; the new intent adds
		// "body", which takes the place of the default text in the second report.
		c.newIntent(new Intent(launch).putExtra("body", "Goal"));

		String e = engine();
		assertTrue(e, e.contains("FTTJNI.NotificationAppLaunchedCB(\"7\", \"Match\", \"Kick off\")"));
		assertTrue(e, e.contains("FTTJNI.NotificationAppLaunchedCB(\"7\", \"Match\", \"Goal\")"));
	}

	@Test
	public void engineCallsOnTheActivity() throws Exception
	{
		MainActivity a = start();

		assertEquals(1, FTTMainActivity.GetVersionCode());
		assertEquals("1.0", FTTMainActivity.GetVersionNumber());
		assertEquals("com.lannotro.dls7", FTTMainActivity.GetPackageName());
		assertEquals("Football", FTTMainActivity.GetApplicationName());

		View decor = a.getWindow().getDecorView();
		// Clearing the flags first means the FULLSCREEN bit seen afterwards must have been set by
		// CheckImmersive.
		decor.setSystemUiVisibility(0);
		FTTMainActivity.CheckImmersive();
		assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

		FTTMainActivity.TerminateApp();
		// TerminateApp leaves the app by starting the home screen.
		assertTrue(lastStarted(a).hasCategory(Intent.CATEGORY_HOME));

		file("docs/rules.txt", "rules");
		FTTMainActivity.OpenDocsFile("docs/rules.txt", "com.lannotro.dls7.licensefileprovider");
		Intent view = lastStarted(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The URI is built from the given FileProvider authority and the file's path in app
		// storage, and the intent grants read access only.
		assertEquals("content://com.lannotro.dls7.licensefileprovider/files/docs/rules.txt", view.getData().toString());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
	}

	@Test
	public void glRendererStepsTheEngineAndReportsTheSurfaceLargerSideFirst() throws Exception
	{
		View view = renderView(start());

		assertTrue(ReflectionHelpers.getField(view, "mEGLConfigChooser") instanceof EglConfigChooser);
		assertTrue(ReflectionHelpers.getField(view, "mEGLContextFactory") instanceof FTTContextFactory);
		android.opengl.GLSurfaceView.Renderer r = ReflectionHelpers.getField(view, "mRenderer");
		r.onSurfaceCreated(null, null);
		// The surface is 1080 wide and 2340 high, and SetScreen gets 2340, 1080 with the larger
		// side first, after a 0, 0 call when the surface is created.
		r.onSurfaceChanged(null, 1080, 2340);
		r.onDrawFrame(null);
		assertTrue(engine().contains("FTTJNI.SetScreen(0, 0)\nFTTJNI.SetScreen(2340, 1080)\nFTTJNI.step()\n"));
	}

	@Test
	public void vulkanViewServesWhenTheEngineInitialisesVulkanEarly() throws Exception
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, true);
		// With both Vulkan features and this property set, start builds the Vulkan view; the
		// finally clears the property so later tests in the same JVM get the GL view.
		System.setProperty("dls21.vulkan", "true");
		try
		{
			ActivityController<MainActivity> c = start(null, true);
			VulkanSurfaceView view = (VulkanSurfaceView) renderView(c.get());
			assertTrue(view instanceof ScreenResizeController);
			assertEquals(3, FTTGraphicsOptions.GetGraphicsOption(2, 1));
			c.pause().resume();
			// The Vulkan view reports size changes itself, and 1080 by 2340 arrives as
			// SetScreen(2340, 1080), just as on the GL path.
			view.onSurfaceStateChanged(true, true, 1080, 2340);
			assertTrue(engine().contains("FTTJNI.SetScreen(0, 0)\nFTTJNI.SetScreen(2340, 1080)\n"));
		} finally
		{
			System.clearProperty("dls21.vulkan");
		}
	}
}
