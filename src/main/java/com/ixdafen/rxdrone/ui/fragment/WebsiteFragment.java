/*
 * Shows a WebView page whose address comes from the "web_uri" argument, falling back to a fixed
 * portal address, with image buttons for back, forward, reload and leaving the screen. onCreate
 * reads the arguments before onCreateView runs. onCreateView inflates the layout, makes this
 * fragment the click listener for every button, and loads the page, so webUri must already be set
 * by then. onPause and onResume pause and resume the WebView together with its timers.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.Logger;

public class WebsiteFragment extends BaseFragment implements View.OnClickListener {
    private final String defaultUrl = "http://developer.android.com";

    private WebView webView;
    private String argument1;
    private String argument2;

    private ImageView backButton, forwardButton, reloadButton, testButton, exitButton;
    /**
     * Set from the arguments in onCreate; when it is null, onCreateView loads the fixed fallback
     * address.
     */
    String webUri = null;

    public WebsiteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when there is no view or the fragment is no longer attached to an
        // activity.
        if (v == null || getActivity() == null) return;
        switch (v.getId()) {
            case R.id.website_back:
                if(getActivity() != null) {
                    // The exit button uses the activity's back handling instead of moving through
                    // the WebView history.
                    getActivity().onBackPressed();
                }
                break;
            case R.id.website_back_button:
                webView.goBack();
                break;
            case R.id.website_forward_button:
                webView.goForward();
                break;
            case R.id.website_reload_button:
                webView.reload();
                break;
            case R.id.website_test_button:

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }

        // 获取页面跳转传值
        if (getArguments() != null) {
            webUri = getArguments().getString("web_uri");
            Logger.info(className, "Uri= " + webUri);
        } else {
            Logger.info(className, "getArguments() == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_website, container, false);

        backButton = (ImageView) rootView.findViewById(R.id.website_back_button);
        forwardButton = (ImageView) rootView.findViewById(R.id.website_forward_button);
        reloadButton = (ImageView) rootView.findViewById(R.id.website_reload_button);
        testButton = (ImageView) rootView.findViewById(R.id.website_test_button);
        exitButton = (ImageView) rootView.findViewById(R.id.website_back);
        webView = (WebView) rootView.findViewById(R.id.website_webview);

        // 绑定按键事件
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // File access and JavaScript are turned on before the first loadUrl, so they already apply
        // to the first page.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        if (webUri != null) {
            webView.loadUrl(webUri);
        } else {
            webView.loadUrl("https://portal.example:8443/");
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused first, then the timers; pauseTimers affects all WebViews in the
        // process, not only this one.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume reverses the onPause order, restarting the timers before the WebView itself.
        webView.resumeTimers();
        webView.onResume();
    }

}
