/*
 * Holds a switch row's title, index, id, generic value and listener, each set only through setters
 * and null or zero until then.
 */
package com.ixdafen.rxdrone.bean;

import com.ixdafen.rxdrone.ui.widget.SwitchButton;

public class SwitchItem<T> {
    /**
     * Receives the toggled SwitchButton, the item and the new state; the item is typed
     * SwitchItem<Boolean> whatever T the holder declares.
     */
    public interface OnSwitchListener {
        void onSwitch(SwitchButton switchButton, SwitchItem<Boolean> item, boolean isOn);
    }

    private int index;
    private T itemValue;
    private String title;
    private int id;
    private OnSwitchListener onSwitchListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public OnSwitchListener getOnSwitchListener() {
        return onSwitchListener;
    }

    public int getIndex() {
        return index;
    }

    public T getValue() {
        return itemValue;
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    public void setValue(T itemValue) {
        this.itemValue = itemValue;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
