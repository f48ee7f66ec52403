package com.lannotro.dls7;

import com.lannotro.ftt.AbstractEventListener;

/**
 * Adds nothing to AbstractEventListener; MainActivity.onStart uses it as configChooser.
 */
public class DefaultHelper extends AbstractEventListener {
}
