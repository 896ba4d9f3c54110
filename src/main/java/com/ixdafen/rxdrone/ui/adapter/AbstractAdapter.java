/*
 * Base class for RecyclerView adapters whose subclasses work with typed header, item and footer
 * holders and never cast them. RecyclerView.Adapter's default getItemViewType returns 0, so unless
 * a subclass overrides it, every row is created and bound through the item hooks.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract adapter that dispatches header (view type 1), footer (view type 3)
 * and item (any other view type) holders to their own creators and binders.
 */
public abstract class AbstractAdapter<H extends RecyclerView.ViewHolder, I extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected abstract H createHeaderViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void bindHeaderViewHolder(H headerViewHolder, int position);

    protected abstract I createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(I itemViewHolder, int position);

    protected abstract F createFooterViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void bindFooterViewHolder(F footerViewHolder, int position);

    /**
     * Left for subclasses to set; it stays null until they do.
     */
    protected Context context;

    /**
     * Log tag taken from the runtime subclass's simple name, not from AbstractAdapter.
     */
    protected String tag = getClass().getSimpleName();

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own stored view type, not on the position, so a holder goes
        // to the binder that matches the creator that built it. The unchecked casts hold only if
        // each create method returns its declared type.
        switch (holder.getItemViewType()) {
            case 1:
                bindHeaderViewHolder((H) holder, position);
                break;

            case 3:
                bindFooterViewHolder((F) holder, position);
                break;

            default:
                bindItemViewHolder((I) holder, position);
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Any view type other than 1 or 3, including 0 and 2, goes to createItemViewHolder.
        if (viewType == 1) {
            holder = createHeaderViewHolder(parent, viewType);
        } else if (viewType == 3) {
            holder = createFooterViewHolder(parent, viewType);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }

        return holder;
    }

}
