/*
 * Shows a horizontal list of songs, plays a preview when an item asks for one, and hands the
 * chosen song back to the hosting activity as its result. The two song lists come from the
 * application object: app songs are shown by default, media-store songs after a switch broadcast
 * or a granted permission. currentSongs always holds the list the adapter was last given, so
 * positions from the adapter's play and select callbacks index into it. The broadcast receiver is
 * registered at the end of view setup and unregistered in onDestroyView, so broadcasts can only
 * reach it while a view and its adapter exist.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.PlayCmd;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.LocationMusicAdapter;
import com.ixdafen.rxdrone.ui.widget.UniversalItemDecoration;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.GeometryUtils;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.MusicScanner;

import java.util.List;

public class LocationMusicFragment extends Fragment implements LocationMusicAdapter.PlayerCallback, ActivityCallback{
    RecyclerView recyclerView;
    LocationMusicAdapter musicAdapter;
    /**
     * Positions passed to play and select are read from this list, so it must be switched at the
     * same moment as the adapter's songs.
     */
    List<Song> currentSongs;
    List<Song> externalSongs;
    List<Song> appSongs;
    MusicSwitcherReceiver switcherReceiver;
    /**
     * True selects the application's fileSongs and false its mediaSongs; only a CHANGE_LIST
     * broadcast changes it.
     */
    private boolean useSystemMusic = true;

    public LocationMusicFragment() {
    }

    private void registerMusicReceiver(){
        //注册广播
        switcherReceiver = new MusicSwitcherReceiver();
        // One filter carries the play-command, list-switch and refresh actions that
        // MusicSwitcherReceiver handles. Registering with RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        IntentFilter intentFilter = new IntentFilter("com.RxDrone.MUSCIPLAY_BROADCAST");
        intentFilter.addAction("com.RxDrone.CHANGE_LIST");
        intentFilter.addAction("com.RxDrone.REFRESHDATA");
        // The receiver lives on the application context rather than the fragment, so it must be
        // unregistered in onDestroyView or it keeps running and holds this fragment.
        getActivity().getApplicationContext().registerReceiver(switcherReceiver,
                intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static LocationMusicFragment newInstance() {
        LocationMusicFragment fragment = new LocationMusicFragment();
        return fragment;
    }

    /**
     * 选择音乐
     * @param position
     */
    @Override
    public void select(int position) {
        // The preview is stopped first so it does not keep playing after the activity finishes.
        MusicPlayerController.getInstance().stop(getActivity());

        Intent resultIntent = new Intent();
        // Unlike play, this does no bounds or null check, so the position must come from the list
        // the adapter is currently showing.
        resultIntent.putExtra("data", currentSongs.get(position));
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * 刷新列表
     */
    public void refreshSongList(){
        appSongs = MainApplication.getInstance().fileSongs;
        externalSongs = MainApplication.getInstance().mediaSongs;
        // Both lists are read again each time, so changes to the application's lists appear on the
        // next refresh or broadcast.
        currentSongs = useSystemMusic ? appSongs : externalSongs;
            //判断当前是App音乐还是外部音乐
        if(useSystemMusic){
            musicAdapter.setSongs(appSongs);
        }
        else {
            musicAdapter.setSongs(externalSongs);
        }
        recyclerView.invalidate();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity())
                .inflate(getLayoutResId(), container, false);
        initViews(view);
        // Both pages share one container: only the page that setMenuVisibility last showed is seen.
        view.setVisibility(isMenuVisible() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the preview and removes the receiver that initViews registered, so a new view can
        // register it again.
        MusicPlayerController.getInstance().stop(getActivity());
        getActivity().getApplicationContext().unregisterReceiver(switcherReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            // Only request code 501 is handled. If the request is granted, the media-store scan
            // replaces externalSongs and becomes the shown list, while useSystemMusic is left
            // unchanged.
            case 501: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    MusicScanner scanner = MusicScanner.getInstance(getActivity().getApplicationContext());

                    List<Song> songs = scanner.loadSongsFromMediaStore(getActivity());
                    externalSongs = songs;
                    currentSongs = songs;
                    musicAdapter.setSongs(songs);

                } else {

                    Toast.makeText(getActivity().getApplicationContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // This can be called before the view exists. In that case onCreateView applies the stored
        // visibility once it inflates the view.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void stop(int position) {
        MusicPlayerController.getInstance().stop(getActivity());
    }

    protected int getLayoutResId() {
        return R.layout.fragment_locationmusic;
    }

    public void initViews(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rl_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);


        // Every position gets the same decoration: a 10 dp gap to its right, filled with the
        // low_bleak colour.
        recyclerView.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public UniversalItemDecoration.Decoration getDecoration(int position) {

                UniversalItemDecoration.ColorDecoration decoration = new UniversalItemDecoration.ColorDecoration();
                decoration.right = GeometryUtils.dpToPx(getActivity(), 10.0F);
                decoration.color = getActivity().getResources().getColor(R.color.low_bleak);
                return decoration;
            }
        });

        recyclerView.setLayoutManager(llm);

        // The adapter must exist before refreshSongList calls setSongs on it, and the receiver is
        // registered last so no broadcast reaches a null adapter.
        musicAdapter = new LocationMusicAdapter(getActivity(), appSongs, this);
        recyclerView.setAdapter(musicAdapter);
        refreshSongList();
        registerMusicReceiver();
    }

    @Override
    public void play(int position) {
        // Nothing plays while no list is set. A position beyond the end is also ignored, for
        // example position 5 when only 3 songs are shown.
        if (currentSongs == null)
            return;
        if (position < currentSongs.size())
            MusicPlayerController.getInstance().play(getActivity(), currentSongs.get(position).path);
    }


    //内部类，音乐切换重置数据源的广播接收者
    public class MusicSwitcherReceiver extends BroadcastReceiver {
        /**
         * Handles all three actions on the main thread and keeps the adapter and currentSongs in
         * step. Intents with no action are dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            else {
                switch (intent.getAction()){
                    //刷新列表的广播
                    case "com.RxDrone.REFRESHDATA": {
                        // Reloads both lists from the application and then shows the one that
                        // useSystemMusic selects.
                        refreshSongList();

                        //如果当前是App音乐,则重设App音乐列表
                        if(useSystemMusic){
                                musicAdapter.setSongs(appSongs);
                                currentSongs = appSongs;
                        }
                        else {
                            musicAdapter.setSongs(externalSongs);
                            currentSongs = externalSongs;
                        }
                        break;
                    }
                    //切换广播
                    case "com.RxDrone.CHANGE_LIST":{
                        // If the sender leaves out the SystemMusic extra, the list falls back to
                        // app songs.
                        useSystemMusic = intent.getBooleanExtra("SystemMusic", true);
                        if (useSystemMusic){
                            musicAdapter.setSongs(appSongs);
                            currentSongs = appSongs;
                        }
                        else {
                            musicAdapter.setSongs(externalSongs);
                            currentSongs = externalSongs;
                        }
                        break;
                    }

                    //播放命令广播
                    case "com.RxDrone.MUSCIPLAY_BROADCAST":
                        // Anything other than a PlayCmd.Type is ignored. Among the types, only
                        // start_raw has an effect: it clears the adapter's selection.
                        Object cmd = intent.getSerializableExtra("CMD");
                        if (!(cmd instanceof PlayCmd.Type)) {
                            break;
                        }
                        PlayCmd.Type subType = (PlayCmd.Type) cmd;
                        switch (subType){
                            case start_raw:{
                                musicAdapter.updateSelection(false);
                                break;
                            }
                        }
                        break;

                }
                return;
            }
        }
    }

}
