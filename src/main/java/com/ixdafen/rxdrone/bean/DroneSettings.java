/*
 * Holds a set of display and control settings as plain fields, most numeric ones stored as
 * strings, with defaults set in the constructor. Callers read and change state only through the
 * matching get, is and set pairs. The event and toggle methods at the end take arguments but touch
 * none of these fields.
 */
package com.ixdafen.rxdrone.bean;

import java.util.List;

public class DroneSettings {

    /**
     * A class rather than an interface, so a caller overrides only onItemsLoaded; the default body
     * ignores the list it gets.
     */
    public static class ListCallback {
        public void onItemsLoaded(List<String> items){}
    }

    private String label;
    private boolean connected;
    private boolean ready;
    private int index;
    private int count;
    private int maxCount;
    private boolean recording;
    private boolean paused;
    private boolean hidden;
    private boolean locked;
    private String title;
    private String subtitle;
    private String message;
    private String tip;
    private String startValue;
    private String endValue;
    private String interval;
    private String delay;
    private String level;
    private boolean visible;
    private boolean muted;
    private String mode;
    private String version;
    /**
     * The six arrays are not set by the constructor, so each getter returns null until its setter
     * runs. The setters keep the caller's array reference, so later changes to that array show
     * through the getters.
     */
    private String[] itemLabels;
    private String[] itemValues;
    private String[] choices;
    private String[] choiceValues;
    private String[] optionLabels;
    private String[] optionValues;
    private String timeout;

    /**
     * Numeric settings such as interval ("5") and startValue ("-1") are stored as strings. ready
     * is not assigned here, so it starts false. label and the arrays start null.
     */
    public DroneSettings(){
        level = "1";
        version = "1";
        startValue = "-1";
        endValue = "-1";
        interval = "5";
        delay = "0";
        timeout = "0";
        connected = false;
        recording = false;
        paused = false;
        hidden = false;
        locked = false;
        visible = true;
        muted = false;
        mode = "0";
        index = 0;
        count = 1;
        maxCount = 0;
        title = "";
        subtitle = "";
        message = "";
        tip = "";
    }

    public String getVersion() {
        return version;
    }

    public String getTip() {
        return tip;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Takes a string while getMode returns an int, so setMode("3") reads back as 3.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * The mode as a number, 0 when it is not one.
     */
    public int getMode() {
        // parseInt also throws NumberFormatException for null, so setMode(null) reads back as 0.
        // Surrounding spaces also fail the parse: " 3" gives 0.
        try {
            return Integer.parseInt(mode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String[] getChoiceValues() {
        return choiceValues;
    }

    public String[] getOptionLabels() {
        return optionLabels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getItemLabels() {
        return itemLabels;
    }

    public String[] getItemValues() {
        return itemValues;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isLocked() {

        return locked;
    }

    public boolean isHidden() {

        return hidden;
    }

    public boolean isPaused() {
        return paused;
    }
    
    public String getStartValue() {
        return startValue;
    }

    public String getEndValue() {
        return endValue;
    }

    public int getCount() {
        return count;
    }

    public boolean isReady() {
        return ready;
    }
    
    public boolean isVisible() {
        return visible;
    }

    /**
     * Stores the array as passed, with no copy and no check that it matches choiceValues in
     * length.
     */
    public void setChoices(String[] options) {
        this.choices = options;
    }

    public void setChoiceValues(String[] optionValues) {
        this.choiceValues = optionValues;
    }

    public String[] getChoices() {
        return choices;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setItemLabels(String[] options) {
        this.itemLabels = options;
    }

    public void setItemValues(String[] optionValues) {
        this.itemValues = optionValues;
    }

    public int getIndex() {
        return index;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public String[] getOptionValues() {
        return optionValues;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOptionLabels(String[] options) {
        this.optionLabels = options;
    }

    public void setOptionValues(String[] optionValues) {
        this.optionValues = optionValues;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getLevel() {
        return level;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Stores the value as given, including null.
     */
    public void setDelay(String delay) {
        this.delay = delay;
        if(delay==null||delay.equals("0")){

        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * This class never invokes the callback, so onItemsLoaded is not reached through this call.
     */
    public void onItemListEvent(ListCallback callback) {
    }

    /**
     * From here down, none of these methods reads its argument into a field. For example,
     * setMuteEnabled(true) leaves isMuted() false; only setMuted changes it.
     */
    public void onCountEvent(int count) {
    }

    public void onIndexEvent(int index) {
    }

    public void setTrackingEnabled(boolean b) {
    }

    public void onModeEvent(int mode) {
    }

    public void setAutoFocus(boolean b) {
    }

    public void onIntEvent(int rgb){
    }

    public void setMuteEnabled(boolean b) {
    }

    public void setLoopEnabled(boolean b) {
    }

    public void setShowGrid(boolean b) {
    }

    public void setFullScreen(boolean b) {
    }

    public void setRotateEnabled(boolean b) {
    }

    public void setLowPower(boolean b) {
    }

    public void setSoundEnabled(boolean b) {
    }

    public void setShowHud(boolean b) {
    }

    public void setCompact(boolean b) {
    }

    public void setDirty(boolean b) {
    }
}
