/*
 * Carries one loading outcome back to the request's listener. Each constructor stores either a
 * bitmap or an error message, and run picks the matching callback from the event type.
 */
package org.syrelio.imageloader.core.task;

import android.graphics.Bitmap;

import org.syrelio.imageloader.core.LoadingInfo;
import org.syrelio.imageloader.core.listener.OnLoadingListener;

/**
 * 工作中线程调用主线程接口的任务类
 */
public final class OnLoadingListenerRunnable implements Runnable {
	private LoadingInfo loadingInfo;
	private OnLoadingListener listener;
	private org.syrelio.imageloader.core.listener.OnLoadingListener.Type type;
	private Bitmap bitmap;
	private String message;

	OnLoadingListenerRunnable(OnLoadingListener.Type type,LoadingInfo loadingInfo,Bitmap bitmap){
		this.loadingInfo = loadingInfo;
		// The listener is read from loadingInfo once, at construction, so a later change to
		// loadingInfo.listener does not reach this task.
		listener = loadingInfo.listener;
		this.bitmap = bitmap;
		this.type = type;
	}

	OnLoadingListenerRunnable(OnLoadingListener.Type type,LoadingInfo loadingInfo,String message){
		this.loadingInfo = loadingInfo;
		listener = loadingInfo.listener;
		this.message = message;
		this.type = type;
	}

	@Override
	public void run() {
		// bitmap is null for failure events and message is null for completion events; any other
		// event type makes run do nothing.
		if(type == OnLoadingListener.Type.ON_COMPLETE){
			listener.onLoadingComplete(loadingInfo.uriInfo, loadingInfo.imageView, bitmap);
		}else if(type == OnLoadingListener.Type.ON_STARTED){
			listener.onLoadingStarted(loadingInfo.uriInfo, loadingInfo.imageView);
		}else if(type == OnLoadingListener.Type.ON_FAILED){
			listener.onLoadingFailed(loadingInfo.uriInfo, loadingInfo.imageView, message);
		}
	}
}
