/*
 * Abstract base with no members that ties its subclasses to the GLSurfaceView renderer callbacks.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

public abstract class AbstractEventListener implements GLSurfaceView.Renderer {
}
