/*
 * Hosts the file-browse pages in a view pager with a tab indicator, and sends the host activity's
 * toolbar and bottom-bar buttons to whichever FileBrowserFragment the pager adapter reports as
 * current. onCreateView takes the pager from its own layout and the shared bars from the
 * activity's layout. initViews then styles the indicator, builds the presenter and attaches the
 * click listeners. onActivityCreated gives the presenter its adapter, so it must run after
 * onCreateView. Edit mode on the current page is ended when the fragment pauses and when the
 * callback `a` that this fragment registers is called.
 */
package com.ixdafen.rxdrone.ui.fragment.browse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.adapter.BrowseFilePagerAdapter;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.roughike.bottombar.BottomBar;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.b;

/**
 * Edit mode on the current page is ended before the bars are switched. The bars follow
 * currentItem: values 0 and 1 show share and hide format, 2 shows format and hides share, and
 * anything else hides both.
 */
public class ContainerFragment extends BaseFragment implements b.f, View.OnClickListener {
    /**
     * These bars come from the activity's view tree rather than this fragment's, so they outlive
     * each view this fragment inflates.
     */
    BottomBar bottomBar;
    FixedIndicatorView indicatorView;
    TextView navigationView;
    TextView editButton;
    TextView titleView;
    private LinearLayout shareBar;
    private LinearLayout deleteBar;
    private LinearLayout downloadBar;
    private LinearLayout formatBar;
    LinearLayout editModeBar;
    private ViewPager viewPager;

    /**
     * A new presenter is built for each view in initViews, and onActivityCreated needs it to be
     * non-null.
     */
    private b indicatorPresenter;
    /**
     * Created only once and kept when the view is rebuilt. onClick, onPause, the callback `a` and
     * the delete dialog all reach the current page through it.
     */
    private BrowseFilePagerAdapter pagerAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made only once per fragment instance and handed to the presenter that
        // each new view builds in onCreateView, which runs before this callback.
        if (pagerAdapter == null) {
            pagerAdapter = new BrowseFilePagerAdapter(getContext(), getChildFragmentManager());
        }
        indicatorPresenter.a(pagerAdapter);
    }

    /**
     * Plays the click sound for every view, then dispatches by identity against the stored view
     * references. Page actions go to the page the adapter reports as current, cast to
     * FileBrowserFragment, so every page the adapter supplies must be of that type.
     */
    @Override
    public void onClick(View v) {
        SoundPlayer.getInstance().playEffect(2);
        if (v == editButton) {
            ((FileBrowserFragment) pagerAdapter.getCurrentFragment()).onEditClick();
        } else if (v == navigationView) {
            ((FileBrowserFragment) pagerAdapter.getCurrentFragment()).onBackPressedInternal();
        } else if (v == deleteBar) {
            // Delete asks for confirmation first; the page's deleteSelected runs only from the
            // dialog's agree button.
            showDeleteDialog();
        } else if (v == shareBar) {
            ((FileBrowserFragment) pagerAdapter.getCurrentFragment()).onShareClick();
        } else if (v == downloadBar) {
            // The download bar has no action on this screen
        } else if (v == formatBar) {
            ((FileBrowserFragment) pagerAdapter.getCurrentFragment()).onFormatClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The activity-level bars are looked up before initViews because initViews attaches this
     * fragment to them as click listener.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container, container, false);
        viewPager = view.findViewById(R.id.container_view_pager);
        if (getActivity() != null) {
            bottomBar = getActivity().findViewById(R.id.bottombar);
            editModeBar = getActivity().findViewById(R.id.edit_mode_bar);
            shareBar = getActivity().findViewById(R.id.pop_bottom_bar_share);
            deleteBar = getActivity().findViewById(R.id.pop_bottom_bar_delete);
            downloadBar = getActivity().findViewById(R.id.pop_bottom_bar_download);
            formatBar = getActivity().findViewById(R.id.pop_bottom_bar_format);
        }
        initViews(view);
        return view;
    }

    /**
     * A null current page is skipped, so pausing before any page exists does nothing to edit
     * state.
     */
    @Override
    public void onPause() {
        FileBrowserFragment fragment = (FileBrowserFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.cancelEdit();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void a(int currentItem, int preItem) {
        FileBrowserFragment fragment = (FileBrowserFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.cancelEdit();
        }
        // Only the share and format bars change here; the delete and download bars keep whatever
        // visibility they already have.
        if (currentItem == 0) {
            shareBar.setVisibility(View.VISIBLE);
            formatBar.setVisibility(View.GONE);
        } else if (currentItem == 1) {
            shareBar.setVisibility(View.VISIBLE);
            formatBar.setVisibility(View.GONE);
        } else if (currentItem == 2) {
            shareBar.setVisibility(View.GONE);
            formatBar.setVisibility(View.VISIBLE);
        } else {
            shareBar.setVisibility(View.GONE);
            formatBar.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        // Navigation and title are hidden first. Navigation is made visible again further down
        // with the return icon, while the title stays hidden.
        view.findViewById(R.id.toolbar_navigation).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_title).setVisibility(View.GONE);

        indicatorView = view.findViewById(R.id.local_file_indicator);
        indicatorView.setVisibility(View.VISIBLE);
        com.shizhefei.view.indicator.c.a transition = new com.shizhefei.view.indicator.c.a();
        transition.a(application, R.color.yellow, R.color.text_white);
        transition.b(application, R.dimen.text_normal, R.dimen.text_smaller_x);
        indicatorView.setOnTransitionListener(transition);
        indicatorView.setDividerPadding(6);
        indicatorView.setScrollBar(new com.shizhefei.view.indicator.slidebar.a(application, Color.YELLOW, 6));
        indicatorView.setSplitMethod(0);

        viewPager.setOffscreenPageLimit(3);//ViewPager的缓存为3帧
        // Built from this view's indicator and pager; its adapter is attached later, in
        // onActivityCreated.
        indicatorPresenter = new b(indicatorView, viewPager);
        indicatorPresenter.setOnIndicatorPageChangeListener(this);//设置页面切换监听
        navigationView = view.findViewById(R.id.toolbar_navigation);
        navigationView.setBackgroundResource(R.drawable.ic_return_press);
        titleView = view.findViewById(R.id.toolbar_title);
        editButton = view.findViewById(R.id.toolbar_action);
        editButton.setBackgroundResource(R.mipmap.ic_edit_white);
        navigationView.setVisibility(View.VISIBLE);

        navigationView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // These four bars must already have been found in onCreateView, since they belong to the
        // activity layout.
        deleteBar.setOnClickListener(this);
        shareBar.setOnClickListener(this);
        downloadBar.setOnClickListener(this);
        formatBar.setOnClickListener(this);
    }

    /**
     * The current page is looked up when the agree button is pressed, not when the dialog is
     * built, so the deletion applies to the page that is current at confirmation. Refusing does
     * nothing in this fragment.
     */
    private void showDeleteDialog() {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.sure_to_delete);
        builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FileBrowserFragment) pagerAdapter.getCurrentFragment()).deleteSelected();
            }
        });
        final BaseDialogFragment dialog = builder.build();
        // The dialog is shown only while the fragment has an activity, because its fragment
        // manager comes from there.
        if (!dialog.isShowing() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Format_Tips");
        }
    }
}
