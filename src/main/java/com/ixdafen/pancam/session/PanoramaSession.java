/*
 * Wraps one ICatchPancamSession. preparePanoramaSession creates a fresh session and prepares it
 * over the given transport with a black background and the screen's pixel density, and
 * destroyPanoramaSession tears that session down. Both report success as a boolean and log it, and
 * a caught exception is printed and leaves the result false.
 */
package com.ixdafen.pancam.session;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ixdafen.camera.pancam.log.AppLog;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

/**
 * 全景流会话：准备、获取和销毁 ICatchPancamSession。
 */
public class PanoramaSession {
    private static final String TAG = "e";

    /**
     * Null until preparePanoramaSession runs, and each prepare call overwrites it with a new
     * session.
     */
    private ICatchPancamSession session;
    
    /**
     * 准备全景流会话，背景为黑色，使用屏幕像素密度。
     *
     * @param transport 输入 需要使用的传输通道；
     * @return true 成功；false 失败
     */    
    public boolean preparePanoramaSession(ICatchITransport transport) {

        this.session = ICatchPancamSession.createSession();

        boolean ret = false;

        // Resources.getSystem() supplies the system display metrics, so xdpi and ydpi are the
        // screen's physical densities, not tied to any activity.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        ICatchGLDisplayPPI displayPPI = new ICatchGLDisplayPPI(dm.xdpi,dm.ydpi);

        try {
            ret = session.prepareSession(transport, ICatchGLColor.BLACK, displayPPI);
        } catch (IchTransportException e) {
            e.printStackTrace();
        }

        AppLog.log(TAG,"ICatchPancamSession preparePanoramaSession ret="+ret);

        return ret;
    }

    /**
     * 获取 ICatchPancamSession
    @return session 当前会话。
     */
    public ICatchPancamSession getSession() {
        return this.session;
    }
    
    /**
     * 销毁全景流会话。
    @return true 成功；false 失败
     */

    public boolean destroyPanoramaSession() {

        boolean ret = false;

        // Without a created session nothing is destroyed and false is returned.
        if(session != null) {
            try {
                ret = session.destroySession();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }

            AppLog.log(TAG, "ICatchPancamSession destroyPanoramaSession ret=" + ret);
        }

        return ret;
    }
}
