/* Stand-in for the JieLi DV device SDK's RequestCmd: a query sent with DeviceClient.tryToGet. */
package com.jieli.lib.dv.control.json.bean;

public class RequestCmd extends CmdInfo {
}
