/*
 * GL view whose renderer only matches the viewport to the surface size, and which copies each
 * accelerometer reading into the package-visible acceleration array. The sensor listener is
 * registered at game rate in the constructor and removed only by GetCFKRenderStopAccelerometer, so
 * it keeps running while rendering is paused.
 */
package com.seldenia.ogles.pack;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. The native engine draws into it; the view listens to the accelerometer
 * from its creation until GetCFKRenderStopAccelerometer.
 */
public class CFKGLSurfaceView extends GLSurfaceView {
	private final SensorManager sensorManager;
	final float[] acceleration = new float[3];

	private final SensorEventListener accelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// An accelerometer event's first three values are x, y and z.
			System.arraycopy(event.values, 0, acceleration, 0, 3);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public CFKGLSurfaceView(Context context) {
		super(context);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				gl.glViewport(0, 0, width, height);
			}

			public void onDrawFrame(GL10 gl) {
			}
		});
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(accelerometerListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	/** Resumes (true) or pauses (false) rendering. */
	public void SetRenderRun(boolean run) {
		// Resuming restarts the GL thread before asking for continuous frames; pausing stops
		// continuous frames first and then pauses the thread.
		if (run) {
			onResume();
			setRenderMode(RENDERMODE_CONTINUOUSLY);
		} else {
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			onPause();
		}
	}

	public void GetCFKRenderStopAccelerometer() {
		sensorManager.unregisterListener(accelerometerListener);
	}
}
