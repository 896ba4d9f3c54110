/*
 * A lazily created singleton that builds FLIGHT_FLIP commands and sends them through the shared
 * DeviceClient; results come back through the SendResponse passed in.
 */
package com.ixdafen.rxdrone.util;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

/**
 * APP commands
 */
public class FlipCommands {
    private static FlipCommands instance;
    private static String TAG = "DeviceClientCmd";

    private final String putOperation = "PUT";
    private final String getOperation = "GET";
    private final String notifyOperation = "NOTIFY";

    private FlipCommands() {
    }

    public static FlipCommands getInstance() {
        if (instance == null) {
            instance = new FlipCommands();
        }
        return instance;
    }


    public void setFlip(int value, SendResponse response) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("FLIGHT_FLIP");
        cmd.setOperation("PUT");
        // The value is inverted: 0 sends FLIP_VALUE "1", and any other value sends "0".
        if (value == 0) {
            Logger.info(TAG,"值为1");
            cmd.setParams("FLIP_VALUE", "1");
        } else {
            Logger.info(TAG,"值为0");
            cmd.setParams("FLIP_VALUE", "0");
        }
        DeviceClientHolder.getClient().tryToPut(cmd, response);
    }

    public void queryFlip(SendResponse response) {
        RequestCmd cmd = new RequestCmd();
        cmd.setTopic("FLIGHT_FLIP");
        cmd.setOperation("GET");
        // Asks the device for its current FLIGHT_FLIP setting; the answer arrives through
        // response.
        DeviceClientHolder.getClient().tryToGet(cmd, response);
    }



}
