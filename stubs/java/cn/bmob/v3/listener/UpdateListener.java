/* Stand-in for the Bmob cloud SDK's UpdateListener: answers an update, delete or check on the
 * main looper. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {

    /** e is null on success. */
    public abstract void done(BmobException e);
}
