/*
 * Tracks a rotation-vector sensor and keeps one listener registered with the SensorManager only
 * while world orientation is enabled, the app is not paused and a sensor exists. Each state setter
 * changes one flag and then calls updateRegistration, which registers or unregisters only when the
 * wanted state differs from the current one. initialize must run first, since it fetches the
 * SensorManager and the sensor.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class FTTSensorManager {
	private static RotationVectorListener listener;
	private static SensorManager sensorManager;
	private static boolean paused;
	private static Sensor worldOriSensor;
	private static boolean worldOriEnabled;
	private static boolean worldOriRegistered;

	public static void initialize(FTTMainActivity activity) {
		listener = new RotationVectorListener();
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The game rotation vector is preferred; the plain rotation vector is used only when it is
		// absent, and a null result marks world orientation as unsupported.
		worldOriSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
		if (worldOriSensor == null) {
			worldOriSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		paused = true;
		worldOriEnabled = false;
		worldOriRegistered = false;
	}
	
	public static void pause() {
		paused = true;
		updateRegistration();
	}

	public static void resume() {
		paused = false;
		updateRegistration();
	}
	
	public static void updateRegistration() {
		boolean register = worldOriEnabled && !paused && isWorldOriSupported();
		if (register != worldOriRegistered) {
			worldOriRegistered = register;
			if (worldOriRegistered) {
				sensorManager.registerListener(listener, worldOriSensor, SensorManager.SENSOR_DELAY_GAME);
			} else {
				sensorManager.unregisterListener(listener);
			}
		}		
	}
	
	public static void disableWorldOri() {
		worldOriEnabled = false;
		updateRegistration();
	}

	public static void enableWorldOri() {
		worldOriEnabled = true;
		updateRegistration();
	}

	public static int getDisplayRotationForSensor() {
		android.view.Display display = FTTMainActivity.instance.getWindowManager().getDefaultDisplay();
		return display.getRotation();
	}

	public static boolean isWorldOriEnabled() {
		return worldOriEnabled;
	}

	public static boolean isWorldOriSupported() {
		return worldOriSensor != null;
	}
	
}
