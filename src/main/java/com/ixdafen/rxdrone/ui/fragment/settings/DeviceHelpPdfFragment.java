/*
 * Shows the device help manual as a PDF read from the app assets, choosing Chinese or English and
 * a model-specific file. onCreateView styles the host toolbar, binds the PDF view and the page
 * label, then chooses the asset name from the saved language code or else the system locale.
 * loadPdf starts the load with this fragment registered as the listener, and page changes then
 * refresh the label.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

public class DeviceHelpPdfFragment extends BaseFragment
        implements View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {

    TextView toolbarTitle;
    private PDFView pdfView;
    TextView pageIndicator;


    /**
     * Opens the named asset at defaultPage 1 with horizontal swipe paging and a minimap, and
     * registers this fragment for page-change, load and draw callbacks; pdfView has to be bound
     * before this is called.
     */
    private void loadPdf(String path) {
        pdfView.fromAsset(path)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(true)
                .swipeVertical(false)
                .enableSwipe(true)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Writes the page and the total as reported by the PDF view, for example page 3 of 12
        // gives "3/12".
        pageIndicator.setText(page + "/" + pageCount);
    }

    /**
     * Gives the shared toolbar a black background and the operation title, hides the save action
     * and routes the policy icon to onClick; it stops when there is no host activity.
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

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_backleft: {
                break;
            }
            case R.id.help_backright: {
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_help_pdf, container, false);
        setupToolbar();

        // Both views are bound before any loadPdf call, because the load uses pdfView and the page
        // callback writes to pageIndicator.
        pdfView = (PDFView) rootView.findViewById(R.id.pdfView);
        pageIndicator = (TextView) rootView.findViewById(R.id.text);

        SharedPreferences sp = PrefsUtil.getPrefs(application.getApplicationContext());
        // "-1" is the default and means no language has been saved.
        String response = sp.getString("language_code", "-1");

        // Saved language wins; otherwise the system locale decides. Device model 1 uses the "xil" manuals.
        if (!"-1".equals(response)) {
            // Code "1" picks the Chinese manual; any other saved code, for example "2", picks
            // English.
            if (response.equals("1")) {
                if (MainApplication.deviceModel == 1) {
                    loadPdf("help_zh_xil.pdf");
                } else {
                    loadPdf("help_zh.pdf");
                }
            } else {
                if (MainApplication.deviceModel == 1) {
                    loadPdf("help_en_xil.pdf");
                } else {
                    loadPdf("help_en.pdf");
                }
            }
        } else {
            // Matches a system language code containing "zh", such as "zh" for a Chinese locale;
            // every other language falls through to the English manual.
            if (LanguageUtil.getLocale().getLanguage().contains("zh")) {
                if (MainApplication.deviceModel == 1) {
                    loadPdf("help_zh_xil.pdf");
                } else {
                    loadPdf("help_zh.pdf");
                }
            } else {
                if (MainApplication.deviceModel == 1) {
                    loadPdf("help_en_xil.pdf");
                } else {
                    loadPdf("help_en.pdf");
                }
            }
        }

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

}
