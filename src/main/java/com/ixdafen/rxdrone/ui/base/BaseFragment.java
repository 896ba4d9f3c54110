/*
 * Base fragment that writes a verbose log line, tagged with the runtime class name, for each
 * lifecycle callback it overrides. In onCreate it also fetches the MainApplication singleton and
 * the WifiHelper instance built from it, and exposes both to subclasses as public fields.
 * Subclasses that override these callbacks should call super so that the logging and this setup
 * still run.
 */
package com.ixdafen.rxdrone.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.WifiHelper;

public class BaseFragment extends Fragment implements ActivityCallback {
    public String className;
    /**
     * The chained assignment gives className and tag the same value: the simple name of the
     * concrete subclass, not BaseFragment.
     */
    protected String tag = className = getClass().getSimpleName();
    /**
     * Stays null until onCreate runs with an activity attached, so subclasses must not use it in
     * constructors or field initialisers.
     */
    public WifiHelper wifiHelper;
    public MainApplication application;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.verbose(tag, "onActivityCreated..");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Logger.verbose(tag, "onAttach..");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose(tag, "onCreate..");
        // When no activity is attached, setup is skipped and both application and wifiHelper stay
        // null.
        if (getActivity() == null) {
            return;
        }
        application = MainApplication.getInstance();
        // Built from the application object obtained on the line above, so these two steps must
        // stay in this order.
        wifiHelper = WifiHelper.getInstance(application);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.verbose(tag, "onCreateView..");
        // Returns whatever the base Fragment creates, so a subclass that needs its own layout must
        // override this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(tag, "onDestroy..");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.verbose(tag, "onDestroyView..");
    }

    @Override
    public void onDetach() {

        super.onDetach();
        Logger.verbose(tag, "onDetach..");
    }

    @Override
    public void onPause() {

        super.onPause();
        Logger.verbose(tag, "onPause..");
    }

    @Override
    public void onResume() {

        super.onResume();
        Logger.verbose(tag, "onResume..");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.verbose(tag, "onStart..");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.verbose(tag, "onStop..");
    }

}
