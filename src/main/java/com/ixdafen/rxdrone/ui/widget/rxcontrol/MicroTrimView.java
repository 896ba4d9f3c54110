/*
 * Provides a trim control for one RC channel: a seek bar, horizontal or vertical by attribute,
 * that only the plus and minus controls can move, since direct touches on the bar are swallowed.
 * Each plus or minus press moves the tracked position two steps, plays the default notification
 * sound unless it lands on 128, and pushes the value into the seek bar. The seek bar's change
 * listener then copies the progress back into position and reports it to the optional
 * ProgressListener. The position is only synced from the bar's initial progress on window focus or
 * through setPosition.
 */
package com.ixdafen.rxdrone.ui.widget.rxcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.widget.verticalseekbar.VerticalSeekBar;

public class MicroTrimView extends LinearLayout {

	private SeekBar seekBar;
	private View trimAddView;
	private View trimSubView;
	private ImageButton addButton;
	private ImageButton subButton;
	
	
	private Context context;
	
	private boolean horizontal;
	private int initialProgress = 127;
	private int max = 255;
	

	/**
	 * Value the trim buttons step from; stays 0 until setPosition, a seek bar change or window
	 * focus copies the bar's progress in.
	 */
	private int position;
	
	
	private String tag="";
	
	
	/** Sound played on trim steps that do not land on 128. */
	Ringtone ringtone;
	
	
	
	public interface ProgressListener{
		public void onProgress(int progress);
	}
	
	public MicroTrimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		readAttributes(attrs);
		initViews(context);
	}

	public MicroTrimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		readAttributes(attrs);
		initViews(this.context);
	}

	/**
	 * Without attributes, horizontal stays false, so this constructor inflates the vertical layout
	 * with max 255 and progress 127.
	 */
	public MicroTrimView(Context context) {
		super(context);
		this.context=context;
		initViews(this.context);
	}
	
	public int getPosition(){
		return this.position;
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// initViews sets the bar's progress before its change listener exists, so this is
			// where position first picks up the initial progress.
			position = seekBar.getProgress();
		}
		
	}
	
	public void setPosition(int position){
		this.position = position;
		seekBar.setProgress(position);
	}
	
	
	/**
	 * Stops a sound still playing so rapid presses restart it instead of being dropped.
	 */
	private void playRingtone(Context context){
		if(ringtone!=null){
			if(ringtone.isPlaying()){
				ringtone.stop();
			}
			ringtone.play();
		}
	}

	private ProgressListener listener=null;
	
	public void setProgressListener(ProgressListener listener){
		this.listener=listener;
	}

	
	private void readAttributes(AttributeSet attrs){
		TypedArray attributesArray = context.obtainStyledAttributes(attrs, com.ixdafen.rxdrone.R.styleable.RxMicroTrim);
		
		// Indices within the RxMicroTrim styleable.
		max = attributesArray.getInteger(1, 255);
		// This default of 128 applies only to inflated views; the field's 127 is used only by the
		// single-argument constructor.
		initialProgress = attributesArray.getInteger(2, 128);
		horizontal = attributesArray.getBoolean(0, true);
		attributesArray.recycle();
	}


	private void initViews(Context context) {
		if (horizontal) {
			View.inflate(context, R.layout.widget_rx_microtrim_h, this);
			seekBar = (SeekBar) findViewById(R.id.seekBar);
		} else {
			View.inflate(context, R.layout.widget_rx_microtrim, this);
			// The vertical layout holds a VerticalSeekBar, which is stored through the SeekBar
			// field.
			seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
		}
		seekBar.setMax(max);
		seekBar.setProgress(initialProgress);
		subButton = (ImageButton) findViewById(R.id.subBtn);
		addButton = (ImageButton) findViewById(R.id.addBtn);

		trimSubView = findViewById(R.id.trim_vsub);
		trimAddView = findViewById(R.id.trim_vadd);
		
		//Set event listeners.
		trimSubView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position > 0) {
					--position;
					--position;
					if(position!=128){
						playRingtone(context);
					}
					seekBar.setProgress(position);
				}

			}

		});

		trimAddView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < seekBar.getMax()) {
					++position;
					++position;
					if (position != 128) {
						playRingtone(context);
					}
					seekBar.setProgress(position);
				}
			}
		});

		subButton.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {  
				if (position > 0) {
					--position;
					--position;
					if (position != 128) {
						playRingtone(context);
					}
					seekBar.setProgress(position);
				}

			}
		});

		addButton.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {  
				if (position < seekBar.getMax()) {
					++position;
					++position;
					if (position != 128) {
						playRingtone(context);
					}
					seekBar.setProgress(position);
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs for both button-driven and programmatic changes, including setPosition, so
				// the listener sees every value.
				position = progress;
				if(listener!=null){
					listener.onProgress(position);
				}
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}});

		// Touches on the seek bar itself are swallowed.
		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		//Init ringtone.
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (notification != null) {
			ringtone=RingtoneManager.getRingtone(
					context, notification);
		}
	}
	
	

}
