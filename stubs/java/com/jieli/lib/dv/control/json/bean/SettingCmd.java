/* Stand-in for the JieLi DV device SDK's SettingCmd: a setting sent with DeviceClient.tryToPut. */
package com.jieli.lib.dv.control.json.bean;

public class SettingCmd extends CmdInfo {
    public void setParams(String name, String value) {
        getParams().put(name, value);
    }
}
