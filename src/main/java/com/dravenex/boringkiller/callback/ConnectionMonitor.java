/*
 * Turns accelerometer readings into shake events. start registers this object for sensor updates,
 * onSensorChanged measures each reading against gravity and calls the listener's run, and stop
 * unregisters. Reports are spaced at least a second apart.
 */
package com.dravenex.boringkiller.callback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detector: listens to the accelerometer and runs the listener on a shake, at most once
 * per second.
 */
public class ConnectionMonitor implements SensorEventListener {
    // Total force (in g) a shake must exceed.
    private static final float THRESHOLD = 2.0f;
    /**
     * Minimum gap in ms between two reported shakes; spikes inside it are dropped.
     */
    private static final long INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private Callback listener;
    /**
     * Starts at 0, so the first reading over the threshold is reported at once.
     */
    private long lastShake;

    public ConnectionMonitor(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void start() {
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // This is the vector length divided by standard gravity, so a device at rest reads about
        // 1. For example, x=15, y=12, z=9 gives √450 ≈ 21.2, or about 2.16, which passes.
        float g = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (g > THRESHOLD && now - lastShake > INTERVAL_MS) {
            lastShake = now;
            // Without a listener the shake still resets the one-second window.
            if (listener != null) {
                listener.run();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
