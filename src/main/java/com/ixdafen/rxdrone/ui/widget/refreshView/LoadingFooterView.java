/*
 * Footer strip shown under the pull-up area of PullRefreshLayout: it inflates its layout into
 * itself, keeps the progress bar and label from it, and redraws both whenever setLoadStatus stores
 * a new status. The stored status starts as PULL_UP_LOAD, but the widgets keep their layout
 * defaults until the first setLoadStatus call.
 */
package com.ixdafen.rxdrone.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdafen.rxdrone.R;

public class LoadingFooterView extends FrameLayout {
    private TextView label;
    private ProgressBar progressBar;


    private PullUpLoadStatus loadStatus = PullUpLoadStatus.PULL_UP_LOAD;

    /**
     * 上拉状态
     */
    public enum PullUpLoadStatus {
        //上拉加载
        PULL_UP_LOAD,
        //加载中
        LOADING
    }


    public LoadingFooterView(Context context) {
        this(context, null);
    }

    public LoadingFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to this FrameLayout and returns the
        // root itself, so the next line sets this view's own params; their WRAP_CONTENT height
        // makes PullRefreshLayout's measureFooter measure it with an unspecified height.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pull_up_loading_layout, this);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        label = (TextView) view.findViewById(R.id.tv_load_label);
    }

    public PullUpLoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(PullUpLoadStatus pullUpLoadStatus) {
        this.loadStatus = pullUpLoadStatus;
        updateView();
    }

    /**
     * Each enum value has its own branch: PULL_UP_LOAD hides the spinner with GONE, so it takes no
     * space, and LOADING shows it, each with its own label string.
     */
    private void updateView() {
        if (this.loadStatus == PullUpLoadStatus.PULL_UP_LOAD) {
            progressBar.setVisibility(View.GONE);
            label.setText(getResources().getString(R.string.pull_up_load_label));
        } else if (this.loadStatus == PullUpLoadStatus.LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            label.setText(getResources().getString(R.string.pull_up_loading_label));
        }
    }

}
