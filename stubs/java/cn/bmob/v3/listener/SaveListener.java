/* Stand-in for the Bmob cloud SDK's SaveListener: answers a save (sign-up) on the main looper. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {

    /** result is null when e is set. */
    public abstract void done(T result, BmobException e);
}
