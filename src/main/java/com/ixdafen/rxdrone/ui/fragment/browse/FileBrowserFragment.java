/*
 * Lists photos, videos or device-card files as sections grouped by day, and lets the user open,
 * select, delete, share or format them and lay a song under a video. loadFileListTask runs on
 * TaskEngine, fills and sorts fileInfoList newest first, then posts loadMoreData, which rebuilds
 * the adapter's DateBean groups from the first loadedCount-plus-a-page files. fileInfoList,
 * selectedList and loadedCount are shared between the main thread and worker threads, with work
 * handed back through handler. onCreate must read the arguments (and set up the camera for a
 * pancam card) before onActivityCreated submits the loader. Edit mode drives views owned by the
 * parent ContainerFragment.
 */
package com.ixdafen.rxdrone.ui.fragment.browse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.lib.pancam.manager.CameraManager;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.lib.pancam.playback.MediaHandle;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DateBean;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.icatch.data.entity.PageResult;
import com.ixdafen.rxdrone.icatch.data.type.FileType;
import com.ixdafen.rxdrone.icatch.utils.ThumbnailUtils;
import com.ixdafen.rxdrone.task.TaskEngine;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.adapter.DateSectionAdapter;
import com.ixdafen.rxdrone.ui.adapter.ItemActionListener;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.DownloadDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.refreshView.OnLoadListener;
import com.ixdafen.rxdrone.ui.widget.refreshView.PullRefreshLayout;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.MediaUtils;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.VideoThumbnailManager;
import com.ixdafen.rxdrone.util.media.TimeFormatter;
import com.ixdafen.rxdrone.util.cache.FileListCache;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.ixdafen.thumb.queue.ThumbListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also receives device events through onCommand while started, and the music export's result
 * through onSuccess2 and onError2.
 */
public class FileBrowserFragment extends BaseFragment implements CommandListener<CmdInfo>, VideoExporter.ExportListener {

    /**
     * Output day key (yyyy-MM-dd) used to group files; built once in onActivityCreated, so
     * getDateKey needs that step to have run.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parses each file's createTime; a stamp that does not parse in this form leaves the file out
     * of every day group.
     */
    private SimpleDateFormat timeFormat;
    private DateSectionAdapter adapter;
    private NotifyDialog dialog;
    /**
     * A copy-on-write list because a deletion worker thread reads and clears it while the main
     * thread edits it, and because loops over it may remove entries as they go.
     */
    private final CopyOnWriteArrayList<FileInfo> selectedList = new CopyOnWriteArrayList<>();
    /**
     * True only after selectAll; cancelSelectAll and a single deselect reset it.
     */
    private boolean isAllSelected;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    /**
     * Null when the fragment has no parent; every edit-mode view change is then skipped.
     */
    private ContainerFragment containerFragment;
    /**
     * The whole sorted listing; the adapter shows only a prefix of it, grouped by day.
     */
    private List<FileInfo> fileInfoList;

    /**
     * 1 loads photos, 2 (the default when no arguments are given) videos, 3 the card's files; any
     * other value lists targetDir under the camera path.
     */
    private int fileType = 2;
    /**
     * Only read by the loader branch for fileType values other than 1, 2 and 3.
     */
    private String targetDir = "Download";
    /**
     * How many files of fileInfoList the adapter shows; the next pull-up asks for a page past
     * this.
     */
    private int loadedCount;
    /**
     * Video picked through the music button; read later by the export and by onSuccess2 for the
     * duration.
     */
    private String musicVideoPath;

    // for pancam
    private CameraDevice cameraDevice;
    /**
     * Set by init only when the connection is open; getFileList and the pancam delete both need
     * it.
     */
    private MediaHandle mediaHandle;
    /**
     * Page number for the camera's paged listing, starting at 1 and replaced by the page the
     * camera returns.
     */
    private int pageIndex = 1;
    private int totalCount;
    private boolean isConnected;
    private CameraSession cameraSession;
    private FileHelper fileHelper;
    /**
     * Collects, during one deleteSelected call, the URIs for which deleteFile got status -2;
     * cleared at the start of each call.
     */
    private List<Uri> uriList = new ArrayList<>();
    private boolean isPlaying = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; worker threads use it to run
     * list and view changes there.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Messages still queued after the fragment left its activity are dropped.
            if (getActivity() == null) {
                return false;
            }

            int what = msg.what;
            // 33 ends the pull-up loading indicator, sent 2000 ms after each pull.
            if (what == 33) {
                refreshLayout.finishLoading();
            } else if (what == 34) {
                dismissDialog();
            } else if (what == 35) {
                // 35 carries in arg1 the selection size left after each pancam deletion, updating
                // the title and repainting.
                int count = msg.arg1;
                updateSelectedCount(count);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    /**
     * 加载文件列表并按创建时间倒序排列
     */
    private final Runnable loadFileListTask = new Runnable() {
        // One run at a time: the view's start and the card's status each submit it, and two
        // runs at once sorted the same list (ConcurrentModificationException).
        @Override
        public synchronized void run() {
            // srcPath is used only by the last branch; the others choose their own sources.
            final String srcPath = StoragePaths.cameraPath;
            Logger.info(className, "srcPath= " + srcPath);
            if (2 == fileType) {
                // Photos and videos come from LanguageUtil for types 1 and 2; for type 3 the
                // source depends on the camera kind.
                fileInfoList = LanguageUtil.loadVideoList(getContext());
            } else if (1 == fileType) {
                fileInfoList = LanguageUtil.loadPhotoList(getContext());
            } else if (3 == fileType) { //查找设备的文件
                if (application.isPancam) {
                    cameraDevice = ConnectionManager.getInstance().getConnection();
                    // Without an open connection fileInfoList keeps whatever it held before this
                    // run.
                    if (cameraDevice != null && cameraDevice.isOpen()) {
                        cameraDevice.release(true); //假如已经连接上
                        fileInfoList = getFileList(); //获取相机的列表文件
                    }
                } else {
                    // A copy of the cache is listed, so the sort below does not reorder the cached
                    // list; with no ready media the list is empty and the view shows its empty
                    // state.
                    fileInfoList = application.isMediaReady() ? new ArrayList<>(FileListCache.getInstance().getFiles()) : new ArrayList<>();
                    // The videos' covers come from the device's thumbnail socket (coverListener).
                    List<FileInfo> videos = new ArrayList<>();
                    for (FileInfo info : fileInfoList) {
                        if (info.isVideo()) videos.add(info);
                    }
                    // Only videos get covers queued; photos are left to the list's own thumbnail
                    // loading.
                    VideoThumbnailManager.getInstance().queueCoverThumbs(videos, coverListener);
                }
            } else {
                fileInfoList = LanguageUtil.loadFileList(srcPath, targetDir);
            }

            // A null result leaves the view untouched apart from a log line.
            if (fileInfoList != null) {
                // Compares the createTime strings in reverse, newest first; for fixed-width
                // yyyyMMddHHmmss stamps string order matches time order.
                Collections.sort(fileInfoList, new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo o1, FileInfo o2) {
                        return o2.getCreateTime().compareTo(o1.getCreateTime());
                    }
                });

                Logger.info(className, "fileInfoList result size= " + fileInfoList.size());
                // Pancam thumbnails that are not yet on disk are fetched one thread per file.
                if (application.isPancam) {
                    for (FileInfo fileInfo : fileInfoList) {
                        final ICatchFile file = fileInfo.sdkFile;
                        if (file == null) {
                            continue;
                        }
                        final String savePath = LanguageUtil.getThumbPath(fileInfo.getName());
                        File saveFile = new File(savePath);
                        // Files whose names contain IMG or VID, or whose thumbnail file already
                        // exists, are skipped.
                        if (!saveFile.exists() && !file.getFileName().contains("IMG") && !file.getFileName().contains("VID")) {
                            // Each finished thumbnail saves at quality 90, frees the bitmap and
                            // posts a rebuild, so the row picks up the new image.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = ThumbnailUtils.getThumbnail(file);
                                    LanguageUtil.saveBitmap(bitmap, savePath, 90);
                                    if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMoreData(0);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }
                // Posted so the adapter is filled on the handler's thread; loadMoreData(0)
                // rebuilds from the first file, showing up to 18.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData(0);
                    }
                });
            } else {
                Logger.debug(className, "allDataList is null");
            }
        }
    };

    /**
     * Keeps a device video's cover at its thumbnail path, where the list looks for it, as the
     * camera's thumbnails are kept, and shows the list again.
     */
    private final ThumbListener<FileInfo> coverListener = new ThumbListener<FileInfo>() {
        // Start and error carry no work; only finished covers change the list.
        @Override
        public void onStart() {
        }

        @Override
        public void onData(FileInfo info, byte[] jpeg) {
            // Decodes the JPEG bytes, saves them at quality 90 at the thumbnail path, and rebuilds
            // the list from the first page so the new cover shows.
            LanguageUtil.saveBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), LanguageUtil.getThumbPath(info.getName()), 90);
            loadMoreData(0);
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * 列表条目的点击事件
     */
    private final ItemActionListener<FileInfo> itemClickListener = new ItemActionListener<FileInfo>() {
        @Override
        public void onItemLongClicked(View itemView, FileInfo fileInfo, int position) {
            // In edit mode a long press changes selection; the selected flag is read as it stands
            // and not flipped here.
            if (adapter.isSelectable()) {
                onItemSelectChanged(fileInfo);
            } else {
                // A file no longer in fileInfoList is only logged.
                int currentPos = fileInfoList.indexOf(fileInfo);

                if (currentPos >= 0) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Bundle bundle = new Bundle();
                    // Local videos open the player (tag 8) with one path string.
                    if (fileType == 2) {
                        intent.putExtra("key_fragment_tag", 8);
                        bundle.putString("path_list", fileInfo.getPath());
                    } else if (fileType == 3) {
                        // A card video plays its muxed copy or offers a download, and never
                        // reaches the startActivity below.
                        if (fileInfo.isVideo()) {
                            LogHelper.showToastInDefaultStyle(fileInfo.getName());
                            playOrDownload(fileInfo);
                            if (isPlaying) {
                                isPlaying = false;
                            }
                            return;
                        }
                        // For source 2 the viewer opens a local copy named JPG_ plus the photo
                        // name under the camera path; without it the download dialog opens
                        // instead.
                        if (fileInfo.getSource() == 2) {
                            String photoName = "JPG_" + LanguageUtil.getPhotoName(fileInfo);
                            String photoPath = StoragePaths.cameraPath + File.separator + photoName;
                            File photo = new File(photoPath);
                            Logger.info(className, "文件路径" + photoPath);
                            if (!photo.exists()) {
                                showDownloadDialog(fileInfo);
                                return;
                            }
                            List<FileInfo> pathList = new ArrayList<>();
                            pathList.add(fileInfo);
                            intent.putExtra("key_fragment_tag", 7);
                            // The viewer gets a one-item list at position 0, not the whole
                            // listing.
                            bundle.putParcelableArrayList("path_list", (ArrayList<? extends Parcelable>) pathList);
                            bundle.putInt("position", 0);
                        } else {
                            intent.putExtra("key_fragment_tag", 7);
                            // Passing the whole list needs fileInfoList to be an ArrayList at
                            // runtime, as the cast requires; position is the file's index in it.
                            bundle.putParcelableArrayList("path_list", (ArrayList<? extends Parcelable>) fileInfoList);
                            bundle.putInt("position", currentPos);
                        }
                    } else {
                        intent.putExtra("key_fragment_tag", 7);
                        bundle.putParcelableArrayList("path_list", (ArrayList<? extends Parcelable>) fileInfoList);
                        bundle.putInt("position", currentPos);
                    }
                    intent.putExtra("key_data", bundle);
                    startActivity(intent);
                } else {
                    Logger.debug(tag, "currentPos=" + currentPos + ", not exist:" + fileInfo.getPath());
                }
            }
        }

        @Override
        public void onItemClicked(View itemView, FileInfo fileInfo, int i) {
            // A video's music button: pick a song to lay under it (onActivityResult, 10086).
            if (itemView.getId() == R.id.item_media_music_add && !adapter.isSelectable()) {
                // The path is kept in a field because the song comes back later through
                // onActivityResult.
                musicVideoPath = fileInfo.getPath();
                MusicLibraryActivity.startForResult(FileBrowserFragment.this, 10086);
            }
        }
    };

    /**
     * 下拉加载文件
     */
    private final OnLoadListener pullRefreshListener = new OnLoadListener() {
        @Override
        public void onLoad() {
            Logger.info(tag, "onPullUpRefresh");
            // Asks for one page past what is shown; with no list yet it starts from the first
            // file.
            if (fileInfoList != null) {
                loadMoreData(loadedCount);
            } else {
                loadMoreData(0);
            }
            // Removing the pending 33 first restarts the 2000 ms timer on each pull instead of
            // stacking several.
            handler.removeMessages(33);
            handler.sendEmptyMessageDelayed(33, 2000);
        }
    };

    public void onEditClick() {
        // An empty list only shows a tip, except for the card listing (type 3), which still
        // toggles edit mode.
        if (fileInfoList == null || fileInfoList.size() <= 0) {
            LogHelper.showToastInDefaultStyle(getString(R.string.no_data_tip));
            if (3 != fileType) {
                return;
            }
        }
        if (adapter.isSelectable()) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    public void deleteSelected() {
        // Nothing is deleted without a selection; the spinner opened here is closed by the delete
        // path that runs.
        if (selectedList.size() > 0) {
            showLoadingDialog(R.string.loading);
            // Reset so URIs from an earlier delete are not requested again.
            uriList.clear();
            if (fileType == 3) { //如果是类型是扫描的自身文件
                if (application.isPancam) { //假如是pancam相机
                    deleteSelectedPancamFiles();
                } else {
                    deleteSelectedDeviceFiles();
                }
            } else {
                // Iterates a snapshot of the copy-on-write list, so deleteFile can remove each
                // entry from selectedList inside the loop.
                for (FileInfo fileInfo : selectedList) {
                    deleteFile(fileInfo);
                }
                //批量删除
                if (uriList.size() > 1) {
                    // URIs that deleteFile could not remove directly (status -2) go to
                    // FileIoUtils.requestDeleteMedia as one batch.
                    FileIoUtils.requestDeleteMedia(getActivity(), uriList);
                } else if (uriList.size() == 1) {
                    uriList.add(uriList.get(0));
                    FileIoUtils.requestDeleteMedia(getActivity(), uriList);
                }
            }
        } else {
            LogHelper.showToastInDefaultStyle(getString(R.string.selected_file_empty_tip));
        }
    }

    public void onBackPressedInternal() {
        // In edit mode this toggles between select-all and none; outside it, it passes back to the
        // activity.
        if (adapter.isSelectable()) {
            if (isAllSelected) {
                cancelSelectAll();
            } else {
                selectAll();
            }
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    public void cancelEdit() {
        if (adapter.isSelectable()) {
            exitEditMode();
        }
    }

    public void onShareClick() {
        // While the device client is connected, the user is asked to disconnect first; otherwise
        // sharing happens at once.
        if (DeviceClientHolder.getClient().isConnected()) {
            showShareDialog();
        } else {
            shareSelectedFile();
        }
    }

    private void showShareDialog() {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.sharing_needs_disconnect);
        builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the client and the application's connection before sharing.
                DeviceClientHolder.getClient().close();
                application.disconnect();
                // Sharing runs 500 ms later on the handler instead of right after the disconnect
                // calls.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareSelectedFile();
                    }
                }, 500);
            }
        });

        BaseDialogFragment dialog = builder.build();
        // A dialog is shown only while the fragment is attached to an activity.
        if (!dialog.isShowing() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Share_Tips");
        }
    }

    private void showLoadingDialog(int resId) {
        // Only one loading dialog at a time; a second request while one shows is ignored.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(resId);
        builder.setShowSpinner(true);
        builder.setCancelable2(true);

        // Kept in the field so dismissDialog, messages and command callbacks can close it.
        dialog = builder.build();
        if (dialog != null && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "LoadingDialog");
        }
    }

    public void onFormatClick() {
        // Device card: format only when media is ready. Pancam: format only with an open camera
        // whose SD card is present. Otherwise nothing happens.
        if (DeviceClientHolder.getClient().isConnected()) {
            if (application.isMediaReady()) {
                showFormatDialog();
            } else {
                LogHelper.showToastInDefaultStyle(getString(R.string.dialog_card_removed));
            }
        } else if (application.isPancam) {
            // fileHelper is set only here, and the pancam branch of showFormatDialog uses it, so
            // this path must run before that dialog is confirmed.
            cameraDevice = ConnectionManager.getInstance().getConnection();
            if (cameraDevice != null && cameraDevice.isOpen()) {
                cameraDevice.open();
                cameraSession = cameraDevice.getSession();
                fileHelper = cameraDevice.getFileHelper();
                if (cameraSession.isSdCardPresent()) { //如果pancam的sd已经加载上
                    showFormatDialog();
                } else {
                    LogHelper.showToastInDefaultStyle(getString(R.string.dialog_card_removed));
                }
            }
        }
    }

    private void showFormatDialog() {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.format_sdcard);
        builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.isPancam) {
                    // Pancam format returns at once; on success all day groups are cleared from
                    // the adapter, while fileInfoList keeps its entries.
                    if (fileHelper.formatCard()) {
                        adapter.clearDates();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Only a failure code is handled here; success returns through the FORMAT
                    // command in onCommand, which leaves the screen.
                    DeviceClientHolder.getClient().tryToFormatTFCard(new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            // Any code other than 1 is shown as a format failure.
                            if (code != 1) {
                                LogHelper.showToastInDefaultStyle(getString(R.string.format_failed));
                            }
                        }
                    });
                }
            }
        });

        BaseDialogFragment dialog = builder.build();
        if (!dialog.isShowing() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Format_Tips");
        }
    }

    /**
     * 共享文件
     */
    private void shareSelectedFile() {
        if (selectedList != null) {
            // Exactly one file can be shared; more shows a tip, none shows the empty-selection
            // tip.
            int size = selectedList.size();
            if (size > 0) {
                if (size == 1) {
                    FileInfo fileInfo = selectedList.get(0);
                    Logger.info(className, "share===" + fileInfo);
                    // MIME type follows the file's video flag.
                    FileIoUtils.shareFile(new File(fileInfo.getPath()), fileInfo.isVideo() ? "video/*" : "image/*", getContext());
                } else {
                    LogHelper.showToastInDefaultStyle(getString(R.string.only_support_one_sharing));
                }
            } else {
                LogHelper.showToastInDefaultStyle(getString(R.string.selected_file_empty_tip));
            }
        }
    }

    private void dismissDialog() {
        // Clears the field even if the dialog was already gone, so the next showLoadingDialog
        // builds a new one.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once per instance; both are needed by getDateKey for grouping.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        }
        // Needs the views found in onCreateView; the adapter must exist before the loader posts
        // loadMoreData.
        adapter = new DateSectionAdapter(application);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(application));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(pullRefreshListener);

        // Submitted after the adapter is set up, since the loader's posted rebuild writes into it.
        TaskEngine.INSTANCE.submit(loadFileListTask); //提交
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         *  根据请求码判断，如果有数据则导出，返回
         */
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            // Only result 10086, the request made by the music button, with a Song extra under
            // data, starts an export.
            if (data != null && data.getParcelableExtra("data") != null) {
                Song audio = data.getParcelableExtra("data"); //获取数据传递过来的音频文件的相关信息，组成类，然后进行数据的传递
                exportWithSong(audio);
            }
        }
    }

    private void exportWithSong(Song audio) {
        showLoadingDialog(R.string.wait_a_moment);
        // Output goes to the camera path as REC_ plus the current millisecond time, so each export
        // gets its own name.
        String savePath = StoragePaths.cameraPath + "/REC_" + System.currentTimeMillis() + ".mp4";
        // This fragment is the listener; the result arrives in onSuccess2 or onError2, which close
        // the spinner opened above.
        VideoExporter videoExporter = VideoExporter.getInstance(getActivity().getApplicationContext(), this);
        videoExporter.export(audio, musicVideoPath, savePath, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments written by newInstance; without arguments the field defaults stay.
            fileType = bundle.getInt("file_type");
            targetDir = bundle.getString("target_dir");
            Logger.info(className, "fileType=" + fileType + ", targetDir=" + targetDir);
        }

        // The camera is set up this early only for the pancam card listing, so mediaHandle exists
        // before the loader runs.
        if (fileType == 3 && application.isPancam) {
            init();
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_photo_thumb, container, false);
        // Fields the adapter setup and empty-state handling use later; onActivityCreated depends
        // on them.
        recyclerView = view.findViewById(R.id.dev_photo_view);
        refreshLayout = view.findViewById(R.id.refresh_photo_layout);
        emptyView = view.findViewById(R.id.view_empty);
        if (getParentFragment() != null) {
            // A parent fragment must be a ContainerFragment, or this cast throws.
            containerFragment = (ContainerFragment) getParentFragment();
        }
        return view;
    }

    @Override
    public void onDetach() {
        if (handler != null) {
            // Drops queued messages and posted runnables so worker results do not touch views
            // after detach, then releases the camera connection.
            handler.removeCallbacksAndMessages(null);
        }
        if (cameraDevice != null) cameraDevice.release(true);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Commands arrive only between onStart and onStop.
        CommandDispatcher.getInstance().register(this);
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart.
        CommandDispatcher.getInstance().unregister(this);
    }

    /**
     * 取消所有的选择
     */
    private void cancelSelectAll() {
        isAllSelected = false;
        // With nothing selected it returns here, after resetting the flag but before the title and
        // select-all text are updated.
        if (selectedList.size() <= 0) {
            Logger.warning(tag, "No select !");
            return;
        }
        selectedList.clear();
        // Files in the adapter's day groups and every file in fileInfoList, where selectAll sets
        // the flag, are cleared here.
        for (DateBean dateBean : adapter.getDates()) {
            for (FileInfo fileInfo : dateBean.files) {
                fileInfo.setSelected(false);
            }
        }
        if (fileInfoList != null) {
            for (FileInfo fileInfo : fileInfoList) {
                fileInfo.setSelected(false);
            }
        }
        // Title, select-all text and rows are refreshed after flags are cleared.
        updateSelectAllText(isAllSelected);
        if (selectedList != null) {
            updateSelectedCount(selectedList.size());
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // Selection count starts at 0; the parent's bottom bar and indicator hide and its title,
        // exit button, select-all button and edit bar appear.
        adapter.setSelectable(true);
        updateSelectedCount(0);
        if (containerFragment != null) {//编辑模式的时候
            // All view changes require the parent container.
            containerFragment.bottomBar.setVisibility(View.GONE);
            containerFragment.indicatorView.setVisibility(View.GONE);
            containerFragment.titleView.setVisibility(View.VISIBLE);
            containerFragment.editButton.setText(getString(R.string.dialog_exit));
            containerFragment.editButton.setBackground(null);
            containerFragment.navigationView.setVisibility(View.VISIBLE);
            containerFragment.navigationView.setText(getString(R.string.all_select));
            containerFragment.navigationView.setBackground(null);
            containerFragment.editModeBar.setAnimation(AnimationUtils.loadAnimation(application, R.anim.slide_in_bottom));
            containerFragment.editModeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // Selection is cleared before selectable mode ends, so no row stays marked after edit
        // mode.
        cancelSelectAll();
        adapter.setSelectable(false);
        if (containerFragment != null) { //退出编辑模式
            containerFragment.bottomBar.setVisibility(View.VISIBLE);
            containerFragment.indicatorView.setVisibility(View.VISIBLE);
            containerFragment.titleView.setVisibility(View.GONE);
            containerFragment.titleView.setText(getString(R.string.dev_gallery));
            containerFragment.editButton.setText("");
            containerFragment.editButton.setBackgroundResource(R.mipmap.ic_edit_white);
            containerFragment.navigationView.setText("");
            containerFragment.navigationView.setBackgroundResource(R.drawable.ic_return_press);
            containerFragment.editModeBar.setAnimation(AnimationUtils.loadAnimation(application, R.anim.slide_out_bottom));
            containerFragment.editModeBar.setVisibility(View.GONE);
        }
    }

    private void init() {
        // The camera manager is initialised before the connection is read.
        CameraManager.getInstance().init();
        cameraDevice = ConnectionManager.getInstance().getConnection();
        if (cameraDevice != null && cameraDevice.isOpen()) {
            mediaHandle = cameraDevice.getMediaHandle();
        }
    }


    /**
     * 将当前的list的所有文件添加到选中列表中
     */
    private void selectAll() {
        isAllSelected = true;
        // Rebuilds the selection from the whole list, including files not yet shown.
        if (selectedList.size() > 0) {
            selectedList.clear();
        }
        // With an empty list only the flag changes; the text and count are left as they were.
        if (fileInfoList != null && fileInfoList.size() > 0) {
            selectedList.addAll(fileInfoList);
            for (FileInfo fileInfo : fileInfoList) {
                fileInfo.setSelected(true);
            }
            updateSelectAllText(isAllSelected);
            updateSelectedCount(selectedList.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param size 设置当前选择的个数
     */
    private void updateSelectedCount(int size) {
        if (containerFragment != null) {
            // Title reads the selected-count label, a colon and the number.
            String text = getString(R.string.selected_num) + ": " + size;
            containerFragment.titleView.setText(text);
        }
    }

    /**
     * 设置全选或者全不选文字变化
     *
     * @param isAllSelected 是否是所有都被选中
     */
    private void updateSelectAllText(boolean isAllSelected) {
        if (containerFragment == null) {
            return;
        }
        if (isAllSelected) {
            // Shows cancel-all while everything is selected, select-all otherwise.
            containerFragment.navigationView.setText(getString(R.string.cancel_all_select));
        } else {
            containerFragment.navigationView.setText(getString(R.string.all_select));
        }
    }

    /**
     * 下载文件
     */
    private void showDownloadDialog(FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }

        // Needs an attached activity for its fragment manager.
        DownloadDialog.newInstance(fileInfo, false).show(getActivity().getSupportFragmentManager(), "DownloadDialog");
    }

    /**
     * @param fileInfo muxer 的文件夹里面播放合成文件，假如没有就下载文件
     */
    private void playOrDownload(FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        String path = fileInfo.getPath();
        // With no path there is nothing to look up locally, so the video download dialog opens.
        if (path == null || path.isEmpty()) {
            DownloadDialog.newVideoInstance(fileInfo).show(getActivity().getSupportFragmentManager(), "DownloadDialog");
            return;
        }
        // The muxed copy is looked up by a name derived from the path, under the camera path.
        String name = LanguageUtil.getMuxedName(path);
        String contentPath = StoragePaths.cameraPath + File.separator + name;
        File muxerFile = new File(contentPath);
        Logger.info(className, "Muxer  " + contentPath);
        if (muxerFile.exists()) {
            Logger.info(className, "initMediaMuxer 文件存在");
            String muxerPath = muxerFile.getAbsolutePath();
            // An existing copy that is not playable does nothing further.
            if (LanguageUtil.isPlayable(muxerPath)) {
                Logger.info(className, "play video url: " + muxerPath);
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("key_fragment_tag", 8);
                Bundle bundle = new Bundle();
                bundle.putString("path_list", muxerPath);
                intent.putExtra("key_data", bundle);
                startActivity(intent);
            }
        } else {
            // Without a muxed copy the video is offered for download.
            DownloadDialog.newVideoInstance(fileInfo).show(getActivity().getSupportFragmentManager(), "DownloadDialog");
        }
    }

    /**
     * @param fileType    文件类型
     * @param downloadDir 下载目录
     */
    public static FileBrowserFragment newInstance(int fileType, String downloadDir) { //将不同的类型传入
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        // Keys read back in onCreate.
        args.putInt("file_type", fileType);
        args.putString("target_dir", downloadDir);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A deleted file that was loaded also leaves the loaded count, so the next page starts at the
     * first file not shown. Call before the file leaves fileInfoList.
     */
    private void dropFromLoadedCount(FileInfo fileInfo) {
        // With 18 shown, deleting the file at index 5 gives 17; deleting one at index 30, not yet
        // shown, keeps 18. indexOf finds only the first equal entry.
        int at = fileInfoList == null ? -1 : fileInfoList.indexOf(fileInfo);
        if (at >= 0 && at < loadedCount) loadedCount--;
    }

    private void loadMoreData(int num) {
        if (fileInfoList == null) {
            Logger.debug(className, "loadMoreData: fileInfoList is null");
            return;
        }
        // Always rebuilds from file 0 up to num plus a page of 18. With 50 files: num 0 shows 18,
        // num 18 shows 36, num 36 shows all 50, num 50 gives gap 0 and a no-more-data tip.
        final int total = fileInfoList.size();
        int gap = total - num;
        if (gap > 0) {
            List<FileInfo> list;
            if (gap > 18) {
                // subList is a view of fileInfoList, used only within this call.
                list = fileInfoList.subList(0, (num + 18));
            } else {
                list = fileInfoList.subList(0, (num + gap));
            }
            List<DateBean> data = new ArrayList<>();
            // A fresh DateBean with only the day key is used for indexOf, so files of the same day
            // join one group; files without a key are skipped.
            for (FileInfo fileInfo : list) {
                DateBean dateBean = new DateBean();
                String date = getDateKey(fileInfo);
                if (TextUtils.isEmpty(date)) {
                    continue;
                }
                dateBean.setDate(date);
                int pos = data.indexOf(dateBean);
                if (pos >= 0) {
                    data.get(pos).files.add(fileInfo);
                } else {
                    dateBean.files.add(fileInfo);
                    data.add(dateBean);
                }
            }
            // Day keys compared as strings, newest day first; yyyy-MM-dd order matches date order.
            Collections.sort(data, new Comparator<DateBean>() {
                @Override
                public int compare(DateBean o1, DateBean o2) {
                    return o2.date.compareTo(o1.date);
                }
            });
            // Counts every file in the page, even ones skipped for lacking a day key.
            loadedCount = list.size();
            // The adapter's groups are replaced, not appended to.
            adapter.clearDates();
            adapter.addDates(data);
            adapter.notifyDataSetChanged();
        } else if (gap == 0) {
            // An empty list shows the empty view; nothing here hides it again.
            if (total == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                LogHelper.showToastInDefaultStyle(getString(R.string.no_more_data));
            }
        }
    }

    private String getDateKey(FileInfo info) {
        Date date = null;
        try {
            // A stamp in yyyyMMddHHmmss form becomes its yyyy-MM-dd day; a parse failure is
            // printed and null returned.
            date = timeFormat.parse(info.getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null tells callers to skip the file.
        return date == null ? null : dateFormat.format(date);
    }

    /**
     * 当文件的选中状态改变
     */
    private void onItemSelectChanged(FileInfo fileInfo) {
        // Adds a selected file once; when that makes the selection as large as the list, selectAll
        // takes over.
        if (fileInfo.isSelected()) {
            if (!selectedList.contains(fileInfo)) {
                selectedList.add(fileInfo);
            }
            if (!isAllSelected) {
                // Size equality against fileInfoList, so duplicates or stale entries would change
                // when this fires.
                if (selectedList.size() == fileInfoList.size()) {
                    selectAll();
                }
            }
        } else {
            // Deselecting one file while all were selected calls cancelSelectAll, which clears
            // every selection, not just this one.
            selectedList.remove(fileInfo);
            if (isAllSelected) {
                cancelSelectAll();
            }
        }

        updateSelectedCount(selectedList.size());
    }

    /**
     * Called from the loader thread; synchronized keeps pageIndex and totalCount consistent across
     * calls. With fileType 3, as in loadFileListTask, neither branch matches and the card's photos
     * and videos are listed.
     */
    public synchronized List<FileInfo> getFileList() {
        isConnected = CameraManager.getInstance().isConnected();

        FileType category = FileType.FILE_ALL;
        // Type 2 asks the camera for videos, 1 for photos, any other value for all files.
        if (fileType == 2) {
            category = FileType.FILE_VIDEO;
        } else if (fileType == 1) {
            category = FileType.FILE_PHOTO;
        }
        List<FileInfo> lists;

        // When connected, the total count is read and one page fetched from pageIndex; otherwise
        // the camera manager's list call is used.
        if (isConnected) {
            totalCount = CameraManager.getInstance().getTotalCount(mediaHandle, category);
            PageResult pageCtl = CameraManager.getInstance().getPage(mediaHandle, category, totalCount, pageIndex);
            // The page the camera reports replaces pageIndex for the next call.
            pageIndex = pageCtl.getPageIndex();
            pageCtl.release();
            lists = pageCtl.getFiles();
        } else { //没有连接上
            // Offline listing ignores paging and leaves pageIndex and totalCount as they were.
            lists = CameraManager.getInstance().getFileList(mediaHandle, category);
        }
        return lists;
    }

    @Override
    public void onCommand(CmdInfo cmd) {
        // Only the card listing (type 3) reacts to device commands.
        if (3 != fileType) return;
        String command = cmd.getTopic();
        // A reported error only closes the spinner for photo and delete commands; every error
        // returns here.
        if (cmd.getErrorType() != 0) {
            Logger.debug(tag, "onCommand:" + cmd);
            if ("PHOTO_CTRL".equals(command)
                    || "FILES_DELETE".equals(command)) {
                dismissDialog();
            }
            return;
        }

        switch (command) {
            // A successful format leaves this screen.
            case "FORMAT":
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;

            case "SD_STATUS":
                // online 0 clears the list, shows the empty view and leaves the screen, while the
                // adapter's groups are not cleared here; any other value hides the empty view and
                // reloads.
                if ("0".equals(cmd.getParams().get("online"))) { //拔出了sd卡
                    dismissDialog();
                    if (fileInfoList != null) { // 清空文件
                        fileInfoList.clear();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (getActivity() != null && 3 == fileType) {
                        getActivity().onBackPressed();
                        return;
                    }
                } else { // 插入sd卡
                    // INVISIBLE keeps the empty view's layout space.
                    emptyView.setVisibility(View.INVISIBLE);
                    TaskEngine.INSTANCE.submit(loadFileListTask);
                }
                break;

            case "FILES_DELETE":
                // Each reported path is removed from the list; the spinner from
                // deleteSelectedDeviceFiles stays until the selection empties here or a failure
                // closes it.
                String path = (String) cmd.getParams().get("path");
                if (!TextUtils.isEmpty(path)) {
                    removeFileByPath(path);
                } else {
                    Logger.debug(tag, "FILES DELETE: path is null");
                }
                break;

            default:
                break;
        }
    }

    private void removeFileByPath(String path) {
        if (fileInfoList != null) {
            FileInfo deleteInfo = null;
            // Matches the first file with the same path; no match does nothing.
            for (FileInfo info : fileInfoList) {
                if (info.getPath().equals(path)) {
                    deleteInfo = info;
                    break;
                }
            }
            if (deleteInfo == null) {
                return;
            }
            List<DateBean> dateBeans = adapter.getDates();

            // 创建一个新的DateBean对象，设置为目标文件的DateBean对象。
            DateBean dateBean = new DateBean();
            // Files without a day key cannot be found in a group and are left alone.
            String date = getDateKey(deleteInfo);
            if (TextUtils.isEmpty(date)) {
                return;
            }
            dateBean.setDate(date);

            // 在dateBeans列表中查找目标文件的DateBean对象。
            int index = dateBeans.indexOf(dateBean);
            // A file whose day is not among the adapter's groups is not removed anywhere; the
            // spinner closes and the index is logged.
            if (index >= 0 && index < dateBeans.size()) {

                // 找到目标文件的DateBean对象。
                DateBean bean = dateBeans.get(index);

                // 从目标文件的DateBean对象中删除目标文件。
                bean.files.remove(deleteInfo);
                // 如果目标文件的DateBean对象中没有其他文件，就从dateBeans列表中删除该对象。
                if (bean.files.size() == 0) {
                    dateBeans.remove(index);
                }
                // 从缓存中移除目标文件。
                FileListCache.getInstance().getFiles().remove(deleteInfo);
                // 从fileInfoList列表中删除目标文件。
                dropFromLoadedCount(deleteInfo);
                // Also removed from the shared cache above, so a reload from the cache does not
                // bring it back.
                if (fileInfoList.remove(deleteInfo)) {
                    // 从selectedList列表中删除目标文件。
                    selectedList.remove(deleteInfo);
                    // 更新选择的文件数。
                    updateSelectedCount(selectedList.size());
                    // 通知adapter数据已经更新。
                    adapter.notifyDataSetChanged();
                    // 如果selectedList列表为空，就退出编辑模式并隐藏dialog。
                    if (selectedList.size() == 0) {
                        // Once the last selected file is gone, edit mode ends and the spinner
                        // closes.
                        exitEditMode();
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                    Logger.warning(tag, "Not found!");
                }
                // 如果fileInfoList列表为空，就显示emptyView。
                if (fileInfoList != null && fileInfoList.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // 如果index无效，就隐藏dialog并记录日志。
                dismissDialog();
                Logger.debug(tag, "illegal index:" + index);
            }
        }
    }

    /**
     * 删除文件
     *
     * @param fileInfo 批量选择删除文件
     */
    private void deleteFile(FileInfo fileInfo) {
        // Removes the file from its day group, the list and the selection, then from storage;
        // deleteSelected calls this once per selected file.
        List<DateBean> dateBeans = adapter.getDates();

        // 创建一个新的DateBean对象，设置为目标文件的DateBean对象。
        DateBean dateBean = new DateBean();
        String date = getDateKey(fileInfo);
        if (TextUtils.isEmpty(date)) {
            return;
        }
        dateBean.setDate(date);

        // 在dateBeans列表中查找目标文件的DateBean对象。
        int index = dateBeans.indexOf(dateBean);
        // Files whose day is not among the adapter's groups are not deleted at all; only the
        // spinner closes.
        if (index >= 0 && index < dateBeans.size()) {
            // 找到目标文件的DateBean对象。
            DateBean bean = dateBeans.get(index);
            // 从目标文件的DateBean对象中删除目标文件。
            bean.files.remove(fileInfo);
            // 如果目标文件的DateBean对象中没有其他文件，就从dateBeans列表中删除该对象。
            if (bean.files.size() == 0) {
                dateBeans.remove(index);
            }
            // 从fileInfoList列表中删除目标文件。
            dropFromLoadedCount(fileInfo);
            // A file missing from fileInfoList is logged and deletion still goes on.
            if (fileInfoList != null && !fileInfoList.remove(fileInfo)) {
                Logger.warning(tag, "Not found!");
            }
            // 从selectedList列表中删除目标文件。
            if (selectedList.remove(fileInfo)) {
                // 更新选择的文件数。
                updateSelectedCount(selectedList.size());
                // 通知adapter数据已经更新。
                adapter.notifyDataSetChanged();
            } else {
                Logger.debug(tag, "Not found!");
            }

            int status;
            // Media deletion goes through the URI when there is one, else through the path.
            if (fileInfo.getUri() != null) { // 假如文件的uri不为null。
                // 删除媒体文件。
                status = FileIoUtils.deleteMediaUri(getActivity(), fileInfo.getUri(), fileInfo.isVideo());
                Logger.debug(tag, "Failed to delete 0:" + status);
            } else {
                // 删除媒体文件。
                status = FileIoUtils.deleteMediaByPath(getActivity(), fileInfo.getPath(), fileInfo.isVideo());
                Logger.debug(tag, "Failed to delete 1:" + status);
            }
            // 创建一个新的File对象，设置为目标文件的路径。
            File deleteFile = new File(fileInfo.getPath());

            // 如果操作失败，就尝试删除文件。
            if (status == -1) {
                // 如果指定的文件存在，就删除它。
                if (deleteFile.exists()) {
                    // Status -1 falls back to deleting the file on disk directly.
                    deleteFile.delete();
                }
                Logger.debug(tag, "Failed to delete:" + deleteFile.getPath());
            } else if (status == -2) { // 如果返回-2，就添加到uriList列表中。
                // Status -2 queues the URI for the batch request deleteSelected makes after the
                // loop.
                uriList.add(fileInfo.getUri());
            }

            // 如果selectedList列表为空，就退出编辑模式并隐藏dialog。
            if (selectedList.size() == 0) {
                // The spinner closes when the selection empties, which happens after the last
                // selected file.
                exitEditMode();
                dismissDialog();
            }

            // 如果fileInfoList列表为空，就显示emptyView。
            if (fileInfoList != null && fileInfoList.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // 如果index无效，就隐藏dialog并记录日志。
            dismissDialog();
            Logger.debug(tag, "illegal index:" + index);
        }
    }

    /**
     * 在子线程中删除pancam相机上选中的文件
     */
    private void deleteSelectedPancamFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The adapter groups and the list are changed in
                // runnables posted to the handler, repainting is left to the handler through
                // message 35, and message 34 closes the spinner once the loop ends.
                if (selectedList.size() > 0) {
                    int size = selectedList.size();
                    // Loops over a snapshot of the selection; each delete blocks this worker
                    // thread, not the main thread.
                    for (FileInfo fileInfo : selectedList) {
                        // A failed delete leaves the file listed; it is still dropped from the
                        // selection by the clear below.
                        if (mediaHandle.deleteFile(fileInfo.sdkFile)) {
                            size--;
                            // A final copy is needed for the posted runnable, which runs later on
                            // the handler's thread.
                            final FileInfo deleted = fileInfo;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dropFromLoadedCount(deleted);
                                    if (fileInfoList != null && !fileInfoList.remove(deleted)) {
                                        Logger.warning(tag, "Not found!");
                                    }
                                    List<DateBean> dateBeans = adapter.getDates();
                                    DateBean dateBean = new DateBean();
                                    String date = getDateKey(deleted);
                                    if (TextUtils.isEmpty(date)) {
                                        return;
                                    }
                                    dateBean.setDate(date);
                                    int index = dateBeans.indexOf(dateBean);
                                    if (index >= 0 && index < dateBeans.size()) {
                                        DateBean bean = dateBeans.get(index);
                                        bean.files.remove(deleted);
                                        if (bean.files.size() == 0) {
                                            dateBeans.remove(index);
                                        }
                                    } else {
                                        dismissDialog();
                                        Logger.debug(tag, "illegal index:" + index);
                                    }
                                }
                            });
                            // Sent after the runnable, so the handler runs the removal before this
                            // repaint.
                            Message message = new Message();
                            message.what = 35;
                            message.arg1 = size;
                            handler.sendMessage(message);
                        }
                    }
                    // Clears the whole selection, including files that failed to delete; edit mode
                    // is not left here.
                    selectedList.clear();
                    handler.sendEmptyMessage(34);
                } else {
                    handler.sendEmptyMessage(34);
                }
            }
        }).start();
    }

    /**
     * 删除机载sd卡的文件
     */
    private void deleteSelectedDeviceFiles() {
        if (selectedList.size() > 0) {
            // All selected paths go in one request; list updates come back as FILES_DELETE
            // commands.
            List<String> pathList = new ArrayList<>();
            for (FileInfo fileInfo : selectedList) {
                pathList.add(fileInfo.getPath());
            }
            DeviceClientHolder.getClient().tryToDeleteFile(pathList, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    // Any code but 1 closes the spinner; success leaves it for removeFileByPath.
                    if (code != 1) {
                        dismissDialog();
                    }
                }
            });
        } else {
            dismissDialog();
        }
    }

    @Override
    public void onSuccess2(String audio, String results) {
        if (audio != null) {
            File audioFile = new File(audio);
            audioFile.isFile();
        }
        File videoFile = new File(results);
        // Duration is read from the source video the song was laid under.
        long durationMillis = MediaUtils.getDurationMillis(getContext(), musicVideoPath);
        FileIoUtils.insertVideoToMediaStore(videoFile, getActivity().getApplicationContext(), durationMillis);

        // The new entry's createTime comes from the file's modified time; unless it formats as
        // yyyyMMddHHmmss the early return below leaves the spinner open.
        String createTime = TimeFormatter.format(videoFile.lastModified());
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(videoFile.getName());
        fileInfo.setPath(results);
        fileInfo.setVideo(true);
        fileInfo.setCreateTime(createTime);
        fileInfo.setType(1);
        fileInfo.setSelected(false);
        fileInfo.setSize(videoFile.length());
        fileInfo.setDuration((int) (durationMillis / 1000));

        // 将导出的文件加入列表
        fileInfoList.add(fileInfo);
        // The new file is appended, not sorted in, so it sits at the end of fileInfoList.
        List<DateBean> dateBeans = adapter.getDates();
        DateBean dateBean = new DateBean();
        String date = getDateKey(fileInfo);
        if (TextUtils.isEmpty(date)) {
            return;
        }
        dateBean.setDate(date);

        int index = dateBeans.indexOf(dateBean);
        // Joins the day group if shown; otherwise a new group is added to the adapter.
        if (index >= 0 && index < dateBeans.size()) {
            DateBean bean = dateBeans.get(index);
            bean.files.add(fileInfo);
        } else {
            Logger.debug(tag, "illegal index:" + index);
            dateBean.files.add(fileInfo);
            adapter.addDate(dateBean);
        }
        adapter.notifyDataSetChanged();
        // Closes the spinner opened in exportWithSong.
        dismissDialog();
    }

    @Override
    public void onError2() {
        // A failed export only closes the spinner.
        dismissDialog();
    }
}
