/*
 * Shows a swipeable pager of photos from a list of FileInfo passed in the arguments, with a
 * position counter and the file name as the title. The private adapter builds one zoomable
 * PhotoView per page and picks where to load it from based on the item's source code: a local
 * file, a URL on the connected device, or the camera folder. onActivityCreated sets up the
 * adapter, opens the requested start page and fills in the counter and title. Page changes then
 * update both through onPageSelected. The activity's own toolbar row is hidden, and the title is
 * written into a title view found in the activity.
 */
package com.ixdafen.rxdrone.ui.fragment.browse;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.StoragePaths;

import java.io.File;
import java.util.List;
import java.util.Locale;

/*
 * 照片浏览界面
 */

public class PhotoViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView counterView;
    private AppCompatImageView exitButton;
    private TextView titleView;
    /**
     * List from the "path_list" argument; kept so onConfigurationChanged can rebuild the adapter
     * from it.
     */
    List<FileInfo> fileList;
    private PhotoPagerAdapter adapter;

    /**
     * Each page's view is also its key object, which is why isViewFromObject compares them
     * directly and destroyItem removes the object as a view.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {

        private final Context context;
        private final List<FileInfo> files;
        /**
         * Holds only the most recently created page, because each instantiateItem call overwrites
         * it.
         */
        PhotoView photoView;

        PhotoPagerAdapter(Context context, List<FileInfo> files) {
            this.context = context;
            this.files = files;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        /**
         * Returns null when the list is missing or the position is at or past its size.
         */
        public FileInfo getItem(int position) {
            if (files != null && position < files.size()) {
                return files.get(position);
            }

            return null;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            photoView = new PhotoView(context);
            photoView.enable();
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FileInfo fileInfo = getItem(position);

            // Source 1 is a local path made into a file URI. Source 0 is a URL built from the
            // device client's address on port 8080. Source 2 prefers a "JPG_"-prefixed copy in the
            // camera folder and falls back to the item's own URI. Any other source is loaded from
            // the raw path.
            String uri = fileInfo.getPath();
            if (fileInfo.getSource() == 1) {
                uri = "file://" + fileInfo.getPath();
            } else if (fileInfo.getSource() == 0) {
                uri = LanguageUtil.buildUrl(DeviceClientHolder.getClient().getAddress(), 8080, fileInfo.getPath());
            } else if (fileInfo.getSource() == 2) {
                //将路径转换为uri
                String fileName = "JPG_" + LanguageUtil.getFileName(fileInfo);
                String photoPath = StoragePaths.cameraPath + File.separator + fileName;
                if (new File(photoPath).exists()) {
                    uri = "file://" + photoPath;
                } else {
                    uri = "file://" + fileInfo.getUri();
                }
            }

            // The per-request options passed to apply come after the default request options,
            // adding a disk-cache-all strategy and ARGB_8888 decoding to the centerInside fit.
            Glide.with(MainApplication.getInstance().getApplicationContext())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.bg_thumbnail_default)
                                    .error(R.mipmap.ic_default_picture)
                                    .format(DecodeFormat.PREFER_RGB_565)
                    )
                    .asDrawable()
                    .load(uri)
                    .centerInside()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .centerInside())
                    .into(photoView);

            container.addView(photoView);

            return photoView;
        }
    }

    private String getFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.contains(File.separator)) {
                String[] pathSplits = path.split(File.separator);
                String name = pathSplits[pathSplits.length - 1];
                return name;
            }
            return path;
        }
        return null;
    }


    private void updateCounter(int position, int total) {
        // Shown 1-based: position 0 of 5 gives "1 / 5".
        String counter = String.format(Locale.getDefault(), "%d / %d", position + 1, total);
        if (counterView != null) {
            counterView.setText(counter);
        }
    }

    /**
     * Runs before the layout is inflated. It hides the activity's generated toolbar row, turns the
     * activity's navigation view into a back button and keeps the activity's title view for
     * updateTitle.
     */
    private void setupToolbar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 隐藏 activity 的 toolbar
        LinearLayout toolbar = getActivity().findViewById(R.id.generate_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }


        TextView navigation = activity.findViewById(R.id.toolbar_navigation);
        navigation.setBackgroundResource(R.drawable.ic_return_press);
        titleView = activity.findViewById(R.id.toolbar_title);

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The position defaults to 0 when the argument is absent. An out-of-range position
            // leaves the pager on its first page with no counter or title set.
            fileList = bundle.getParcelableArrayList("path_list");
            int position = bundle.getInt("position");

            adapter = new PhotoPagerAdapter(application, fileList);
            viewPager.setAdapter(adapter);

            // Fills the counter and title directly here rather than waiting for onPageSelected for
            // the start page.
            if (position >= 0 && position < adapter.getCount()) {
                viewPager.setCurrentItem(position);
                updateCounter(position, adapter.getCount());
                FileInfo fileInfo = adapter.getItem(position);
                String filePath = fileInfo.getPath();
                if (!TextUtils.isEmpty(filePath)) {
                    updateTitle(filePath);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Builds a new adapter so every page is created again after the configuration change, then
        // returns to the page that was showing. The title is left as is because the page does not
        // change.
        int currentPosition = viewPager.getCurrentItem();
        adapter = new PhotoPagerAdapter(application, fileList);
        viewPager.setAdapter(adapter);
        if (currentPosition >= 0 && currentPosition < adapter.getCount()) {
            viewPager.setCurrentItem(currentPosition);
            updateCounter(currentPosition, adapter.getCount());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupToolbar();
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);

        viewPager = view.findViewById(R.id.photo_view_pager);
        counterView = view.findViewById(R.id.photo_view_counter);
        exitButton = view.findViewById(R.id.photoview_exit);

        int pageMargin = (int) (getResources().getDisplayMetrics().density * 15);
        viewPager.setPageMargin(pageMargin);

        viewPager.addOnPageChangeListener(this);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this fragment from the pager, pairing the addOnPageChangeListener call in
        // onCreateView.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Keeps the counter and title in step with swipes; skipped until onActivityCreated has created
     * the adapter.
     */
    @Override
    public void onPageSelected(int position) {
        if (adapter != null) {
            updateCounter(position, adapter.getCount());
            FileInfo evidence = adapter.getItem(position);
            updateTitle(evidence.getPath());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Does nothing for an empty path or before setupToolbar has found the title view.
     */
    private void updateTitle(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (titleView != null) {
                String title = getFileName(path);
                titleView.setText(title);
            }
        }
    }
}
