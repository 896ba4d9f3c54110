package com.ixdafen.core.camera.common.values;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.core.camera.common.control.CameraControlHolder;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

import java.util.ArrayList;
import java.util.List;

/**
 * The values the open camera accepts for the properties that the settings sliders step through,
 * one list per property code (values20485 for 20485, 0x5005 white balance, and so on). A slider
 * position is an index into its list. init asks the camera again; a list the camera cannot give
 * is empty, and the tasks then send the position itself.
 */
public class PropertyValueTable {

    private static final String TAG = "PropertyValueTable";
    private static final PropertyValueTable INSTANCE = new PropertyValueTable();

    public static List<Integer> values20485 = new ArrayList<>();
    public static List<Integer> values20504 = new ArrayList<>();
    public static List<Integer> values54790 = new ArrayList<>();
    public static List<Integer> values54791 = new ArrayList<>();
    public static List<Integer> values54804 = new ArrayList<>();
    public static List<Integer> values54805 = new ArrayList<>();
    public static List<Integer> values60928 = new ArrayList<>();

    public static PropertyValueTable getInstance() {
        return INSTANCE;
    }

    /** Reloads every list from the open camera (see CameraControlHolder). */
    public synchronized void init() {
        ICatchITransport control = CameraControlHolder.getInstance().getControl();
        values20485 = load(control, 20485);
        values20504 = load(control, 20504);
        values54790 = load(control, 54790);
        values54791 = load(control, 54791);
        values54804 = load(control, 54804);
        values54805 = load(control, 54805);
        values60928 = load(control, 60928);
    }

    private static List<Integer> load(ICatchITransport control, int code) {
        if (control == null) {
            return new ArrayList<>();
        }
        try {
            List<Integer> values = control.getSupportedValues(code);
            return values != null ? values : new ArrayList<Integer>();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "values of " + code + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
