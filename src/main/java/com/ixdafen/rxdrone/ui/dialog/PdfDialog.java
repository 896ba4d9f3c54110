/*
 * Shows a full-screen dialog whose WebView loads a file from the app's assets, named by the
 * argument set in newInstance. onCreateView inflates the layout, passes the stored language code
 * to LanguageUtil and wires the exit label to dismiss. onActivityCreated runs afterwards, sizes
 * the window and loads the file into the WebView that onCreateView found.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;

public class PdfDialog extends BaseDialogFragment {

    private TextView exitText;
    private TextView pageText;

    /** WebView that can show a webpage. */
    WebView websiteView;
    /**
     * Read from the arguments in onActivityCreated and treated as a path relative to the assets
     * folder.
     */
    String fileName;

    /**
     * Creates a new instance of this fragment. Arguments supplied to this class are retained across
     * configuration changes.
     */
    public static PdfDialog newInstance(String name) {
        PdfDialog f = new PdfDialog();

        // Supply the file name as an argument.
        Bundle args = new Bundle();
        // This key must match the one read in onActivityCreated.
        args.putString("file_name", name);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != getDialog() && null != getDialog().getWindow()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            layoutParams.width = -1;
            layoutParams.height = -1;
            layoutParams.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(layoutParams);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            Bundle args = getArguments();
            // Without arguments there is no file to load, so the dialog closes. A missing or empty
            // name instead leaves it open with an empty WebView.
            if (args == null) {
                Logger.debug(tag, "Not found Name");
                dismiss();
                return;
            }
            fileName = args.getString("file_name");
            if (fileName == null || TextUtils.isEmpty(fileName)) {
                Logger.debug(tag, "File info error");
                return;
            }
            websiteView.loadUrl("file:///android_asset/" + fileName);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pdf, container, false);
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The stored language code, or "-1" when none is stored, is passed to LanguageUtil before
        // the exit label below is set from resources.
        SharedPreferences prefs = PrefsUtil.getPreferences(getActivity().getApplicationContext());
        String languageToLoad = prefs.getString("language_code", "-1");
        LanguageUtil.applyLanguage(getContext(), languageToLoad);
        // Back presses and outside touches do not close this dialog, so it closes through the exit
        // label or the missing-arguments path.
        setCancelable(false);
        exitText = (TextView) view.findViewById(R.id.exit_text);
        pageText = (TextView) view.findViewById(R.id.page_text);
        websiteView = (WebView) view.findViewById(R.id.website_webview);
        exitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        exitText.setText(R.string.dialog_exit);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
