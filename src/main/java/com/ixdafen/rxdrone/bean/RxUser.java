/*
 * Subclasses BmobUser without adding any members, so it behaves as a BmobUser.
 */
package com.ixdafen.rxdrone.bean;

import cn.bmob.v3.BmobUser;

public class RxUser extends BmobUser {
}
