/*
 * Implements RecordingOperation for the state with no local recording running, where each action
 * goes ahead directly without a confirmation dialog. LocalRecording starts in this state and
 * forwards its calls here. Each method that needs a specific screen type checks for it and ignores
 * any other caller.
 */
package com.ixdafen.rxdrone.video.record;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.activity.PlaybackActivity;
import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.fragment.RxSettingFragment;
import com.ixdafen.rxdrone.ui.fragment.VideoFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.roughike.bottombar.BottomBar;

public final class IdleRecordingOperation implements RecordingOperation {

    @Override
    public void gotoFullscreen(final BaseFragment context) {
        // Playback opens with a null FileInfo.
        if (!(context instanceof VideoFragment)) {
            return;
        }

        ((VideoFragment) context).openPlayback((FileInfo) null);
    }

    @Override
    public void gotoGallery(final BaseActivity activity, final BottomBar bottomBar) {
        // Swaps a new ContainerFragment into R.id.container, tagged with its simple class name,
        // and does not change the selected bottom tab.
        final ContainerFragment fragment = new ContainerFragment();
        activity.replaceFragment(R.id.container, fragment, ContainerFragment.class
                .getSimpleName());
    }

    @Override
    public void gotoSettings(final BaseActivity activity, final BottomBar bottomBar) {
        final RxSettingFragment fragment = RxSettingFragment.newInstance();
        // As with the gallery, the fragment's simple class name is used as its tag.
        activity.replaceFragment(R.id.container, fragment, fragment.getClass()
                .getSimpleName());
    }

    @Override
    public void returnBack(final BaseActivity context) {
        // Only a PlaybackActivity can go back this way.
        if (!(context instanceof PlaybackActivity)) {
            return;
        }

        ((PlaybackActivity) context).returnBack();
    }

    @Override
    public void startRecording(final BaseFragment context) {
        // While idle, the fragment path only shows the no-card dialog. The activity overload below
        // calls startRecording on PlaybackActivity.
        if (!(context instanceof VideoFragment)) {
            return;
        }

        ((VideoFragment) context).showNoCardDialog();
    }

    @Override
    public void startRecording(final BaseActivity context) {
        if (!(context instanceof PlaybackActivity)) {
            return;
        }

        ((PlaybackActivity) context).startRecording();
    }
}
