/*
 * A full-screen dialog fragment that can't be cancelled. It lists policy keys from a string array
 * and, when one is tapped, shows the title and message at the same index from two parallel arrays.
 * Tapping either of the two icons calls the ActionListener's onConfirm, if one is set, and then
 * dismisses. A scroll listener swaps the top and bottom indicator icons when scrolling stops,
 * depending on whether the list can scroll further. newInstance applies the style and the listener
 * before the fragment is shown.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.adapter.PolicyAdatper;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.util.Logger;

import java.util.Arrays;

public class PolicyDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView accessIcon;
    private ImageView warnIcon;
    private RecyclerView policyList;
    private TextView titleView, messageView;
    private ImageView topIcon,bottomIcon;

    private PolicyAdatper adapter;
    /**
     * Parallel arrays read from resources in onCreateView. An item's position indexes titles and
     * messages directly, so all three arrays must share one order. titles and messages need at
     * least as many entries as keys.
     */
    String [] keys,titles,messages;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, once the dialog window exists. It stretches the window to match
        // its parent in both directions, centres it and sets the dialog background.
        if(getDialog() != null && getDialog().getWindow() != null){
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(wlp);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
    }

    @Override
    public void onClick(View v) {
        // These guards return early when the fragment has no activity, has no dialog or gets a
        // null view. In those states neither the listener call nor dismiss happens.
        if(getActivity() == null){
            return;
        }

        if(getDialog() == null){
            return;
        }

        if(v == null){
            return;
        }

        // Both icons do the same thing: confirm, then dismiss. No path here reports a refusal.
        switch (v.getId()){
            case R.id.policy_access:
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
                dismiss();
                break;
            case R.id.policy_warn:
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_policy, container,false);

        if(getDialog() != null){
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // For a DialogFragment this also blocks the back key, so closing goes through the icon
        // handlers or an outside dismiss call.
        setCancelable(false);//设置点击外部无法取消dialog

        accessIcon = view.findViewById(R.id.policy_access);
        warnIcon = view.findViewById(R.id.policy_warn);
        policyList = view.findViewById(R.id.policy_rv_view);
        titleView = view.findViewById(R.id.tv_policy_title);
        messageView = view.findViewById(R.id.tv_policy_msg);
        topIcon = view.findViewById(R.id.iv_top);
        bottomIcon = view.findViewById(R.id.iv_bottom);


        accessIcon.setOnClickListener(this);
        warnIcon.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        policyList.setLayoutManager(manager);
        policyList.setHasFixedSize(true);

        keys = getResources().getStringArray(R.array.policy_key);
        titles = getResources().getStringArray(R.array.policy_title);
        messages = getResources().getStringArray(R.array.policy_msg);

        // The adapter receives only the keys. The position in its click callback selects the
        // matching title and message, so tapping the third key shows titles[2] and messages[2].
        adapter = new PolicyAdatper(getActivity(), Arrays.asList(keys), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.info("PolicyDialog", "position= " + position);
                titleView.setText(titles[position]);
                messageView.setText(messages[position]);
            }
        });
        policyList.setAdapter(adapter);

        policyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                String str = "onScrollStateChanged= " + dx + " - " + dy;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // Indicators change only when scrolling settles. If the list can't scroll down, it
                // is at its end: the bottom icon hides and the top icon shows. If it can't scroll
                // up, it is at its start, and the reverse happens. In between, both icons show. A
                // list too short to scroll in either direction takes the first branch.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    if(!policyList.canScrollVertically(1)){
                        bottomIcon.setVisibility(View.INVISIBLE);
                        topIcon.setVisibility(View.VISIBLE);
                    }else if(!policyList.canScrollVertically(-1)){
                        topIcon.setVisibility(View.INVISIBLE);
                        bottomIcon.setVisibility(View.VISIBLE);
                    }else{
                        topIcon.setVisibility(View.VISIBLE);
                        bottomIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stays null unless set. Every use checks for null first.
     */
    private ActionListener clickListener;


    public void setOnClickStateListener(final ActionListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);


    }


    /**
     * Sets STYLE_NO_TITLE with the full-screen theme and stores the listener on the new instance.
     * Both must happen before show for the style to take effect when the dialog is built.
     */
    public static PolicyDialog newInstance(ActionListener listener){
        PolicyDialog dialog = new PolicyDialog();
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.FullSreenDialogTheme;
        dialog.setStyle(style, theme);
        dialog.setOnClickStateListener(listener);
        return dialog;
    }
}
