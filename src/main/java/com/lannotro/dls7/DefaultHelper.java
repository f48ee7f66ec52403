package com.lannotro.dls7;

import com.lannotro.ftt.EglConfigChooser;

/**
 * Adds nothing to EglConfigChooser; MainActivity.onStart uses it as configChooser.
 */
public class DefaultHelper extends EglConfigChooser {
}
