/*
 * GL surface view that turns controller key and joystick events into shared state on
 * FTTDeviceManager. Key presses set bits in controllerButtons and key releases clear them.
 * Joystick motion stores the raw X and Y axis values.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameInputView extends GLSurfaceView
{
    public GameInputView(Context context)   { super(context); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;

        // Gamepad keys from BUTTON_A onward map to bits 0-27, so BUTTON_A gives bit 0 and BUTTON_B
        // gives bit 1; any other key falls through to the D-pad check.
        int buttonNumber = keyCode - KeyEvent.KEYCODE_BUTTON_A;
        if (buttonNumber < 0 || buttonNumber >= 28)
        {
            buttonNumber = keyCode - KeyEvent.KEYCODE_DPAD_UP;
            // Only the four codes starting at DPAD_UP (up, down, left, right) map here; any other
            // key returns false so default handling still sees it.
            if (buttonNumber < 0 || buttonNumber >= 4)
                handled = false;
            else
                FTTDeviceManager.controllerButtons |= (1 << (28 + buttonNumber)); // dpad directions go into bits 28-31
        }
        else
            FTTDeviceManager.controllerButtons |= (1 << buttonNumber);

        return handled;
    }

    /**
     * Mirrors onKeyDown and clears the same bit, so a release without a matching press leaves the
     * mask unchanged.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = true;

        int buttonNumber = keyCode - KeyEvent.KEYCODE_BUTTON_A;
        if (buttonNumber < 0 || buttonNumber >= 28)
        {
            buttonNumber = keyCode - KeyEvent.KEYCODE_DPAD_UP;
            if (buttonNumber < 0 || buttonNumber >= 4)
                handled = false;
            else
                FTTDeviceManager.controllerButtons &= ~(1 << (28 + buttonNumber)); // dpad directions go into bits 28-31
        }
        else
            FTTDeviceManager.controllerButtons &= ~(1 << buttonNumber);

        return handled;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        boolean handled = false;

        // Check if this is a joystick movement event
        InputDevice device = event.getDevice();
        // Only devices that report a joystick source class are handled; all other events return
        // false.
        if (device != null && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0))
        {
            // Use the getAxisValue() method to get the position of the main joystick
            device.getMotionRange(MotionEvent.AXIS_X);
            InputDevice.MotionRange motionRange = device.getMotionRange(MotionEvent.AXIS_X);
            float x = 0;
            if (motionRange != null) {
                x = motionRange.getMin();
                x = motionRange.getMax();
            }
            x    = event.getAxisValue(MotionEvent.AXIS_X);
            float y = event.getAxisValue(MotionEvent.AXIS_Y);
            // Values are stored as reported, with no dead-zone filtering or scaling.
            FTTDeviceManager.controllerAxisX = x;
            FTTDeviceManager.controllerAxisY = y;
            handled = true;
        }

        return handled;
    }
}
