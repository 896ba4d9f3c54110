/*
 * Shows an app storage screen: a pie chart of free against used device storage, and a settings
 * list whose rows open a folder picker or a cache-clearing prompt. onCreateView sets up the host
 * activity's toolbar and finds the views, and onActivityCreated then fills the chart and builds
 * the list, so the view fields must already be set when it runs. List rows are matched by their
 * title text against string resources. The storage path and clean cache rows are kept in fields so
 * that dialog results can change their values and refresh the adapter. onStop dismisses and drops
 * both dialogs.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.adapter.SettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.BrowseFileDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.syrelio.imageloader.core.ImageLoader;

public final class AppStorageFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PieChart pieChart;
    private NotifyDialog cleanCacheDialog;
    private ListView storageListView;
    /**
     * Set by buildStorageItems only when the string array holds a row with the matching title;
     * otherwise it stays null.
     */
    private SwitchItem<String> storagePathItem;
    private SwitchItem<String> cleanCacheItem;
    private BrowseFileDialog browseFileDialog;
    private SettingAdapter storageAdapter;


    /**
     * Turns the chosen absolute folder into a name relative to STORAGE_ROOT, then stores it both
     * in preferences and on the application before updating the list row.
     */
    private final BrowseFileDialog.OnSelectResultListener browseResultListener = new BrowseFileDialog.OnSelectResultListener() {
        @Override
        public void onSelectResult(String path) {
            if (!TextUtils.isEmpty(path)) {
                // keep only the part of the path below the storage root
                String newPathName = path.substring(ActivityCallback.STORAGE_ROOT.length());
                // Drops one leading separator, so a root of "/sdcard" and a path of
                // "/sdcard/Drone" give "/Drone" and then "Drone". The substring above assumes the
                // path begins with STORAGE_ROOT.
                if (newPathName.startsWith(File.separator)) {
                    newPathName = newPathName.substring(newPathName.indexOf(File.separator) + 1);
                }
                Logger.info(tag, "newPathName : " + newPathName);
                // Choosing the folder that is already set writes nothing and shows no toast.
                if (!newPathName.equals(application.getRootPathName())) {
                    PrefsUtil.putString(application, "key_root_path_name", newPathName);
                    application.setRootPathName(newPathName);
                    // The row field is null when the list has no storage path row, and then only
                    // the stored value changes.
                    if (null != storagePathItem) {
                        storagePathItem.setValue(application.getRootPathName());
                        storageAdapter.notifyDataSetChanged();
                    }

                    LogHelper.showToast(getString(R.string.modify_storage_url_success));
                }
            }
        }
    };

    public static AppStorageFragment newInstance() {
        return new AppStorageFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart is configured before its data is set; pieChart was assigned in onCreateView,
        // which runs before this callback.
        setupPieChart();
        setupPieChartData();
        storageListView.setOnItemClickListener(this);
        // buildStorageItems also fills the row fields, which the dialog callbacks later use to
        // update values.
        storageAdapter = new SettingAdapter(application, buildStorageItems());
        storageListView.setAdapter(storageAdapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Changes views owned by the activity, not by this fragment's layout; it returns early
        // when the fragment has no activity.
        setupToolbar();
        View view = inflater.inflate(R.layout.fragment_app_storage, container, false);
        pieChart = (PieChart) view.findViewById(R.id.app_pie_chart);
        storageListView = (ListView) view.findViewById(R.id.app_storage_view);
        TextView storageTv = (TextView) view.findViewById(R.id.app_storage_tv);
        storageTv.setText(LanguageUtil.getStorageInfo(application));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != storageAdapter) {
            // Rows are told apart by title text, so the titles in the string array must equal the
            // storage_path and clean_cache strings exactly.
            SwitchItem switchItem = (SwitchItem) storageAdapter.getItem(position);
            if (null != switchItem) {
                String itemTitle = switchItem.getTitle();
                if (itemTitle.equals(getString(R.string.storage_path))) {
                    showBrowseFileDialog();
                } else if (itemTitle.equals(getString(R.string.clean_cache))) {
                    showCleanCacheDialog();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the dialog fields here means the next click builds a new dialog instead of
        // reusing a stale one.
        dismissBrowseFileDialog();
        dismissCleanCacheDialog();
    }

    /**
     * Each string in the storage_operation array becomes one row. The path row shows the root path
     * name, the cache row shows the formatted cache size, and any other row gets an empty value.
     */
    private List<SwitchItem> buildStorageItems() {
        String[] itemTxts = getResources().getStringArray(R.array.storage_operation);
        List<SwitchItem> items = new ArrayList<>();
        for (String txt : itemTxts) {
            SwitchItem<String> item = new SwitchItem<>();
            item.setTitle(txt);
            String cacheSize = "";
            if (txt.equals(getString(R.string.storage_path))) {
                cacheSize = application.getRootPathName();
                storagePathItem = item;
            } else if (txt.equals(getString(R.string.clean_cache))) {
                cacheSize = getCacheSize();
                cleanCacheItem = item;
            }
            item.setValue(cacheSize);
            items.add(item);
        }
        return items;
    }

    private String getCacheSize() {
        // Only the image loader's disk cache is counted, not the files that clearCache also
        // deletes under the root path.
        long imageLoaderCacheSize = ImageLoader.getInstance().diskCacheSize();
        return LanguageUtil.formatSize(imageLoaderCacheSize);
    }

    private void setupPieChartData() {
        // Used space is total minus available; for example, with a total of 32 GB and 12 GB
        // available, the chart shows slices of 12 GB and 20 GB.
        float restValue = LanguageUtil.getAvailableStorage();
        float usedValue = LanguageUtil.getTotalStorage() - LanguageUtil.getAvailableStorage();

        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(restValue, getString(R.string.remaining_storage)));
        entries.add(new PieEntry(usedValue, getString(R.string.used_storage)));
        PieDataSet dataSet = new PieDataSet(entries, "");
        // A shift of zero keeps a tapped slice from moving out of the circle.
        dataSet.setSelectionShift(0f);
        ArrayList<Integer> colors = new ArrayList<>();
        // Colors apply in entry order, so the first color goes to the remaining slice and the
        // second to the used slice.
        colors.add(getResources().getColor(R.color.bg_pie_chart_rest));
        colors.add(getResources().getColor(R.color.bg_pie_chart_used));
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Slice values are byte counts, so they are cast to long and shown as file sizes;
                // any fraction of a byte is dropped.
                return Formatter.formatFileSize(application, (long) value);
            }
        });
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(R.color.text_white));
        // A text size of zero hides the labels on the slices, which leaves the slice names to the
        // legend.
        pieChart.setEntryLabelTextSize(0);
        pieChart.setData(data);
        // Passing null clears any highlighted slice before the chart is redrawn.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    private void setupPieChart() {
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 10, 0, 0);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(false);
        // An angle of -90 degrees is the same as 270, which starts the first slice at the top of
        // the circle.
        pieChart.setRotationAngle(-90);
        pieChart.setRotationEnabled(false);
        // Grows the slices over 1400 ms with ease-in-out easing when the chart first draws.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
    }

    private void setupToolbar() {
        if (null == getActivity())
            return;
        LinearLayout toolbarLy = (LinearLayout) getActivity().findViewById(R.id.generate_toolbar);
        toolbarLy.setBackgroundResource(R.mipmap.bg_top_bar);
        TextView backTv = (TextView) getActivity().findViewById(R.id.toolbar_navigation);
        backTv.setBackgroundResource(R.drawable.ic_return_press);
        TextView titleTv = (TextView) getActivity().findViewById(R.id.toolbar_title);
        titleTv.setText(getString(R.string.app_storage_manager));
        // The activity is checked again at click time because the fragment may have been detached
        // since the listener was set.
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getActivity())
                    getActivity().onBackPressed();
            }
        });
    }

    /**
     * Returns if a picker is already showing; otherwise it builds a fresh dialog each time with
     * the shared result listener.
     */
    private void showBrowseFileDialog() {
        if (null != browseFileDialog && browseFileDialog.isShowing())
            return;
        browseFileDialog = new BrowseFileDialog();
        browseFileDialog.setOnSelectResultListener(browseResultListener);
        if (!browseFileDialog.isShowing())
            browseFileDialog.show(getFragmentManager(), "browse_file_dialog");
    }

    /**
     * The same guard as the picker stops a second prompt from stacking on one that is showing.
     * Both buttons clear the field, so a later click builds a new dialog.
     */
    private void showCleanCacheDialog() {
        if (null != cleanCacheDialog && cleanCacheDialog.isShowing())
            return;
        NotifyDialog.Builder builder = new NotifyDialog.Builder(application);
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.clean_cache_content);
        builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCacheDialog = null;
            }
        });
        builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
                // The row is set to a fixed "0KB" instead of being measured again after deletion.
                cleanCacheItem.setValue("0KB");
                storageAdapter.notifyDataSetChanged();
                cleanCacheDialog = null;
            }
        });
        cleanCacheDialog = builder.build();
        if (!cleanCacheDialog.isShowing())
            cleanCacheDialog.show(getFragmentManager(), "clean_cache");
    }

    /**
     * Clears the image loader disk cache, then deletes each file that LanguageUtil lists under the
     * root path name; a null or empty list skips the deletion loop.
     */
    private void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        List<String> cacheFiles = LanguageUtil.toPathList(LanguageUtil.getCacheFiles(application.getRootPathName(), null, null, null));
        if (null != cacheFiles && cacheFiles.size() > 0) {
            for (String filePath : cacheFiles) {
                File file = new File(filePath);
                // Skips paths whose files no longer exist when the loop reaches them.
                if (file.exists())
                    LanguageUtil.deleteFile(file);
            }
        }
    }

    /**
     * Dismisses the dialog only if it is showing, but always drops the reference so that
     * showBrowseFileDialog builds a new one.
     */
    private void dismissBrowseFileDialog() {
        if (null != browseFileDialog) {
            if (browseFileDialog.isShowing())
                browseFileDialog.dismiss();
            browseFileDialog = null;
        }
    }

    /**
     * Works like dismissBrowseFileDialog, for the clean cache prompt.
     */
    private void dismissCleanCacheDialog() {
        if (null != cleanCacheDialog) {
            if (cleanCacheDialog.isShowing())
                cleanCacheDialog.dismiss();
            cleanCacheDialog = null;
        }
    }
}
