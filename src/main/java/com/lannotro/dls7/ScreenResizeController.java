/*
 * Reports the surface size to native code with the longer side first, so the native side always
 * gets landscape-ordered dimensions. A newly created surface first resets the size to 0,0.
 */
package com.lannotro.dls7;

import android.content.Context;

import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.VulkanSurfaceView;

public class ScreenResizeController extends VulkanSurfaceView
{
	public ScreenResizeController(Context context)
	{
		super(context);
	}

	@Override
	protected void onSurfaceStateChanged(boolean surfaceCreated, boolean hasWindowFocus, int width, int height)
	{
		if( surfaceCreated )
			FTTJNI.SetScreen(0,0);

		if( hasWindowFocus )
		{
			// For example, a portrait 1080x2340 surface is passed as SetScreen(2340, 1080).
			if( height > width )
				FTTJNI.SetScreen(height, width);
			else
				FTTJNI.SetScreen(width, height);
		}
	}
}
