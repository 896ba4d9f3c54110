/* Stand-in for the JieLi DV device SDK's CmdInfo: one control-link message (see DeviceClient). */
package com.jieli.lib.dv.control.json.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class CmdInfo {
    private String topic;
    private String operation;
    private int errorType;
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /** "PUT", "GET" or, from the device, "NOTIFY". */
    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /** 0 for success, otherwise the device's error code (Code). */
    public int getErrorType() {
        return errorType;
    }

    void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /** The message's parameters as strings; never null. */
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "{topic=" + topic + ", op=" + operation + ", errorType=" + errorType
                + ", params=" + params + "}";
    }
}
