/*
 * Builds the camera property tasks and threads for one camera session, then exposes some of them
 * through getters. The constructor initialises the shared PropertyValueTable and then calls
 * initProperty. initProperty creates each object with the session and the control from
 * CameraControlHolder. Six of these objects are kept in fields, and the getters return those same
 * instances every time.
 */
package com.ixdafen.core.camera.task;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.rxdrone.icatch.data.entity.CameraTask;
import com.ixdafen.rxdrone.icatch.data.entity.CameraThread;

public class CameraTaskManager {
    /**
     * Assigned only in initProperty. photoTask takes PropertyValueTable.values20485 with id 20485,
     * while fileListTask takes id 55075 with no value list.
     */
    private CameraTask fileListTask,
            photoTask;
    /**
     * Built with ids 20483 and 54789; getThumbThread and getLabelSetting both return thumbThread.
     */
    private CameraThread videoThread, thumbThread;
    /**
     * These reuse the ids of photoTask (20485) and fileListTask (55075), but they are separate
     * CameraThread objects built without a value list.
     */
    private CameraThread whiteBalanceSetting, exposureSetting;
    private String tag = CameraTaskManager.class.getSimpleName();
    private CameraSession session;

    public CameraTaskManager(CameraSession session) {
        this.session = session;
        // Runs before initProperty, which reads this table's static value fields, such as
        // values20485, when building the tasks.
        com.ixdafen.core.camera.common.values.PropertyValueTable.getInstance().init();
        initProperty();
    }

    private void initProperty() {
        AppLog.info(tag, "Start initProperty");

        // getControl is called again for each object, so each one gets whatever the holder returns
        // at that moment.
        photoTask = new CameraTask(session, com.ixdafen.core.camera.common.values.PropertyValueTable.values20485, 20485, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, com.ixdafen.core.camera.common.values.PropertyValueTable.values20504, 20504, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, com.ixdafen.core.camera.common.values.PropertyValueTable.values54791, 54791, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, com.ixdafen.core.camera.common.values.PropertyValueTable.values54805, 54805, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, com.ixdafen.core.camera.common.values.PropertyValueTable.values54804, 54804, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, com.ixdafen.core.camera.common.values.PropertyValueTable.values54790, 54790, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, 20498, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());

        thumbThread = new CameraThread(session, 54789, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        videoThread = new CameraThread(session, 20483, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());

        new com.ixdafen.rxdrone.icatch.data.type.CameraModeType(session);
        new com.ixdafen.rxdrone.icatch.data.type.CameraModeType(session);
        new com.ixdafen.rxdrone.icatch.data.type.CameraViewType(session);
        new CameraTask(session, com.ixdafen.core.camera.common.values.PropertyValueTable.values60928, 60928, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());

        fileListTask = new CameraTask(session, 55075, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        // The live screen's setting bars read back the values these two tasks set.
        whiteBalanceSetting = new CameraThread(session, 20485, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        exposureSetting = new CameraThread(session, 55075, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());

        new CameraTask(session, 55077, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());

        new CameraTask(session, 55072, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, 55073, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());
        new CameraTask(session, 55078, com.ixdafen.core.camera.common.control.CameraControlHolder.getInstance().getControl());

        // Logged only if every constructor above returns; an exception there leaves later fields
        // null and escapes the CameraTaskManager constructor.
        AppLog.info(tag, "End initProperty");
    }

    /**
     * Each getter returns the instance made during construction, never a new one, so all callers
     * share it.
     */
    public CameraTask getFileListTask() {
        return fileListTask;
    }

    public CameraThread getVideoThread() {
        return videoThread;
    }

    public CameraThread getThumbThread() {
        return thumbThread;
    }

    public CameraTask getPhotoTask() {
        return photoTask;
    }

    /** The white balance (20485) that getPhotoTask sets, with the values the camera offers. */
    public CameraThread getLevelSetting() {
        // The returned CameraThread is a different object from the CameraTask that getPhotoTask
        // returns.
        return whiteBalanceSetting;
    }

    /** The exposure value (55075) that getFileListTask sets, with the values the camera offers. */
    public CameraThread getListSetting() {
        // The returned CameraThread is a different object from the CameraTask that getFileListTask
        // returns.
        return exposureSetting;
    }

    /** Same as getThumbThread: the record quality. */
    public CameraThread getLabelSetting() {
        // Returns the same object as getThumbThread, so a change made through either getter is
        // seen through both.
        return thumbThread;
    }
}
