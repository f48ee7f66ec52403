/*
 * Creates EGL contexts for a GLSurfaceView. If EglConfigChooser picked an ES3 config, it requests
 * an ES3 context. If that fails, it either throws or falls back to ES2, depending on
 * FTTGraphicsOptions availability, and updates those options on the fallback path. The version
 * actually created is stored in the static glesVersion, which GetGLESVersion returns.
 */
package com.lannotro.ftt;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class FTTContextFactory implements GLSurfaceView.EGLContextFactory
{

	static int glesVersion ;

	public static int GetGLESVersion()
	{
		return glesVersion ;
	}

	public static void setGlesVersion(int majorVersion, int minorVersion)
	{
		// The major version goes in the high 16 bits. For example, (3,0) gives 0x30000 = 196608
		// and (2,0) gives 0x20000 = 131072.
		glesVersion = (majorVersion << 16) | minorVersion;
	}

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
	{
		EGLContext context = null;

		// A null config returns a null context without touching EGL.
		if (eglConfig == null)
		{
			return context;
		}

		// Each list sets EGL_CONTEXT_CLIENT_VERSION to 3 or 2 and ends with the required EGL_NONE
		// terminator.
		int[] attrib_list_gles3 = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
		int[] attrib_list_gles2 = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};

		boolean es3ConfigChosen = EglConfigChooser.isEs3ConfigChosen();
		if (es3ConfigChosen)
		{
			context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list_gles3);
			// Set before the error check. The fallback path below overwrites it with 2.0.
			setGlesVersion(3,0);
			// eglGetError reports the error from the eglCreateContext call just above.
			if (egl.eglGetError() != EGL10.EGL_SUCCESS)
			{
				boolean gles3available = FTTGraphicsOptions.GetOptionAvailability(2, 1) ;
				if( !gles3available )
				{
					// If FTTGraphicsOptions reports option (2,1) unavailable, there is no fallback
					// and context creation fails with this exception.
					throw new IllegalArgumentException("gles3 context failed");
				}
				else
				{
					if (!FTTGraphicsOptions.GetOptionAvailability(2, 3))
					{
						FTTGraphicsOptions.SetGraphicsOption(2, 1, 1);
					}

					FTTGraphicsOptions.SetOptionAvailability(2, 2, false);
					// The failed ES3 context is destroyed before the ES2 attempt on the same
					// display and config.
					egl.eglDestroyContext(display, context);
					context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list_gles2);
					setGlesVersion(2,0);
				}
			}
		}
		else
		{
			context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list_gles2);
			setGlesVersion(2,0);
		}

		return context;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		// Called by GLSurfaceView to release a context that createContext produced.
		egl.eglDestroyContext(display, context);
	}

}
