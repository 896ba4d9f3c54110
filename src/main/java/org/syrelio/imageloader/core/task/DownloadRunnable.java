/*
 * Downloads one image, saves it to the request's save path, and posts the outcome through
 * HandlerUtil. run fetches the bitmap with a new NetworkLoader, writes it with FileUtil, then
 * wraps ON_COMPLETE or ON_FAILED in an OnLoadingListenerRunnable for the listener.
 */
package org.syrelio.imageloader.core.task;

import android.graphics.Bitmap;

import java.io.IOException;

import org.syrelio.imageloader.core.LoadingInfo;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.loader.NetworkLoader;
import org.syrelio.imageloader.core.model.UriInfo;
import org.syrelio.imageloader.util.FileUtil;
import org.syrelio.imageloader.util.HandlerUtil;

public final class DownloadRunnable implements Runnable {
	private UriInfo uriInfo;
	private LoadingInfo loadingInfo;
	public DownloadRunnable(LoadingInfo loadingInfo) {
		uriInfo = loadingInfo.uriInfo;
		this.loadingInfo = loadingInfo;
	}

	/**
	 * Returns null when the loader throws IOException, so run handles a network error the same way
	 * as a missing bitmap.
	 */
	private Bitmap downloadBitmap(LoadingInfo loadingInfo){
		NetworkLoader loader = new NetworkLoader();
		try {
			Bitmap bitmap = loader.loadImage(loadingInfo);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void run() {
			Bitmap bitmap = downloadBitmap(loadingInfo);
			if(bitmap != null){
				//1.保存到本地
				if(FileUtil.saveBitmapToFile(bitmap, uriInfo.getSavePath())){
					// Only a saved file counts as complete; a failed save reports the same failure
					// message as a failed download.
					HandlerUtil.post(new OnLoadingListenerRunnable(OnLoadingListener.Type.ON_COMPLETE,loadingInfo,bitmap));
				}else{
					HandlerUtil.post(new OnLoadingListenerRunnable(OnLoadingListener.Type.ON_FAILED,loadingInfo,"DownLoad image failed"));
				}
			}else{
				HandlerUtil.post(new OnLoadingListenerRunnable(OnLoadingListener.Type.ON_FAILED,loadingInfo,"DownLoad image failed"));
			}
	}
}
