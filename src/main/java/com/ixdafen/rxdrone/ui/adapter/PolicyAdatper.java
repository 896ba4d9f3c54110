/*
 * Shows a list of strings in a RecyclerView as a single choice. Each view holder forwards clicks
 * on its row through an AdapterView.OnItemClickListener built here. That listener stores the
 * clicked position, rebinds every row so only that row's text view is selected, then passes the
 * position on to the caller's listener. Row 0 is selected until the first click.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.Logger;

import java.util.List;

public class PolicyAdatper extends RecyclerView.Adapter<PolicyAdatper.PolicyViewHolder> {
    private Context context;
    private List<String> items;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Holder created by the latest onCreateViewHolder call; reassigned each time a holder is made.
     */
    PolicyViewHolder lastHolder;
    private int selectedPosition = 0;

    public PolicyAdatper(final Context context, List<String> items, AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PolicyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_policy_dialog, viewGroup, false);
        lastHolder = new PolicyViewHolder(layoutView, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = lastHolder.getLayoutPosition();
                // The position kept is the one the holder's onClick passed in, which is its
                // adapter position at click time.
                selectedPosition = position;
                Logger.info("PolicyAdatper","getLayoutPosition= " + lastHolder.getLayoutPosition() );
                Logger.info("PolicyAdatper","mPosition= " + selectedPosition );
                // A full rebind clears the selected state on the old row as well as setting it on
                // the new one.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    // The parent argument is null; getItemId returns RecyclerView.NO_ID unless
                    // overridden.
                    itemClickListener.onItemClick(null, view, selectedPosition, getItemId(selectedPosition));
                }
            }
        });
        return lastHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PolicyViewHolder viewHolder, int i) {
        String item = items.get(i);
        viewHolder.textView.setText(item);
        // Selected state is set on both branches so a recycled view never keeps the previous row's
        // state.
        if (i == selectedPosition){
            Logger.info("PolicyAdatper","position= " + i );
            viewHolder.textView.setSelected(true);
        }else {
            viewHolder.textView.setSelected(false);
        }
    }

    static class PolicyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private AdapterView.OnItemClickListener clickListener;
        TextView textView;

        public PolicyViewHolder(@NonNull View itemView, AdapterView.OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            textView = itemView.findViewById(R.id.tv_policy_key);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no
                // current position.
                clickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
            }
        }
    }
}
