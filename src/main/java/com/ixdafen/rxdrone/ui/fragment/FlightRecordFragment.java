/*
 * Shows the flight records saved as JSON lines in Flight.txt under the record directory as a
 * selectable list, and lets the user select rows, select or clear all of them, delete the
 * selection and share the file. The file is read once, in the constructor, into the records list.
 * The toolbar handlers, the row holders and the adapter all read and change that same list,
 * together with selectedPositions and allSelected. A row counts as selected when its hasStarted
 * flag is set, and every handler keeps that flag and selectedPositions in step. onCreateView must
 * run setupToolbar before setLabels, because setupToolbar sets titleView.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.callback2.OnViewActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FlightRecord;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class  FlightRecordFragment extends BaseFragment {

    private  final String TAG = FlightRecordFragment.class.getSimpleName();

    //***************************widget********************************
    RecyclerView recyclerView;
    ImageView selectAllButton, shareButton;
    TextView titleView, dateView, siteView, timeView, distanceView, heightView, speedView, photoView,
            videoView, deleteButton;
    /**
     * Handed to every view holder the adapter creates; each row click is reported to it along with
     * the row position, when it is not null.
     */
    private OnViewActionListener listener;

    //***************************数据********************************
    private boolean allSelected = false;
    /**
     * The one list behind the adapter, the delete handler and the row holders. Items are removed
     * from it in place, so every holder position indexes into it directly.
     */
    private List<FlightRecord> records = null;
    private RecordAdapter adapter = null;
    /**
     * Row indexes picked one by one or through select-all. The delete handler sorts this list,
     * removes those rows and then clears it.
     */
    private List<Integer> selectedPositions = null;

    /************************************************************************************************
     *************************************LifeCycle**************************************************
     ***********************************************************************************************/
    public static FlightRecordFragment newInstance() {
        FlightRecordFragment fragment = new FlightRecordFragment();
        return fragment;
    }
    /**
     * The file is read when the fragment object is built, so records show the file as it stood
     * then, before any view exists.
     */
    public FlightRecordFragment() {
        selectedPositions = new ArrayList<Integer>();
        records = FileIoUtils.readJsonLines(StoragePaths.recordPath, "Flight.txt");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This runs first because it looks up titleView and the buttons in the activity toolbar,
        // and setLabels further down depends on titleView.
        setupToolbar();
        View view = inflater.inflate(R.layout.fragment_device_flightrecord,
                container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.flight_recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        // The adapter takes no copy of the list; it reads the fragment's records field whenever it
        // counts or binds rows.
        adapter = new RecordAdapter(getActivity(), records);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.updateRecords(records);

        dateView = (TextView) view.findViewById(R.id.fly_date);
        siteView = (TextView) view.findViewById(R.id.fly_site);
        timeView = (TextView) view.findViewById(R.id.fly_time);
        distanceView = (TextView) view.findViewById(R.id.fly_dist);
        heightView = (TextView) view.findViewById(R.id.fly_height);
        speedView = (TextView) view.findViewById(R.id.fly_speed);
        photoView = (TextView) view.findViewById(R.id.fly_photo);
        videoView = (TextView) view.findViewById(R.id.fly_video);

        // This has to follow the findViewById calls above and setupToolbar, or the label fields
        // would still be null.
        setLabels();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The share button sits in the activity's toolbar, not in this fragment's layout, so it is
        // hidden while the fragment is paused and shown again in onResume.
        if(shareButton != null){
            shareButton.setVisibility(View.INVISIBLE);
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        if(shareButton != null){
            shareButton.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /************************************************************************************************
     ***************************************事件**************************************************
     ***********************************************************************************************/
    private void setupToolbar() {
        // Without an activity there is no toolbar to configure, so the method stops here and every
        // toolbar field stays as it was.
        if (getActivity() == null) {
            return;
        }
        LinearLayout toolbar = (LinearLayout) getActivity().findViewById(R.id.generate_toolbar);
        toolbar.setBackgroundResource(R.mipmap.bg_top_bar);
        // 返回到设备页面
        final TextView navigation = (TextView) getActivity().findViewById(R.id.toolbar_navigation);
        navigation.setBackgroundResource(R.drawable.ic_return_press);
        // 所有按键图标
        titleView = (TextView) getActivity().findViewById(R.id.toolbar_title);
        titleView.setText(R.string.flight_record_title);

        deleteButton = (TextView) getActivity().findViewById(R.id.toolbar_action);
        deleteButton.setBackgroundResource(R.mipmap.ic_delete_unselected);

        selectAllButton = (ImageView) getActivity().findViewById(R.id.device_to_policy);
        selectAllButton.setImageResource(R.mipmap.ic_check_round_trans);
        selectAllButton.setVisibility(View.VISIBLE);

        shareButton = (ImageView) getActivity().findViewById(R.id.device_to_share);
        shareButton.setVisibility(View.VISIBLE);

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playEffect(2);
                if (getActivity() != null) {
                    FlightRecordFragment.this.getActivity().onBackPressed();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playEffect(2);
                Logger.info("txtTEST", "delete onClick:" + selectedPositions.size());
                // When select-all is on, the whole list is dropped without using indexes.
                // Otherwise only the indexes collected in selectedPositions are removed.
                if(allSelected){
                    selectedPositions.clear();
                    records.clear();
                }else {
                    // 从大到小删除，避免下标错位
                    Collections.sort(selectedPositions, new DescendingIndexComparator());
                    // For example, if the selection is [1, 3], it is sorted to [3, 1]. Row 3 is
                    // removed first, so row 1 still points at the same record. Removing in
                    // ascending order would shift the old row 3 down to 2.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        final int index = selectedPositions.get(i);
                        Logger.info("txtTEST", "delete index:" + index);
                        // index is a primitive int, so this calls remove(int) and deletes by
                        // position, not by value.
                        records.remove(index);
                    }
                    selectedPositions.clear();
                }

                // The remaining list is written back to the same Flight.txt, so the deletion lasts
                // beyond this screen.
                FileIoUtils.writeJsonLines(StoragePaths.recordPath, "Flight.txt", records, true);
                adapter.notifyDataSetChanged();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playEffect(2);
                // Each press flips the state. Turning it on marks every record and fills
                // selectedPositions with 0 to size minus 1; turning it off unmarks every record
                // and empties the list.
                allSelected = !allSelected;

                if (allSelected) {//第一次选中
                    selectAllButton.setImageResource(R.mipmap.ic_check_round_blue);
                    // The list is cleared first so indexes already picked by hand are not added a
                    // second time next to the full range.
                    selectedPositions.clear();
                    for(int i = 0; i < records.size(); i++){
                        records.get(i).setHasStarted(true);
                        adapter.notifyDataSetChanged();
                        selectedPositions.add(i);
                    }
                }else{//已经被选中，需要取消
                    selectAllButton.setImageResource(R.mipmap.ic_check_round_trans);
                    // On an empty list this loop never runs, so selectedPositions is not cleared
                    // in that case.
                    for(int i = 0; i < records.size(); i++){
                        records.get(i).setHasStarted(false);
                        adapter.notifyDataSetChanged();
                        selectedPositions.clear();
                    }
                }

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playEffect(2);
                shareRecordFile();
            }
        });
    }

    private void setLabels() {
        titleView.setText(R.string.flight_record_title);
        dateView.setText(R.string.flight_date);
        siteView.setText(R.string.flight_site);
        timeView.setText(R.string.flight_time);
        distanceView.setText(R.string.flight_distance);
        heightView.setText(R.string.flight_height);
        speedView.setText(R.string.flight_speed);
        photoView.setText(R.string.flight_photo);
        videoView.setText(R.string.flight_video);
    }


    private void shareRecordFile() {
        // This is the same directory and file name that the constructor reads and the delete
        // handler writes.
        final String path = StoragePaths.recordPath + File.separator + "Flight.txt";
        File file = new File(path);
        // Sharing only happens when the file exists; otherwise the no-data tip is shown.
        if (file.exists()) {
            FileIoUtils.shareFile(file, "text/*", getContext());
        } else {
            LogHelper.showToast(R.string.no_data_tip);
        }
    }

    /************************************************************************************************
     *********************************** 自定义Adapter ********************************************
     ***********************************************************************************************/
    class DescendingIndexComparator implements Comparator<Integer>{

        /**
         * Sorts in descending order: a larger first value returns -1 so it comes first. For
         * example, compare(5, 2) gives a difference of 3, which returns -1.
         */
        @Override
        public int compare(Integer equipmodel, Integer t1) {
            // The difference is computed in int and only then widened to long, so only its sign
            // decides the order.
            final long indx = equipmodel - t1;
            if(indx > 0)
                return -1;
            if(indx == 0)
                return 0;
            return 1;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }
    /**
     * ViewHolder辅助内部类
     */
    class RecordViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        /**
         * Set on each bind, so after recycling the holder refers to the row it currently shows. It
         * is used as an index into records.
         */
        private int position;
        private OnViewActionListener listener;
        ImageView selectImage;
        TextView dateText, siteText, latText, lonText, flightsText, timeText,
                heightText, distanceText, speedText, photoText, videoText;

        public RecordViewHolder(View itemView, OnViewActionListener listener) {
            super(itemView);
            selectImage = (ImageView) itemView.findViewById(R.id.select_flyimg);
            dateText = (TextView) itemView.findViewById(R.id.flyitem_date);
            siteText = (TextView) itemView.findViewById(R.id.flyitem_site);
            latText = (TextView) itemView.findViewById(R.id.flyitem_lat);
            lonText = (TextView) itemView.findViewById(R.id.flyitem_lon);
            flightsText = (TextView) itemView.findViewById(R.id.flyitem_flights);
            timeText = (TextView) itemView.findViewById(R.id.flyitem_time);
            heightText = (TextView) itemView.findViewById(R.id.flyitem_height);
            distanceText = (TextView) itemView.findViewById(R.id.flyitem_dist);
            speedText = (TextView) itemView.findViewById(R.id.flyitem_speed);
            photoText = (TextView) itemView.findViewById(R.id.flyitem_photo);
            videoText = (TextView) itemView.findViewById(R.id.flyitem_video);
            this.listener = listener;
            // Only the click listener is registered here; the long-click and touch methods below
            // are not attached to the view in this code.
            itemView.setOnClickListener(this);
        }

        public void setPosition(int pos) {
            position = pos;
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }

        @Override
        public void onClick(View view) {
            SoundPlayer.getInstance().playEffect(2);
            if (listener != null) {
                listener.onItemClick(view, position);
            }
            // A single-row click always leaves select-all mode, so the next delete removes only
            // the indexes in selectedPositions.
            selectAllButton.setImageResource(R.mipmap.ic_check_round_trans);
            allSelected = false;

            // hasStarted doubles as the selection flag. It is what onBindViewHolder reads to pick
            // the check icon when the row is redrawn.
            if (!records.get(position).isHasStarted()) {//第一次选中
                records.get(position).setHasStarted(true);
                selectedPositions.add(position);
                selectImage.setImageResource(R.mipmap.ic_check_round_blue);
                Logger.info("txtTEST", selectedPositions.size() + " - " + position);
            }else{//已经被选中，需要取消
                records.get(position).setHasStarted(false);
                selectImage.setImageResource(R.mipmap.ic_check_round_trans);
                // The cast to Integer chooses remove(Object), so the matching value is removed.
                // Passing a plain int would call remove(int) and delete by index.
                selectedPositions.remove((Integer) position);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    public class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {
        private Context context;

        /**
         * The list argument is not stored; every method of the adapter reads the enclosing
         * fragment's records field.
         */
        public RecordAdapter(Context context, List<FlightRecord> records) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // This reads the shared list, so after the delete handler shrinks it,
            // notifyDataSetChanged picks up the new count.
            return records.size();
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_fly_view, parent, false);// 创建View
            return new RecordViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(final RecordViewHolder holder, final int position) {
            // position comes from RecyclerView and stays below getItemCount, which is
            // records.size().
            final FlightRecord record = records.get(position);
            final String log = "readTxt - " + records.size() + " : " + position;
            boolean changed = record.isHasStarted();
            // The coordinate is cut to seven decimals. For example, 22.54312345 times 10^7 is
            // 225431234.5, which the cast truncates to 225431234; divided back, that gives
            // 22.5431234. Values up to ±180 times 10^7 stay within int range.
            final int lat = (int) (record.getLatitude() * 10000000.0);
            final int lon = (int) (record.getLongitude() * 10000000.0);

            holder.dateText.setText("" + record.getDate());
            holder.siteText.setText("" + lat / 10000000.0);

            holder.flightsText.setText("" + record.getDuration());
            holder.latText.setText("" + lat / 10000000.0);
            holder.lonText.setText("" + lon / 10000000.0);
            holder.timeText.setText("" + record.getDuration());
            holder.heightText.setText("" + record.getMaxHeight());
            holder.distanceText.setText("" + record.getMaxDistance());
            holder.speedText.setText("" + record.getHorizontalSpeed());
            holder.photoText.setText("" + record.getPhotoCount());
            holder.videoText.setText("" + record.getVideoCount());

            // The icon is set both ways because holders are reused, and a recycled row could
            // otherwise keep the icon from another record.
            if(changed) {
                holder.selectImage.setImageResource(R.mipmap.ic_check_round_blue);
            }else {
                holder.selectImage.setImageResource(R.mipmap.ic_check_round_trans);
            }
            // The position is stored both as a view tag and in the holder; the holder's click
            // handler reads the holder field.
            holder.itemView.setTag(position);
            holder.setPosition(position);
        }

        /**
         * Every row is redrawn from the fragment's records field; the list passed in is never
         * read.
         */
        public void updateRecords(List<FlightRecord> records) {
            notifyDataSetChanged();
        }
    }
}
