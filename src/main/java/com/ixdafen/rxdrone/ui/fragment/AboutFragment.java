/*
 * Shows the About screen: it fills the version line with the string app_version, a space and the
 * installed versionName. It also takes over the host activity's shared toolbar, setting its
 * background, title and back button. The toolbar is set up before the layout is inflated, and it
 * works on the host's own views, so the host layout must contain generate_toolbar, toolbar_title
 * and toolbar_navigation.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseFragment;

/**
 * About screen: the app's icon, name and installed version.
 */
public class AboutFragment extends BaseFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When there is no activity this returns at once, and the toolbar keeps whatever the
        // previous screen set.
        setupToolbar();
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        TextView versionText = rootView.findViewById(R.id.about_app_version);
        versionText.setText(getString(R.string.app_version) + " " + getVersionName());
        return rootView;
    }

    private String getVersionName() {
        try {
            String name = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            // A package with no versionName yields "", so the line shows just the label and a
            // trailing space.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void setupToolbar() {
        if (getActivity() == null) return;
        LinearLayout toolbar = getActivity().findViewById(R.id.generate_toolbar);
        toolbar.setBackgroundResource(R.mipmap.bg_top_bar);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(getString(R.string.about_app));
        TextView back = getActivity().findViewById(R.id.toolbar_navigation);
        back.setBackgroundResource(R.drawable.ic_return_press);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is checked again because the click can come after the fragment has
                // detached.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
    }
}
