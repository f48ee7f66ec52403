/*
 * Picks the EGL framebuffer config for a GLSurfaceView, choosing between the OpenGL ES 3 and ES 2
 * attribute lists and updating FTTGraphicsOptions availability and selection to match the display.
 * It first counts the matching configs, then fetches them and scores each one by how far its
 * color, depth and stencil sizes fall from a target of 5-6-5 color, no alpha, 24-bit depth and
 * 8-bit stencil. The lowest score wins, and the ES version picked is kept in a static flag that
 * can be read afterwards.
 */
package com.lannotro.ftt;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Static, so it reflects the most recent chooseConfig call across all instances; each call
     * resets it at the start.
     */
    private static boolean useEs3Config = false;

    public static boolean isEs3ConfigChosen() { return useEs3Config; }

    private int[] attribValue = new int[1];

    /**
     * These are the minimum sizes passed to eglChooseConfig; the scoring below then prefers
     * configs nearer its own targets rather than these minimums.
     */
    protected int[] es2Attribs = {
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL14.EGL_RED_SIZE, 4,
        EGL14.EGL_GREEN_SIZE, 4,
        EGL14.EGL_BLUE_SIZE, 4,
        EGL14.EGL_ALPHA_SIZE, 0,
        EGL14.EGL_DEPTH_SIZE, 16,
        EGL14.EGL_STENCIL_SIZE, 0,
        EGL14.EGL_NONE
    };

    protected int[] es3Attribs = {
        EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
        EGL14.EGL_RED_SIZE, 4,
        EGL14.EGL_GREEN_SIZE, 4,
        EGL14.EGL_BLUE_SIZE, 4,
        EGL14.EGL_ALPHA_SIZE, 0,
        EGL14.EGL_DEPTH_SIZE, 16,
        EGL14.EGL_STENCIL_SIZE, 0,
        EGL14.EGL_NONE
    };

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];

        useEs3Config = false;
        // Passing a null config array only counts the matches into num_config, and that count is
        // reused for the second fetch when ES3 is kept.
        if (egl.eglChooseConfig(display, es3Attribs, null, 0, num_config) == false ||
            num_config[0] <= 0)
        {
          // When no ES3 config matches, availability entry (2, 2) is cleared and option (2, 1) is
          // set to 1, unless entry (2, 3) is available.
          if (FTTGraphicsOptions.GetOptionAvailability(2, 3) == false) {
            FTTGraphicsOptions.SetOptionAvailability(2, 2, false);
            FTTGraphicsOptions.SetGraphicsOption(2, 1, 1);
          }
        }
        else {
          FTTGraphicsOptions.SetOptionAvailability(2, 2, true);
          if (FTTGraphicsOptions.GetOptionAvailability(2, 3) == false) {
            FTTGraphicsOptions.SetGraphicsOption(2, 1, 2);
          }
          useEs3Config = true;

          // Use the ES2 config when that option is selected and available.
          int chosenAPI = FTTGraphicsOptions.GetGraphicsOption(2, 0);
          if (chosenAPI == 1 &&
            FTTGraphicsOptions.GetOptionAvailability(2, 1)) {
            useEs3Config = false;
          }
        }

        if (useEs3Config == false) {
          // ES2 is used only if availability entry (2, 1) is set and at least one ES2 config
          // matches; this query overwrites num_config with the ES2 count.
          if (FTTGraphicsOptions.GetOptionAvailability(2, 1) == false ||
              egl.eglChooseConfig(display, es2Attribs, null, 0, num_config) == false ||
              num_config[0] == 0) {
              throw new IllegalArgumentException("eglChooseConfig failed");
          }
        }

        int numConfigs = num_config[0];

        EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, useEs3Config ? es3Attribs : es2Attribs, configs, numConfigs, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }

        // Find best config (lowest score wins):
        EGLConfig bestConfig = null;
        // Any config scoring 10000 or less replaces this starting value.
        int bestConfigQuality = 10000;

        for (int i = 0; i < numConfigs; i++) {
            EGLConfig config = configs[i];

            // A failed attribute query counts as size 0, which then scores as a large shortfall.
            int depth = egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, attribValue) ? 
                attribValue[0] : 0;
            int stencil = egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, attribValue) ? 
                attribValue[0] : 0;
            int red = egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, attribValue) ? 
                attribValue[0] : 0;
            int green = egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, attribValue) ? 
                attribValue[0] : 0;
            int blue = egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, attribValue) ? 
                attribValue[0] : 0;
            int alpha = egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, attribValue) ? 
                attribValue[0] : 0;

            int configQuality = 0; 

            // A size above the target, up to 8, costs one point per extra bit, while a shortfall
            // or a size above 8 costs ten points per bit. For example, 8-8-8-8 color with depth 24
            // and stencil 8 scores 3+2+3+8 = 16.
            if (red > 5 && red <= 8) {
                configQuality += red - 5;
            } else if (red == 5) {
                configQuality += 0;
            } else {
                configQuality += Math.abs(red - 5) * 10;
            }

            if (green > 6 && green <= 8) {
                configQuality += green - 6;
            } else if (green == 6) {
                configQuality += 0;
            } else {
                configQuality += Math.abs(green - 6) * 10;
            }

            if (blue > 5 && blue <= 8) {
                configQuality += blue - 5;
            } else if (blue == 5) {
                configQuality += 0;
            } else {
                configQuality += Math.abs(blue - 5) * 10;
            }

            if (alpha > 0 && alpha <= 8) {
                configQuality += alpha - 0;
            } else if (alpha == 0) {
                configQuality += 0;
            } else {
                configQuality += Math.abs(alpha - 0) * 10;
            }

            if (depth > 24 && depth <= 32) {
                configQuality += depth - 24;
            } else if (depth == 24) {
                configQuality += 0;
            } else if (depth == 16) {
                configQuality += Math.abs(depth - 24) * 2;
            } else {
                configQuality += Math.abs(depth - 24) * 10;
            }

            if (stencil > 8 && stencil <= 8) {
                configQuality += stencil - 8;
            } else if (stencil == 8) {
                configQuality += 0;
            } else {
                configQuality += Math.abs(stencil - 8) * 10;
            }

            // Because the test is <=, a later config with an equal score replaces an earlier one.
            if (configQuality <= bestConfigQuality) {
                bestConfigQuality = configQuality;
                bestConfig = config;
            }
        }

        // This is reached only if the list is empty or every score exceeds 10000.
        if (bestConfig == null) {
            throw new IllegalArgumentException("No config chosen");
        }

        return bestConfig;
    }

}
