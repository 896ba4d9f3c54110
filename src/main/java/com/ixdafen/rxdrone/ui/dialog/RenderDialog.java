/*
 * A dialog anchored near the bottom of the screen, holding eight radio buttons for choosing a
 * render index from 0 to 7. The constructor inflates the layout, raises the window by a tenth of
 * the screen height, and checks the button that matches the starting index. Later changes in the
 * group reach the ValueCallback as the index of the checked button. Making a selection does not
 * dismiss the dialog.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.rxdrone.R;

public class RenderDialog extends Dialog {
    private Activity activity;
    private RadioGroup renderGroup;
    private int selectedRender = 0;
    /**
     * Receives each new selection. It is called without a null check, so a listener has to be
     * supplied.
     */
    private ValueCallback<Integer> renderListener;
    private LayoutInflater inflater;

    /**
     * index is the starting selection; a value outside 0 to 7 leaves every button unchecked.
     * setupViews can run here because setContentView has already been called, so findViewById
     * finds the buttons before the first show.
     */
    public RenderDialog(Activity context, int index, ValueCallback listener) {
        super(context, R.style.Dialog);
        setTitle("");
        this.activity = context;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.render_dialog, null, false);

        setContentView(layout);
        renderListener = listener;
        selectedRender = index;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int Sheight = dm.heightPixels;

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // With BOTTOM gravity, y is an offset upward from the bottom edge. On a screen 2400 pixels
        // tall, 2400 * 0.1 gives 240 pixels.
        params.y = (int)((double)Sheight * 0.1);
        this.getWindow().setAttributes(params);

        setupViews();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupViews(){
        renderGroup = findViewById(R.id.render);
        RadioButton renderOne = findViewById(R.id.render_one);
        RadioButton renderTwo = findViewById(R.id.render_two);
        RadioButton renderThree = findViewById(R.id.render_three);
        RadioButton renderFour = findViewById(R.id.render_four);
        RadioButton renderFive = findViewById(R.id.render_five);
        RadioButton renderSix = findViewById(R.id.render_six);
        RadioButton renderSeven = findViewById(R.id.render_seven);
        RadioButton renderEight = findViewById(R.id.render_eight);
        // Every button is cleared first so that at most one ends up checked by the switch below.
        renderOne.setChecked(false);
        renderTwo.setChecked(false);
        renderThree.setChecked(false);
        renderFour.setChecked(false);
        renderFive.setChecked(false);
        renderSix.setChecked(false);
        renderSeven.setChecked(false);
        renderEight.setChecked(false);
        switch(selectedRender){
            case 0:
                renderOne.setChecked(true);
                break;
            case 1:
                renderTwo.setChecked(true);
                break;
            case 2:
                renderThree.setChecked(true);
                break;
            case 3:
                renderFour.setChecked(true);
                break;
            case 4:
                renderFive.setChecked(true);
                break;
            case 5:
                renderSix.setChecked(true);
                break;
            case 6:
                renderSeven.setChecked(true);
                break;
            case 7:
                renderEight.setChecked(true);
                break;
        }
        // The listener is attached after the initial check, so the starting selection is not
        // reported back. Only later changes call it.
        renderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id instead of checkedId. The mapping is fixed, from
                // render_one giving 0 up to render_eight giving 7, matching the initial switch. An
                // id of -1, meaning nothing is checked, matches no case, so nothing is reported.
                switch(group.getCheckedRadioButtonId()){
                    case R.id.render_one:
                        renderListener.onValue(0);
                        break;
                    case R.id.render_two:
                        renderListener.onValue(1);
                        break;
                    case R.id.render_three:
                        renderListener.onValue(2);
                        break;
                    case R.id.render_four:
                        renderListener.onValue(3);
                        break;
                    case R.id.render_five:
                        renderListener.onValue(4);
                        break;
                    case R.id.render_six:
                        renderListener.onValue(5);
                        break;
                    case R.id.render_seven:
                        renderListener.onValue(6);
                        break;
                    case R.id.render_eight:
                        renderListener.onValue(7);
                        break;
                }
            }
        });
    }
}
