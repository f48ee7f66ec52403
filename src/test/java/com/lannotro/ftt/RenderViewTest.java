/*
 * Checks the EGL config chooser that MainActivity installs on its GameInputView by handing it
 * Display, an EGL10 whose only working calls are config choice and attribute lookup. The test
 * reads the chooser from the view's private mEGLConfigChooser field. It then feeds it displays
 * with and without ES3 configs, checking the config returned and what the chooser records: the
 * static ES3 flag and graphics option 2 in FTTGraphicsOptions. The steps share that static state,
 * so their order matters.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.EGLExt;
import android.widget.FrameLayout;

import com.lannotro.dls7.R;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The config chooser that MainActivity gives its GL view, on a fake display. (The host has no
 * EGL library: the platform's EGL10 constants, which FTTContextFactory reads, cannot load here.)
 */
@RunWith(RobolectricTestRunner.class)
public class RenderViewTest extends AppHostTest
{
	/** A display whose configs have these red, green, blue, alpha, depth and stencil sizes; ES3 ones only when es3. */
	private static class Display implements EGL10
	{
		/**
		 * Column order of every sizes row: an attribute's index here picks the entry from its
		 * config's row.
		 */
		static final int[] ATTRIBUTES = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE};
		final boolean es3;
		/**
		 * One row per config, in the same order as configs.
		 */
		final int[][] sizes;
		final EGLConfig[] configs;

		Display(boolean es3, int[]... sizes)
		{
			this.es3 = es3;
			this.sizes = sizes;
			configs = new EGLConfig[sizes.length];
			for(int i = 0; i < configs.length; i++)
			{
				// Each config is an empty anonymous object, so configs are told apart only by
				// identity.
				configs[i] = new EGLConfig() {};
			}
		}

		@Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] out, int size, int[] count)
		{
			// Only attribs[1] is looked at: when it holds the ES3 bit and the display lacks es3,
			// the count is 0; otherwise every config counts, and the chooser's own scoring must
			// pick among them.
			count[0] = attribs[1] == EGLExt.EGL_OPENGL_ES3_BIT_KHR && !es3 ? 0 : configs.length;
			// A null out array only asks for the count; otherwise the first count configs are
			// copied in.
			if(out != null)
			{
				System.arraycopy(configs, 0, out, 0, count[0]);
			}
			return true;
		}

		/**
		 * Matches the config by identity and the attribute by its ATTRIBUTES index; any other
		 * attribute leaves value[0] as the caller had it, while still returning true.
		 */
		@Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value)
		{
			for(int c = 0; c < configs.length; c++)
			{
				for(int a = 0; a < ATTRIBUTES.length; a++)
				{
					if(configs[c] == config && ATTRIBUTES[a] == attribute)
					{
						value[0] = sizes[c][a];
					}
				}
			}
			return true;
		}

		/**
		 * The remaining calls do nothing and return null, false or, for eglGetError, EGL_SUCCESS.
		 */
		@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		@Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		@Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		@Override public EGLContext eglGetCurrentContext() { return null; }
		@Override public EGLDisplay eglGetCurrentDisplay() { return null; }
		@Override public EGLSurface eglGetCurrentSurface(int r) { return null; }
		@Override public EGLDisplay eglGetDisplay(Object n) { return null; }
		@Override public int eglGetError() { return EGL_SUCCESS; }
		@Override public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		@Override public String eglQueryString(EGLDisplay d, int n) { return null; }
		@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		@Override public boolean eglTerminate(EGLDisplay d) { return false; }
		@Override public boolean eglReleaseThread() { return false; }
		@Override public boolean eglWaitGL() { return false; }
		@Override public boolean eglWaitNative(int e, Object b) { return false; }
	}

	@Test
	public void configChooserPrefersEs3AndTheBestScoringConfigAndRecordsTheApi()
	{
		// start() launches MainActivity; the first child of its root FrameLayout is the GL view,
		// whose private chooser field is read by reflection.
		GameInputView view = (GameInputView) ((FrameLayout) start().findViewById(R.id.root)).getChildAt(0);
		EglConfigChooser chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");

		// Of these four configs the chooser must return index 2 (8/8/8 colour, no alpha, 24-bit
		// depth, 8-bit stencil) rather than index 0, which adds 8 bits of alpha, so alpha earns no
		// extra score.
		Display es3 = new Display(true, new int[] {8, 8, 8, 8, 24, 8}, new int[] {5, 6, 5, 0, 16, 0}, new int[] {8, 8, 8, 0, 24, 8}, new int[] {5, 6, 5, 0, 24, 0});
		assertSame(es3.configs[2], chooser.chooseConfig(es3, null));
		assertTrue(EglConfigChooser.isEs3ConfigChosen());
		// Option 2 reads 2 after this ES3 choice and 1 after the failure below, so the stored
		// value follows the API the chooser settled on.
		assertEquals(2, FTTGraphicsOptions.GetGraphicsOption(2, 1));

		// This start leaves ES2 unavailable, so a display without ES3 configs fails the setup.
		try
		{
			// This display offers no ES3 configs, and with ES2 unavailable the chooser has nothing
			// to fall back to, so it throws IllegalArgumentException.
			chooser.chooseConfig(new Display(false, new int[] {5, 6, 5, 0, 16, 0}), null);
			fail();
		} catch(IllegalArgumentException e)
		{
			assertFalse(EglConfigChooser.isEs3ConfigChosen());
			assertEquals(1, FTTGraphicsOptions.GetGraphicsOption(2, 1));
			// The failure also marks value 2 of option 2 as unavailable.
			assertFalse(FTTGraphicsOptions.GetOptionAvailability(2, 2));
		}

		// With ES2 available, choosing it (option 1) takes the ES2 config even where ES3 matches.
		FTTGraphicsOptions.SetOptionAvailability(2, 1, true);
		// Option 2 is set to value 1, so the next choice goes by ES2.
		FTTGraphicsOptions.SetGraphicsOption(2, 0, 1);
		// The single config would also pass the ES3 query, yet with value 1 chosen the chooser
		// returns it as ES2 and clears the ES3 flag.
		Display both = new Display(true, new int[] {5, 6, 5, 0, 24, 8});
		assertSame(both.configs[0], chooser.chooseConfig(both, null));
		assertFalse(EglConfigChooser.isEs3ConfigChosen());
	}
}
