package com.lannotro.ftt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lannotro.dls7.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that start the app as its host does: Robolectric creates the application,
 * MainActivity runs with the engine stand-in library, and the device reports GLES 3 unless a test
 * says otherwise. Statics that a real start finds fresh in a new process are reset first.
 */
public abstract class AppHostTest
{
	protected Context app;
	private long engineMark;

	@Before
	public void freshProcess()
	{
		app = RuntimeEnvironment.getApplication();
		MainActivity.loadNativeLibraries();
		FTTMainActivity.running = false;
		FTTMainActivity.safeMode = false;
		FTTBootManager.bootFileWritten = false;
		FTTDeviceManager.enabled = false;
		ReflectionHelpers.setStaticField(MainActivity.class, "licenseCheck", null);
		// FileProvider keeps the files folder of the first test that used it.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		engineMark = engineLogFile().length();
	}

	/** MainActivity through create, start, resume and window focus on a device with or without GLES 3. */
	protected static ActivityController<MainActivity> start(Intent intent, boolean gles3)
	{
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent);
		if(gles3)
		{
			ConfigurationInfo info = new ConfigurationInfo();
			info.reqGlEsVersion = 0x30000;
			shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		}
		c.create().start().resume().visible().windowFocusChanged(true);
		idle();
		return c;
	}

	protected static MainActivity start()
	{
		return start(null, true).get();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity of the given class that the app asked to start, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent i;
		while(!String.valueOf((i = shadowOf(from).getNextStartedActivity()).getComponent()).contains(cls.getName()))
		{
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The last activity intent that the app asked to start. */
	protected static Intent lastStarted(Activity from)
	{
		Intent i, last = null;
		while((i = shadowOf(from).getNextStartedActivity()) != null)
		{
			last = i;
		}
		return last;
	}

	protected File file(String name, String text) throws Exception
	{
		File f = new File(app.getFilesDir(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	protected String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
	}

	/** The file to which the engine stand-in copies its lines, named by the build. */
	private static File engineLogFile()
	{
		return new File(String.valueOf(System.getenv("DLS21_LOG")));
	}

	/** The calls that reached the engine stand-in since the test began, one a line. */
	protected String engine() throws Exception
	{
		if(!engineLogFile().exists())
		{
			return "";
		}
		try(RandomAccessFile log = new RandomAccessFile(engineLogFile(), "r"))
		{
			byte[] b = new byte[(int) (log.length() - engineMark)];
			log.seek(engineMark);
			log.readFully(b);
			return new String(b);
		}
	}
}
