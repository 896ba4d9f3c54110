/*
 * Implements RecordingOperation for a running local recording, where navigation first shows a
 * dialog asking to stop. For gallery and settings it finds the VideoFragment by its class-name
 * tag. On confirm it releases the fragment, swaps in the target and selects the matching bottom
 * tab; on cancel it reselects the device tab. Fullscreen and back use StopFragmentListener and
 * StopActivityListener, which finish after 100 ms. Both startRecording overloads act at once,
 * calling release on the fragment or stopRecording on the activity.
 */
package com.ixdafen.rxdrone.video.record;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.activity.PlaybackActivity;
import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.fragment.RxSettingFragment;
import com.ixdafen.rxdrone.ui.fragment.VideoFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.ixdafen.rxdrone.util.Logger;
import com.roughike.bottombar.BottomBar;

public final class StopRecordingOperation implements RecordingOperation {

    private String tag = StopRecordingOperation.class.getSimpleName();

    /**
     * Looks up the fragment tagged with VideoFragment's simple name. If none is found or it has
     * another type, it logs and returns null, and the callers then do nothing.
     */
    private BaseFragment findVideoFragment(final BaseActivity activity) {
        final BaseFragment context = (BaseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VideoFragment.class.getSimpleName());
        if (!(context instanceof VideoFragment)) {
            Logger.debug(tag, "checkVideoFragment: Not VideoFragment!");
            return null;
        }
        return context;
    }

    @Override
    public void gotoFullscreen(final BaseFragment context) {
        if (!(context instanceof VideoFragment)) {
            return;
        }
        final VideoFragment fragment = (VideoFragment) context;
        // The listener releases the fragment on confirm and opens playback 100 ms later.
        fragment.showStopLocalRecordingDialog(new StopFragmentListener(this, fragment));
    }

    @Override
    public void gotoGallery(final BaseActivity activity, final BottomBar bottomBar) {
        final VideoFragment fragment = (VideoFragment) findVideoFragment(activity);
        if (fragment == null) {
            return;
        }
        fragment.showStopLocalRecordingDialog(new ActionListener() {
            @Override
            public void onCancel() {
                // Cancelling leaves the recording running and moves the bottom bar back to the
                // device tab.
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id
                        .tab_device));
            }

            @Override
            public void onConfirm() {
                // The fragment is released before the container is replaced, so the swap happens
                // after release has been called.
                fragment.release();
                final ContainerFragment fragment1 = new ContainerFragment();
                activity.replaceFragment(R.id.container, fragment1, ContainerFragment.class
                        .getSimpleName());
                // Here the gallery tab is selected after the swap; gotoSettings selects its tab
                // before replacing the fragment.
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id
                        .tab_gallery));
            }
        });
    }

    @Override
    public void gotoSettings(final BaseActivity activity, final BottomBar bottomBar) {
        final VideoFragment fragment = (VideoFragment) findVideoFragment(activity);
        if (fragment == null) {
            return;
        }
        fragment.showStopLocalRecordingDialog(new ActionListener() {
            @Override
            public void onCancel() {
                // As in gotoGallery, cancelling returns the bottom bar to the device tab.
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id
                        .tab_device));
            }

            @Override
            public void onConfirm() {
                // Release comes first, then the "me" tab and the new RxSettingFragment.
                fragment.release();
                final RxSettingFragment fragment1 = RxSettingFragment.newInstance();
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id.tab_me));
                activity.replaceFragment(R.id.container, fragment1, fragment1.getClass().getSimpleName());
            }
        });
    }

    @Override
    public void returnBack(final BaseActivity context) {
        if (!(context instanceof PlaybackActivity)) {
            return;
        }
        final PlaybackActivity fragment = (PlaybackActivity) context;
        // Confirming stops recording, and returnBack follows 100 ms later through
        // StopActivityRunnable.
        fragment.showStopRecordingDialog(new StopActivityListener(this, fragment));
    }

    @Override
    public void startRecording(final BaseFragment context) {
        if (!(context instanceof VideoFragment)) {
            return;
        }

        ((VideoFragment) context).release();
    }

    @Override
    public void startRecording(final BaseActivity context) {
        if (!(context instanceof PlaybackActivity)) {
            return;
        }

        ((PlaybackActivity) context).stopRecording();
    }
}
