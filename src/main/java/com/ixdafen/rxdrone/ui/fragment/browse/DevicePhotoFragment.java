/*
 * Shows the photos held in FileListCache as date-grouped sections, loaded a page of ITEM_COUNT at
 * a time, and lets the user select, download or delete them. onActivityCreated takes the photo
 * list and loads the first page. Each pull-up calls loadMoreData with loadedCount, which regroups
 * the whole loaded prefix of that list. Edit mode turns the host activity's toolbar buttons into
 * select-all and exit, keeping selectedFiles in step with each FileInfo's selected flag. Deletions
 * are sent to the device client but leave the lists only when a FILES_DELETE command reaches
 * onCommand, which this fragment receives between onStart and onStop.
 */
package com.ixdafen.rxdrone.ui.fragment.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DateBean;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.adapter.DateSectionAdapter;
import com.ixdafen.rxdrone.ui.adapter.ItemActionListener;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.refreshView.OnLoadListener;
import com.ixdafen.rxdrone.ui.widget.refreshView.PullRefreshLayout;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.cache.FileListCache;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;

/**
 * TF卡照片同步与查看
 */
public final class DevicePhotoFragment extends BaseFragment implements View.OnClickListener, CommandListener<CmdInfo> {
    /**
     * Page size: 6 * 3 = 18 more files per load.
     */
    private static final int ITEM_COUNT = 6 * 3;

    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private TextView toolbarNavigation;
    private TextView toolbarTitle;
    private TextView toolbarAction;
    private LinearLayout emptyView;
    private LinearLayout editBottomBar;
    private LinearLayout downloadButton;
    private LinearLayout deleteButton;
    private NotifyDialog waitDialog;

    /**
     * Every file that can be shown, loaded or not; loadedCount says how many from its start are in
     * the adapter.
     */
    private List<FileInfo> fileInfoList;
    /**
     * Kept in step with each FileInfo's selected flag. After selectAll it also holds files not yet
     * loaded into the adapter.
     */
    private final List<FileInfo> selectedFiles = new ArrayList<>(); //存储已选中的文件数据
    private DateSectionAdapter adapter;

    /**
     * fileNameFormat reads FileInfo create times and dateFormat writes the day used as a section
     * key. Both are made in onActivityCreated only when there are photos, and formatDate needs
     * them.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat fileNameFormat;
    /**
     * Set only by selectAll and cleared only by deselectAll.
     */
    private boolean allSelected;
    /**
     * Length of the list prefix last put into the adapter, including files skipped for an
     * unparseable date; it is the start offset of the next page.
     */
    private int loadedCount;

    /**
     * Message 0x11 ends the pull-up loading indicator. It is ignored once the fragment has no
     * activity, and onDetach drops any pending one.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (getActivity() == null) return false;
            if (msg.what == 0x11) {
                refreshLayout.finishLoading();
            }

            return false;
        }
    });

    /**
     * Each pull starts the next page at loadedCount, then schedules 0x11 two seconds later. The
     * pending message is removed first, so repeated pulls restart the timer instead of queuing
     * several.
     */
    private final OnLoadListener refreshListener = new OnLoadListener() {
        @Override
        public void onLoad() {//上拉加载更多
            Logger.info(tag, "onPullUpRefresh");
            if (null != fileInfoList) {
                loadMoreData(loadedCount);
            } else {
                loadMoreData(0);
            }
            handler.removeMessages(0x11);
            handler.sendEmptyMessageDelayed(0x11, 2000);
        }
    };

    /**
     * In edit mode a tap toggles selection; otherwise it opens GenericActivity at the tapped file,
     * passing the full list and the file's index in it.
     */
    private final ItemActionListener<FileInfo> itemClickListener = new ItemActionListener<FileInfo>() {
        @Override
        public void onItemClicked(View view, FileInfo item, int position) {
            Logger.info(tag, "onItemClick position " + position + ", isEditMode=" + adapter.isSelectable());
            if (adapter.isSelectable()) {
                toggleSelection(item);
            } else {
                // The index comes from the full list rather than the adapter position; a file not
                // found there opens nothing.
                int currentPos = fileInfoList.indexOf(item);
                if (currentPos >= 0) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("key_fragment_tag", 7);
                    Bundle bundle = new Bundle();
                    // The raw cast needs the list from FileListCache to be an ArrayList at run
                    // time, or a ClassCastException is thrown.
                    bundle.putParcelableArrayList("path_list", (ArrayList) fileInfoList);
                    bundle.putInt("position", currentPos);
                    intent.putExtra("key_data", bundle);
                    startActivity(intent);
                } else {
                    Logger.debug(tag, "currentPos=" + currentPos + ", not exist:" + item.getPath());
                }
            }
        }

        @Override
        public void onItemLongClicked(View view, FileInfo item, int position) {
            // AlbumAdapter reports a tap here (and a long press as onItemClicked).
            onItemClicked(view, item, position);
        }
    };

    /**
     * With no cached photos the empty view is shown and no page is loaded, so the date formats
     * stay unset.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new DateSectionAdapter(application);
        recyclerView.setLayoutManager(new LinearLayoutManager(application));
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);
        fileInfoList = FileListCache.getInstance().getPhotoList();
        if (null == fileInfoList || fileInfoList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }

            if (fileNameFormat == null) {
                fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            }
            loadMoreData(0);
        }
    }

    /**
     * Navigation means back in normal mode and toggles select-all in edit mode. The action button
     * enters or leaves edit mode only when there are files. Download starts one request per
     * selected file. Delete opens the wait dialog before sending, so it is already up when a
     * response or event dismisses it.
     */
    @Override
    public void onClick(View v) {
        if (v == toolbarNavigation) {
            if (adapter.isSelectable()) {
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
            } else {
                if (null != getActivity()) {
                    getActivity().onBackPressed();
                }
            }
        } else if (v == toolbarAction) {
            if (null != fileInfoList && fileInfoList.size() > 0) {
                if (adapter.isSelectable()) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
            } else {
                LogHelper.showToastInDefaultStyle(getString(R.string.no_data_tip));
            }
        } else if (v == downloadButton) {
            if (selectedFiles.size() > 0) {
                for (FileInfo fileInfo : selectedFiles) {
                    downloadFile(fileInfo);
                }
            } else {
                LogHelper.showToastInDefaultStyle(getString(R.string.selected_file_empty_tip));
            }
        } else if (v == deleteButton) {
            if (selectedFiles.size() > 0) {
                showWaitDialog(getString(R.string.deleting_tip));
                deleteSelectedFiles();
            } else {
                LogHelper.showToastInDefaultStyle(getString(R.string.selected_file_empty_tip));
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_photo_thumb, container, false);
        recyclerView = view.findViewById(R.id.dev_photo_view);
        refreshLayout = view.findViewById(R.id.refresh_photo_layout);
        emptyView = view.findViewById(R.id.view_empty);
        initToolbar();
        return view;
    }

    /**
     * Drops the delayed loading message and any pending dialog dismissal so neither runs on a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    /**
     * Device commands arrive only while started; onStop unregisters the same instance.
     */
    @Override
    public void onStart() {
        super.onStart();
        CommandDispatcher.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandDispatcher.getInstance().unregister(this);
    }

    /**
     * Reads the selected flag already set on the item and does not flip it. The count is compared
     * with the whole list, loaded or not: with 5 files and 4 selected, selecting the fifth gives 5
     * == 5 and runs selectAll. Unselecting any file while allSelected is true goes through
     * deselectAll, which clears every selection, not just that file.
     */
    private void toggleSelection(FileInfo fileInfo) {
        if (fileInfo.isSelected()) {
            if (!selectedFiles.contains(fileInfo)) {
                selectedFiles.add(fileInfo);
            }

            if (!allSelected) {
                if (selectedFiles.size() == fileInfoList.size()) {
                    selectAll();
                }
            }
        } else {
            selectedFiles.remove(fileInfo);
            if (allSelected) {
                deselectAll();
            }
        }
        //刷新标题栏已选数量
        updateSelectedCount(selectedFiles.size());
    }

    /**
     * A file already at the local path is reported as saved and not fetched again. Otherwise it is
     * fetched from the device address on port 8080. The wait dialog opens when loading starts and
     * closes on both completion and failure. Only completion registers the file with the media
     * store and leaves edit mode.
     */
    private void downloadFile(final FileInfo fileInfo) {
        String ip = DeviceClientHolder.getClient().getAddress();
        String relativePath = LanguageUtil.getLocalFileName(fileInfo);
        String savePath = StoragePaths.cameraPath + relativePath;
        Logger.warning(tag, "tryToDownload: saveUrl=" + savePath);
        final File file = new File(savePath);
        if (file.exists()) {
            LogHelper.showToastInDefaultStyle(getString(R.string.saved));
        } else {
            UriInfo info = new UriInfo();
            info.setSavePath(savePath);
            info.setKey(fileInfo.buildUniqueKey());
            String url = LanguageUtil.buildUrl(ip, 8080, fileInfo.getPath());
            info.setUrl(url);
            ImageLoader.getInstance().downloadImage(info, new OnLoadingListener() {
                @Override
                public void onLoadingComplete(UriInfo info, View view, Bitmap loadedImage) {
                    Logger.info(tag, "onLoadingComplete");
                    dismissWaitDialog();

                    /*通知相册更新*/
                    FileIoUtils.insertMediaStore(file, application, false);
                    // The screen may have been left while the file was fetched.
                    if (!isAdded()) return;

                    adapter.notifyDataSetChanged();
                    exitEditMode();
                }

                @Override
                public void onLoadingFailed(UriInfo info, View view, String message) {
                    Logger.debug(tag, "onLoadingFailed:" + message);
                    dismissWaitDialog();
                }

                @Override
                public void onLoadingStarted(UriInfo info, View view) {
                    showWaitDialog(getString(R.string.downloading_tip));
                }
            });
        }
    }

    /**
     * toolbarTitle stays null when initToolbar found no activity, hence the check.
     */
    private void updateSelectedCount(int count) {
        if (null != toolbarTitle) {
            String selected = getString(R.string.selected_num) + ": " + count;
            toolbarTitle.setText(selected);
        }
    }

    /**
     * Toolbar icons are replaced by text: the action button reads exit and navigation reads
     * select-all, and the bottom bar with download and delete appears.
     */
    private void enterEditMode() {
        adapter.setSelectable(true);
        updateSelectedCount(0);
        toolbarAction.setText(getString(R.string.dialog_exit));
        toolbarAction.setBackground(null);
        toolbarNavigation.setText(getString(R.string.all_select));
        toolbarNavigation.setBackground(null);
        editBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Selection is cleared before the adapter leaves selectable mode, so no file keeps its
     * selected flag. The toolbar then gets its icons and title back.
     */
    private void exitEditMode() {
        deselectAll();
        adapter.setSelectable(false);
        toolbarTitle.setText(getString(R.string.dev_gallery));
        toolbarAction.setText("");
        toolbarAction.setBackgroundResource(R.mipmap.ic_edit_white);
        toolbarNavigation.setText("");
        toolbarNavigation.setBackgroundResource(R.drawable.ic_return_press);
        editBottomBar.setVisibility(View.GONE);
    }

    /**
     * All these views belong to the host activity's layout; on this screen the shared bottom bar
     * shows download and hides share. Nothing is wired when there is no activity.
     */
    private void initToolbar() {
        if (null == getActivity()) return;
        LinearLayout root = getActivity().findViewById(R.id.generate_toolbar);
        root.setBackgroundResource(R.mipmap.bg_top_bar);
        toolbarNavigation = getActivity().findViewById(R.id.toolbar_navigation);
        toolbarNavigation.setBackgroundResource(R.drawable.ic_return_press);
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.dev_gallery));
        toolbarAction = getActivity().findViewById(R.id.toolbar_action);
        toolbarAction.setBackgroundResource(R.mipmap.ic_edit_white);
        editBottomBar = getActivity().findViewById(R.id.dev_photo_bottom_bar);
        downloadButton = getActivity().findViewById(R.id.pop_bottom_bar_download);
        downloadButton.setVisibility(View.VISIBLE);
        LinearLayout shareButton = getActivity().findViewById(R.id.pop_bottom_bar_share);
        shareButton.setVisibility(View.GONE);
        deleteButton = getActivity().findViewById(R.id.pop_bottom_bar_delete);
        toolbarNavigation.setOnClickListener(this);
        toolbarAction.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Selects every file in fileInfoList, including ones not yet loaded, so the title count can
     * exceed the visible items.
     */
    private void selectAll() {
        Logger.info(tag, "Select all");
        allSelected = true;
        if (selectedFiles.size() > 0) {
            selectedFiles.clear();
        }
        selectedFiles.addAll(fileInfoList);
        for (FileInfo info : fileInfoList) {
            info.setSelected(true);
        }
        updateSelectAllText(allSelected);
        updateSelectedCount(selectedFiles.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * All selected paths go in one request. Any status other than 1 closes the wait dialog at
     * once. With 1 it stays open until FILES_DELETE events empty the selection in
     * removeFileByName, or an error on that topic arrives.
     */
    private void deleteSelectedFiles() {
        if (selectedFiles.size() > 0) {
            List<String> filePaths = new ArrayList<>();
            for (FileInfo info : selectedFiles) {
                filePaths.add(info.getPath());
            }
            DeviceClientHolder.getClient().tryToDeleteFile(filePaths, new SendResponse() {
                @Override
                public void onResponse(Integer status) {
                    if (status.intValue() != 1) {
                        dismissWaitDialog();
                    }
                }
            });
        } else {
            dismissWaitDialog();
        }
    }

    /**
     * Dismissal waits one second and checks the dialog again when it runs; nothing happens if no
     * dialog was ever built.
     */
    private void dismissWaitDialog() {
        if (null == waitDialog) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        }, 1000);
    }

    /**
     * Errors matter only for the photo and delete topics, where they close the wait dialog; failed
     * commands on other topics are ignored. A successful FORMAT, or SD_STATUS with online "0",
     * leaves the screen. A successful FILES_DELETE with a path removes that file from the lists.
     */
    @Override
    public void onCommand(CmdInfo response) {
        String cmd = response.getTopic();
        if (response.getErrorType() != 0) {
            Logger.debug(tag, "onCommand:" + response);
            if ("PHOTO_CTRL".equals(cmd) || "FILES_DELETE".equals(cmd)) {
                dismissWaitDialog();
            }
            return;
        }
        switch (cmd) {
            case "FORMAT":
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case "SD_STATUS":
                if ("0".equals(response.getParams().get("online"))) {
                    dismissWaitDialog();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
                break;
            case "FILES_DELETE":
                String deletedPath = (String) response.getParams().get("path");
                if (!TextUtils.isEmpty(deletedPath)) {
                    removeFileByName(deletedPath);
                } else {
                    Logger.debug(tag, "FILES DELETE: path is null");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one wait dialog shows at a time; a call while one is showing keeps the first message.
     * Cancelling empties selectedFiles but leaves the items' selected flags and the title count as
     * they were.
     */
    private void showWaitDialog(String message) {
        if (waitDialog != null && waitDialog.isShowing()) {
            return;
        }
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_tips));
        builder.setMessage(message);
        builder.setCancelable2(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != selectedFiles) {
                    selectedFiles.clear();
                }
            }
        });
        waitDialog = builder.build();
        waitDialog.show(getFragmentManager(), "wait_dialog");
    }

    /**
     * With nothing selected this returns early and leaves the select-all text unchanged. Flags are
     * cleared on every file in the list, loaded into the adapter or not, as selectAll sets them.
     */
    private void deselectAll() {
        Logger.info(tag, "deselect all");
        // The flag is reset even when the early return below is taken.
        allSelected = false;
        if (selectedFiles.size() <= 0) {
            Logger.warning(tag, "No select !");
            return;
        }

        selectedFiles.clear();

        for (FileInfo info : fileInfoList) {
            info.setSelected(false);
        }
        updateSelectAllText(allSelected);
        if (null != selectedFiles) {
            updateSelectedCount(selectedFiles.size());
        }
        adapter.notifyDataSetChanged();
    }

    private void updateSelectAllText(boolean allSelected) {
        if (allSelected) {
            toolbarNavigation.setText(getString(R.string.cancel_all_select));
        } else {
            toolbarNavigation.setText(getString(R.string.all_select));
        }
    }


    /**
     * Turns a create time in the file-name pattern into its day, dropping the time of day. A value
     * that does not parse gives null, which both callers treat as having no section.
     */
    private String formatDate(FileInfo fileInfo) {
        Date itemDate = null;
        try {
            itemDate = fileNameFormat.parse(fileInfo.getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (itemDate == null) {
            return null;
        }
        return dateFormat.format(itemDate);
    }

    /**
     * 根据相对路径移除item（一般为删除的文件）
     *
     * @param relativePath 相对路径
     */
    private void removeFileByName(String relativePath) {
        if (null != fileInfoList) {
            FileInfo itemToRemove = null;
            for (FileInfo info : fileInfoList) {
                // Only the first file with an equal path is removed.
                if (info.getPath().equals(relativePath)) {
                    itemToRemove = info;
                    break;
                }
            }
            if (itemToRemove == null) return;
            List<DateBean> itemList = adapter.getDates();
            DateBean dateItem = new DateBean();
            String date = formatDate(itemToRemove);
            // A file whose date cannot be formatted returns here before any list changes;
            // loadMoreData never shows such files.
            if (TextUtils.isEmpty(date)) return;
            dateItem.setDate(date);
            // Uses the same date equality as loadMoreData. A group left with no files is dropped; a
            // file whose group is not loaded yet still leaves the lists below.
            int positionOfDate = itemList.indexOf(dateItem);
            if (positionOfDate >= 0 && positionOfDate < itemList.size()) {
                DateBean currentItem = itemList.get(positionOfDate);
                currentItem.files.remove(itemToRemove);
                if (currentItem.files.size() == 0) {
                    itemList.remove(positionOfDate);
                }
            } else {
                Logger.debug(tag, "illegal index:" + positionOfDate);
            }
            // The file is also dropped from the shared list of all files, and from the loaded
            // count when it was loaded, so the next page starts at the first file not shown.
            FileListCache.getInstance().getAllFileList().remove(itemToRemove);
            int at = fileInfoList.indexOf(itemToRemove);
            if (at >= 0 && at < loadedCount) loadedCount--;
            if (fileInfoList.remove(itemToRemove)) {
                selectedFiles.remove(itemToRemove);
                updateSelectedCount(selectedFiles.size());
                adapter.notifyDataSetChanged();
                // This also runs when nothing was selected, so any delete reported by the device
                // resets edit mode and schedules the dismissal. In a batch delete it fires once
                // the last selected file is gone.
                if (selectedFiles.size() == 0) {
                    exitEditMode();
                    dismissWaitDialog();
                }
            } else {
                Logger.warning(tag, "Not found!");
            }
            // The empty view is only ever made visible in this fragment, never hidden again.
            if (null != fileInfoList && fileInfoList.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each call rebuilds the groups from the start of the list up to one page past start and
     * replaces the adapter's contents. With 40 files, start 0 loads 18 and start 18 loads 36.
     * Start 36 has residue 4 and loads all 40. Start 40 has residue 0 and shows the no-more-data
     * toast, and a negative residue does nothing.
     */
    private void loadMoreData(int start) {
        if (null == fileInfoList) {
            Logger.debug(className, "loadMoreData: fileInfoList is null");
            return;
        }
        int fileSize = fileInfoList.size();
        Logger.warning(className, "-loadMoreData- total size : " + fileSize + ", startOffset = " + start);
        int residue = fileSize - start;
        if (residue > 0) {
            List<FileInfo> tempList;
            if (residue > ITEM_COUNT) {
                tempList = fileInfoList.subList(0, start + ITEM_COUNT);
            } else {
                tempList = fileInfoList.subList(0, start + residue);
            }
            List<DateBean> groupArray = new ArrayList<>();
            for (FileInfo fileInfo : tempList) {
                DateBean groupItem = new DateBean();
                String date = formatDate(fileInfo);
                // Files whose create time does not parse are left out of every group but still
                // counted in loadedCount.
                if (TextUtils.isEmpty(date)) continue;
                groupItem.setDate(date);
                // indexOf matches groups through DateBean's equals, so files with an equal day
                // join the group already built.
                int index = groupArray.indexOf(groupItem);
                if (index >= 0) {
                    DateBean groupItem1 = groupArray.get(index);
                    groupItem1.files.add(fileInfo);
                    Logger.warning(tag, "index=" + index + ",itemList.size=" + groupItem1.files.size());
                } else {
                    groupItem.files.add(fileInfo);
                    groupArray.add(groupItem);
                }
            }

            //根据时间排序
            Collections.sort(groupArray, new Comparator<DateBean>() {
                @Override
                public int compare(DateBean groupItem, DateBean t1) {
                    return t1.date.compareTo(groupItem.date);
                }
            });

            loadedCount = tempList.size();

            adapter.clearDates();
            adapter.addDates(groupArray);
            adapter.notifyDataSetChanged();
        } else if (residue == 0) {
            if (fileSize == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                LogHelper.showToastInDefaultStyle(getString(R.string.no_more_data));
            }
        }
    }
}
