/* Stand-in for the Bmob cloud SDK's QueryListener: answers a query (e.g. an SMS code request, answering the SMS id) on the main looper. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {

    /** result is null when e is set. */
    public abstract void done(T result, BmobException e);
}
