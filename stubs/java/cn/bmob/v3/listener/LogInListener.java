/* Stand-in for the Bmob cloud SDK's LogInListener: answers a login on the main looper. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {

    /** result is null when e is set. */
    public abstract void done(T result, BmobException e);
}
