/*
 * Turns rotation-vector sensor readings into a 3x3 rotation matrix and passes its nine entries,
 * row by row, to the native side. Other sensor types and accuracy changes are ignored.
 */
package com.lannotro.ftt;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class RotationVectorListener implements SensorEventListener
{
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)  { }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR || event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR)
        {
            // A 9-element array makes getRotationMatrixFromVector fill a 3x3 matrix rather than a
            // 4x4 one.
            float[] rotationMatrix = new float[9];
            // Value arrays longer than four are cut to their first four components before
            // conversion; shorter arrays are passed as they are.
            if (event.values.length > 4)
            {
                float[] truncatedRotationVector = new float[4];
                System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
                SensorManager.getRotationMatrixFromVector(rotationMatrix, truncatedRotationVector);
            }
            else
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

            FTTJNI.worldOriUpdated(rotationMatrix[0],
                                   rotationMatrix[1],
                                   rotationMatrix[2],
                                   rotationMatrix[3],
                                   rotationMatrix[4],
                                   rotationMatrix[5],
                                   rotationMatrix[6],
                                   rotationMatrix[7],
                                   rotationMatrix[8]);
        }
    }
}
