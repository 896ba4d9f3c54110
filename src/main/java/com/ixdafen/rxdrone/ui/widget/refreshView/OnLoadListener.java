package com.ixdafen.rxdrone.ui.widget.refreshView;

/**
 * 刷新回调
 */
public abstract class OnLoadListener {
    /**
     * 正在加载
     */
    public abstract void onLoad();

}
