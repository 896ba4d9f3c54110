/*
 * Shows a swipeable two-page help guide with arrow images that step between pages, plus a toolbar
 * icon that opens the policy dialog. onCreateView styles the host toolbar, builds the page views
 * through initPages, hands them to HelpAdapter and wires the arrows. Both the arrow clicks and the
 * page-change listener keep the arrows' visibility in step with the current page. The last page
 * index is taken from helpImageIds.length, so that array's length has to match the number of pages
 * built in initPages.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.PolicyDialog;
import com.ixdafen.rxdrone.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceHelpFragment extends BaseFragment implements View.OnClickListener {

    TextView toolbarTitle;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    /**
     * Only the length of this array is read in this class: a length of 2 makes the last index 1,
     * which is the page where the next arrow hides.
     */
    private int[] helpImageIds = new int[]{
            R.mipmap.lidl_help0,
            R.mipmap.lidl_help1,
    };
    private ImageView nextButton;
    private ImageView prevButton;

    /**
     * Inflates the default pair of help layouts; for deviceModel 2 it swaps in the "_a" layouts,
     * calls enable() on their PhotoViews, aligns them with FIT_START and picks Chinese or English
     * images by isChinese.
     */
    private void initPages() {
        pageViews = new ArrayList<>();
        View one = LayoutInflater.from(getContext()).inflate(R.layout.item_help_one, null);
        View two = LayoutInflater.from(getContext()).inflate(R.layout.item_help_two, null);

        // In this branch the two default inflations above are discarded and replaced.
        if (MainApplication.getInstance().deviceModel == 2) {
            one = LayoutInflater.from(getContext()).inflate(R.layout.item_help_one_a, null);
            two = LayoutInflater.from(getContext()).inflate(R.layout.item_help_two_a, null);

            PhotoView image = (PhotoView) one.findViewById(R.id.device_image);
            PhotoView image2 = (PhotoView) two.findViewById(R.id.device_image);

            image.enable();
            image2.enable();
            image.setScaleType(ImageView.ScaleType.FIT_START);
            image2.setScaleType(ImageView.ScaleType.FIT_START);

            if (MainApplication.getInstance().isChinese) {
                image.setImageResource(R.mipmap.img_help_zh_1);
                image2.setImageResource(R.mipmap.img_help_zh_2);
            } else {
                image.setImageResource(R.mipmap.img_help_en_1);
                image2.setImageResource(R.mipmap.img_help_en_2);
            }
        }

        // Insertion order is page order, so index 0 is the first page the pager shows.
        pageViews.add(one);
        pageViews.add(two);
    }

    @Override
    public void onClick(View v) {
        // The ids come from the arrows wired in onCreateView and the policy icon wired in
        // setupToolbar; the toolbar action view matches no case, so its clicks do nothing.
        switch (v.getId()) {
            case R.id.help_backleft: {
                // ViewPager clamps the index to the adapter range, so tapping back on page 0 stays
                // on 0; getCurrentItem already returns the new page, so going from page 1 to 0
                // hides the back arrow.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                if (viewPager.getCurrentItem() == 0) {
                    prevButton.setVisibility(View.GONE);
                }
                nextButton.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.help_backright: {
                // From page 0 this moves to page 1, which equals helpImageIds.length - 1 = 1, so
                // the next arrow hides and the back arrow shows.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                if (viewPager.getCurrentItem() == helpImageIds.length - 1) {
                    nextButton.setVisibility(View.GONE);
                }
                if (viewPager.getCurrentItem() != 0) {
                    prevButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.device_to_policy:
                // Confirming the dialog stores has_agreed_with_agreement = true in the
                // preferences; cancelling leaves them unchanged.
                PolicyDialog.newInstance(new ActionListener() {
                    @Override
                    public void onCancel() { }

                    @Override
                    public void onConfirm() {
                        PrefsUtil.putBoolean(application, "has_agreed_with_agreement", true);
                    }
                }).show(getFragmentManager(), "policy_dialog");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_help, container, false);
        // setupToolbar works on views in the host activity, not in rootView, and returns early
        // when there is no activity.
        setupToolbar();

        viewPager = (ViewPager) rootView.findViewById(R.id.help_viewpager);
        Locale locale = getResources().getConfiguration().locale;

        initPages();
        // initPages has to run first, because the adapter keeps this list and takes its page count
        // from it.
        viewPager.setAdapter(new HelpAdapter(pageViews));
        nextButton = (ImageView) rootView.findViewById(R.id.help_backright);
        prevButton = (ImageView) rootView.findViewById(R.id.help_backleft);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        // ViewPager also calls onPageSelected when setCurrentItem changes the page, so this
        // listener handles swipes and arrow taps alike.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int pos, float offset, int state) { }

            @Override
            public void onPageSelected(int pos) {
                // With two pages only the first two branches are reached: page 0 shows only the
                // next arrow, and page 1 matches length - 1 before the pos == 1 test, so it shows
                // only the back arrow.
                if (pos == 0) {
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                } else if (pos == helpImageIds.length - 1) {
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.VISIBLE);
                } else if (pos == 1) {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Gives the host activity's shared toolbar a black background and the operation title, hides
     * the save action and routes the policy icon to onClick; each view is null-checked because the
     * host layout may not contain it.
     */
    private void setupToolbar() {
        if (getActivity() == null) return;

        LinearLayout toolbar = (LinearLayout) getActivity().findViewById(R.id.generate_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundResource(R.color.black);
        }

        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(R.string.title_operation);
        }

        TextView action = (TextView) getActivity().findViewById(R.id.toolbar_action);
        if (action != null) {
            action.setText(getString(R.string.save));
            action.setOnClickListener(this);
            action.setVisibility(View.GONE);
        }

        ImageView toPolicy = (ImageView) getActivity().findViewById(R.id.device_to_policy);
        if (toPolicy != null) {
            toPolicy.setOnClickListener(this);
        }

    }

    /**
     * Serves a fixed list of views as pages: instantiateItem adds the existing view and returns it
     * as the page key, isViewFromObject compares by identity, and destroyItem detaches the view,
     * so views are reused rather than recreated.
     */
    public class HelpAdapter extends PagerAdapter {

        ArrayList<View> pageViews;
        // Fallback image pages, used only when no views are given
        private int[] imageIds;

        public HelpAdapter(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            if (pageViews != null) {
                return pageViews.size();
            } else {
                return imageIds.length;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pageViews != null) {
                // The same View is returned as the key so that the identity check in
                // isViewFromObject matches it.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(imageIds[position]);
                container.addView(imageView);
                return imageView;
            }
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

}
