/*
 * A modal dialog that offers up to four calibration choices. Each button plays sound effect 2,
 * records its index from 0 to 3, reports that index and the position given at construction to the
 * OnCaliSelectListener, and then closes the dialog. Callers use showWithTexts to set the four
 * labels and a level from 1 to 4 that decides how many buttons are visible. The buttons are only
 * looked up in onCreate, which runs on the first show. Until then, labels and level are kept in
 * fields and applied there; after that, calls update the buttons directly.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;

public class GpsCaliDialog extends Dialog {
    private Activity activity;
    /**
     * -1 means no button has been pressed. Otherwise it holds 0 to 3, in the order the button
     * handlers below assign them.
     */
    private  int selectedIndex = -1;
    /**
     * Passed back unchanged as the second argument of every onCaliSelected call.
     */
    private int position;
    private Button acceleButton;
    private Button diantiaoButton;
    private Button gyroscopeButton;
    private Button geomagButton;
    private String acceleText;
    private String geomagText;
    private String gyroscopeText;
    private String diantiaoText;
    private LayoutInflater inflater;
    /**
     * Visibility level read by onCreate and setMode. 1 leaves only the accelerometer button, 2
     * adds geomag, 3 adds gyroscope, and 4 shows all four. Any other value leaves the layout's own
     * visibility untouched.
     */
    private int mode = 2;
    private OnCaliSelectListener listener;
    /**
     * Inflates the layout and sets it as content, but the buttons are not looked up until
     * onCreate. The listener is needed because every button handler calls it without a null check.
     */
    public GpsCaliDialog(Activity context, OnCaliSelectListener call, int pos) {
        super(context, R.style.Dialog);
        setTitle("");
        listener = call;
        this.activity = context;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_gpsitem, null, false);
        position = pos;
        setContentView(layout);

        selectedIndex = -1;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acceleButton = findViewById(R.id.cali_acceler);
        acceleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler runs in the same order: sound, record the index, notify the
                // listener, dismiss. The listener therefore runs while the dialog is still
                // showing.
                SoundPlayer.getInstance().playEffect(2);
                selectedIndex = 0;
                listener.onCaliSelected(selectedIndex, position);
                Logger.info("GpsCaliDialog", "acceler");
                dismiss();
            }
        });
        geomagButton = findViewById(R.id.cali_geomag);
        geomagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().playEffect(2);
                selectedIndex = 1;
                listener.onCaliSelected(selectedIndex, position);
                Logger.info("GpsCaliDialog", "geomag");
                dismiss();
            }
        });
        gyroscopeButton = findViewById(R.id.cali_gyroscope);
        gyroscopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().playEffect(2);
                selectedIndex = 2;
                listener.onCaliSelected(selectedIndex, position);
                Logger.info("GpsCaliDialog", "gyroscope");
                dismiss();
            }
        });
        diantiaoButton = findViewById(R.id.cali_diantiao);
        diantiaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().playEffect(2);
                selectedIndex = 3;
                listener.onCaliSelected(selectedIndex, position);
                Logger.info("GpsCaliDialog", "diantiao");
                dismiss();
            }
        });


        // Applies the level stored before the buttons existed. On the first show, setMode only
        // saved the value, because the buttons were still null at that point.
        if(mode == 1){
            diantiaoButton.setVisibility(View.GONE);
            gyroscopeButton.setVisibility(View.GONE);
            geomagButton.setVisibility(View.GONE);
        }else if(mode == 2){
            diantiaoButton.setVisibility(View.GONE);
            gyroscopeButton.setVisibility(View.GONE);
        }else if(mode == 3){
            diantiaoButton.setVisibility(View.GONE);
        }else if(mode == 4){
            acceleButton.setVisibility(View.VISIBLE);
            diantiaoButton.setVisibility(View.VISIBLE);
            gyroscopeButton.setVisibility(View.VISIBLE);
            geomagButton.setVisibility(View.VISIBLE);
        }

        // acceleText acts as the marker that showWithTexts has run. The other three labels are
        // applied in the same step, as stored.
        if(acceleText != null) {
            acceleButton.setText(acceleText);
            geomagButton.setText(geomagText);
            gyroscopeButton.setText(gyroscopeText);
            diantiaoButton.setText(diantiaoText);
        }

        Logger.info("GpsCali", "setValue - 0");

    }

    /**
     * Stores the level. Once onCreate has found the buttons (checked through diantiaoButton), it
     * also sets visibilities, so a lower level after a higher one hides the extra buttons. For
     * example, setMode(3) after setMode(4) hides only the diantiao button.
     */
    public void setMode(int m){
        Logger.info("GpsCali", "setValue - 1");
        mode = m;
        if(diantiaoButton != null) {
            if (m == 1) {
                diantiaoButton.setVisibility(View.GONE);
                gyroscopeButton.setVisibility(View.GONE);
                geomagButton.setVisibility(View.GONE);
            } else if (m == 2) {
                diantiaoButton.setVisibility(View.GONE);
                gyroscopeButton.setVisibility(View.GONE);
                acceleButton.setVisibility(View.VISIBLE);
                geomagButton.setVisibility(View.VISIBLE);
            } else if (m == 3) {
                diantiaoButton.setVisibility(View.GONE);
                acceleButton.setVisibility(View.VISIBLE);
                gyroscopeButton.setVisibility(View.VISIBLE);
                geomagButton.setVisibility(View.VISIBLE);
            } else if (m == 4) {
                acceleButton.setVisibility(View.VISIBLE);
                diantiaoButton.setVisibility(View.VISIBLE);
                gyroscopeButton.setVisibility(View.VISIBLE);
                geomagButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * pos here is the visibility level passed to setMode, not the position field. Texts are stored
     * first so onCreate can apply them on the first show. On later shows the buttons already exist
     * and are updated directly here.
     */
    public void showWithTexts(int pos, String acc, String gmg, String gyscope, String diantiao){
        acceleText = acc;
        geomagText = gmg;
        gyroscopeText = gyscope;
        diantiaoText = diantiao;
        if(diantiaoButton != null) {
            acceleButton.setText(acceleText);
            geomagButton.setText(geomagText);
            gyroscopeButton.setText(gyroscopeText);
            diantiaoButton.setText(diantiaoText);
        }
        setMode(pos);
        Logger.info("GpsCali", "setValue - 2");
        super.show();
    }

    public interface OnCaliSelectListener {
        void onCaliSelected(int index, int pos);
    }

    public void setSelectedIndex(int idx){
        selectedIndex = idx;
    }
}
