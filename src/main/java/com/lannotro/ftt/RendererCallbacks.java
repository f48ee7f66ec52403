package com.lannotro.ftt;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL renderer: like VulkanSurfaceView's render loop and ScreenResizeController, it reports the
 * surface to the engine through SetScreen (the larger side first) and steps it once per frame.
 */
public class RendererCallbacks extends AbstractEventListener
{
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		FTTJNI.SetScreen(0, 0);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		FTTJNI.SetScreen(Math.max(width, height), Math.min(width, height));
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		FTTJNI.step();
	}
}
