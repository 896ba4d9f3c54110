/* Stand-in for the JieLi DV device SDK's NotifyInfo: a message received from the device. */
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

public class NotifyInfo extends CmdInfo {
    public NotifyInfo(String topic, String operation, int errorType, Map<String, String> params) {
        setTopic(topic);
        setOperation(operation);
        setErrorType(errorType);
        getParams().putAll(params);
    }
}
