/*
 * Lets the user fly with the phone: accelerometer tilt moves a RockerView's knob, and the
 * magnetometer gives a compass heading. The accelerometer is used in either gravity mode or follow
 * mode, and follow mode also detects steps from peaks and valleys in acceleration magnitude. Every
 * update sends one message through msgCallback carrying the channels, keep6, the pending step flag
 * and the heading. The channel values are always the last point reported by the rocker's point
 * listener. startSensors must run before any events arrive; stopSensors unregisters the listener.
 */
package com.ixdafen.rxdrone.ui.widget.rxcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdafen.callback2.MessageHandlerCallback;
import com.ixdafen.callback2.ScreenPointListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.GeometryUtils;

public class MotionView extends RelativeLayout {

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private SharedPreferences prefs;

	/**
	 * Set by updateShake when a step is detected, sent once, and cleared by sendMessage after a
	 * callback receives it.
	 */
	private boolean stepPending;

	/**
	 * Pixels of rocker offset per unit of smoothed tilt; reloaded from preferences on each
	 * startSensors.
	 */
	private int sensitivity = 32;
	/** 平均值过滤所需数据个数. */
	private int windowSize = 16;

	private float[] xHistory = new float[windowSize];
	private float[] yHistory = new float[windowSize];

	/**
	 * Last peak while in motion, or last valley while not, compared against new magnitudes in
	 * updateShake.
	 */
	private double maxMagnitude;
	private double magnitude;

	private int rockerX = 128;
	private int rockerY = 128;

	private int channel1 = 128;
	private int channel2 = 128;

	private byte keep6 = (byte) (0x00);

	private float tiltX;
	private float tiltY;

	/** Follow flag, after this begin control aircriaft by sensor.*/
	private boolean followEnabled = false;
	/** Gravity sensor control or not.*/
	private boolean gravityEnabled = false;
	/** Data is sended to this handler. */
	private MessageHandlerCallback msgCallback;

	/** The sensor paused or not.*/
	private boolean sensorPaused;

	private RockerView rockerView;

	/** Direction of the aircriaft. */
	private int degree;
	
	
	/**
	 * Latest readings kept for getRotationMatrix; heading is recomputed only when a magnetometer
	 * event arrives.
	 */
	float[] accelValues = new float[3];
	float[] magValues = new float[3];
	
	private Context context;

	private Thread thread = null;
	private boolean inMotion = true;

	
	
	/**
	 * Set following flag.
	 * @param followEnabled
	 */
	public void setFollowFlag(boolean followEnabled) {
		this.followEnabled = followEnabled;
	}

	/**
	 * Set gravity flag.
	 * @param gravityEnabled
	 */
	public void setGravityEnabled(boolean gravityEnabled) {
		this.gravityEnabled = gravityEnabled;
	}

	/**
	 * Set msg callback.
	 * @param msgCallback
	 */
	public void setMsgCallback(MessageHandlerCallback msgCallback) {
		this.msgCallback = msgCallback;
	}

	/**
	 * Clear history.
	 */
	private void clearHistory() {
		for (int i = 0; i < this.windowSize; i++) {
			this.xHistory[i] = 0;
		}
		for (int i = 0; i < this.windowSize; i++) {
			this.yHistory[i] = 0;
		}
	}
	
	/**
	 * 注册重力传感器,可以方便捕获动作
	 */
	private void registerSensors(){
		// 读取灵敏度
		prefs=context.getSharedPreferences("ctrlSetting", Context.MODE_PRIVATE);
		// Read here rather than at construction, so a changed setting takes effect on the next
		// startSensors.
		sensitivity=prefs.getInt("sensitivity", 32);
		
		// 获取传感器服务对象
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// 注册加速度传感器到传感器管理器进行管理以便及时获取加速度
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(sensorListener, magnetometer,
				SensorManager.SENSOR_DELAY_GAME);
	}
	
	
	
	/**
	 * Send msg to data dispatcher thread.
	 */
	private void sendMessage() {
		if (msgCallback != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("Channel1", channel1);
			bundle.putInt("Channel2", channel2);
			bundle.putByte("Keep6", keep6);

			// Goes out with the next message, whatever triggered it.
			bundle.putBoolean("step", stepPending);

			bundle.putInt("degree", degree);

			msg.what = 131077;

			msg.setData(bundle);

			msgCallback.onMessage(msg);

			// Cleared only after delivery, so a step detected while no callback is set is kept for
			// the first message after one is.
			stepPending = false;
		}
	}

	private void updateOrientation() {
		float orientationValues[] = new float[3];
		float[] rotationMatrix = new float[9];
		SensorManager.getRotationMatrix(rotationMatrix,
				null, accelValues, magValues);
		SensorManager.getOrientation(rotationMatrix, orientationValues);

		float azimuth = orientationValues[0];

		azimuth = (float) Math.toDegrees(azimuth);
		// Azimuth is in -180..180 degrees and is rounded, so negatives are shifted up: for example
		// -1.57 rad gives -90, which becomes 270, keeping degree in 0..359.
		degree = Math.round(azimuth);

		if (degree < 0) {
			degree = degree + 360;
		}
		sendMessage();
	}
	
	

	private void updateRocker() {
		
		// Dead zone: tilt under 0.2 on both axes snaps the knob back to the wheel centre.
		if (Math.abs(tiltX) < 0.2 && Math.abs(tiltY) < 0.2) {
			channel1 = rockerX;
			channel2 = rockerY;
			sendMessage();
			rockerView.resetRockerPosition();
			rockerView.postInvalidate();
			return;
		}

		// Offset from the wheel centre: for example a smoothed tilt of 0.5 at sensitivity 32 moves
		// the knob 16 pixels.
		float x = tiltX * sensitivity + rockerView.getmWheelPoint().x;
		float y = tiltY * sensitivity + rockerView.getmWheelPoint().y;

		// Targets beyond the attach radius leave the knob where it is and send nothing.
		if (GeometryUtils.distance(rockerView.getmWheelPoint(), new Point(
				(int) x, (int) y)) > rockerView.getAttachRadius()) {
			return;
		}

		Point rockerPoint = null;
		if (rockerView.isTouchInside(x, y)) {
			channel1 = rockerX;
			channel2 = rockerY;

			sendMessage();
			rockerPoint = new Point((int) x, (int) y);
			rockerView.setRockerPosition(rockerPoint);
			rockerView.postInvalidate();
		} else {
			// Outside the wheel, the knob is drawn at the wheel-radius point on the line from the
			// centre toward the target.
			rockerPoint = GeometryUtils.offsetPoint(
					rockerView.getmWheelPoint(),
					new Point((int) x, (int) y), rockerView.getWheelRadius());

			channel1 = rockerX;
			channel2 = rockerY;
			sendMessage();

			rockerView.setRockerPosition(rockerPoint);
			rockerView.postInvalidate();
		}
	}
	
	
	
	private void updateShake(float[] v) {
		magnitude = magnitude(v[0], v[1], v[2]);

		// Hysteresis of 1.6: while rising, the peak is tracked until magnitude falls 1.6 below it.
		// For example, at a peak of 11.5, a drop to 9.8 switches to not in motion, and the same
		// call then resets the valley to 9.8.
		if (inMotion && (magnitude >= maxMagnitude)) {
			maxMagnitude = magnitude;
		} else if (inMotion && (Math.abs(magnitude - maxMagnitude) > 1.6)) {
			inMotion = false;
		}

		if (!inMotion && (magnitude <= maxMagnitude)) {
			maxMagnitude = magnitude;
		} else if (!inMotion && (Math.abs(magnitude - maxMagnitude) > 1.6)) {
			// A rise of more than 1.6 above the valley, for example from 9.8 to 11.5, completes
			// one step.
			inMotion = true;
			stepPending = true;
		}
	}
	
	
	
	private ScreenPointListener rudderListener = new ScreenPointListener() {

		@Override
		public void onPointChanged(int action, Point point) {
			rockerX = point.x;
			rockerY = point.y;

			channel1 = rockerX;
			channel2 = rockerY;
			sendMessage();
		}
	};
	
	
	/**
	 * Unless the sensor is paused, calculates the x, y values from sensor events.
	 */
	SensorEventListener sensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor s, int accuracy) {

		}
		public void onSensorChanged(SensorEvent e) {
			// Paused events also leave accelValues and magValues unchanged.
			if (sensorPaused)
				return; // ignore event
			
			
			if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Gravity control.
				if (!followEnabled&&gravityEnabled) {
					tiltX = smoothX(e.values[1]);
					tiltY = smoothY(e.values[0]);
					//此处计算rockerPosition
					updateRocker();
				}
				// Follow mode: step detection plus tilt control.
				if (followEnabled&&!gravityEnabled) {
					updateShake(e.values);
					tiltX = smoothX(e.values[1]);
					tiltY = smoothY(e.values[0]);
					updateRocker();
				}
				accelValues = e.values;
			}

			if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magValues = e.values;
				updateOrientation();
			}
			
			
		}
	};

	/**
	 * Y数据集过滤 (moving average).
	 * @param raw
	 * @return
	 */
	private float smoothY(float raw) {
		float result = 0;

		// Shifts the window left while summing the 15 kept samples, then adds the new one. The
		// history starts at zero, so a first raw value of 8.0 returns 8/16 = 0.5.
		for (int i = 1; i < this.windowSize; i++) {
			yHistory[i - 1] = yHistory[i];
			result += yHistory[i - 1];
		}
		yHistory[windowSize - 1] = raw;
		result = (result + raw) / windowSize;
		return result;
	}

	/**
	 * X数据集过滤 (moving average).
	 * @param raw
	 * @return
	 */
	private float smoothX(float raw) {
		float result = 0;

		for (int i = 1; i < this.windowSize; i++) {
			xHistory[i - 1] = xHistory[i];
			result += xHistory[i - 1];
		}
		xHistory[windowSize - 1] = raw;
		result = (result + raw) / windowSize;
		return result;
	}



	public MotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}

	public MotionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}

	public MotionView(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}

	public void setSpeed(int speed) {
	}
	
	/**
	 * Get magnitude.
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	public double magnitude(float x, float y, float z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	
	/**
	 * Unregisters both sensors, since they share one listener.
	 */
	public void stopSensors() {

		// sensorManager exists only after startSensors.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	/**
	 * 启动重力传感器
	 */
	public void startSensors() {
		registerSensors();
	}
	
	Runnable idleTask = new Runnable() {

		@Override
		public void run() {

		}

	};

	private void initView(final Context context) {
		// Zeroes both histories so smoothing starts from rest.
		clearHistory();
		View.inflate(context, R.layout.view_rx_motion, this);
		
		rockerView = (RockerView) findViewById(R.id.rockerView);
		
		rockerView.setRudderListener(rudderListener);

		if (thread == null) {
			thread = new Thread(idleTask);
			thread.start();
		}
		
	}

}
