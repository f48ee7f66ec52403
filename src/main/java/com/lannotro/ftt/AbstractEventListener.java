package com.lannotro.ftt;

/**
 * Base class with no members. Subclasses supply every Renderer method.
 */
public abstract class AbstractEventListener implements GLRenderView.Renderer {
}
