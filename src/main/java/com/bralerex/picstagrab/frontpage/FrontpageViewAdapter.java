/*
 * Base RecyclerView adapter over a list of items whose holders extend FrontpageViewHolder. Binding
 * populates a holder and adds it to a set of active holders, and recycling removes it. That set
 * lets scroll offsets, vertical scroll events and pause reach only the rows currently bound.
 */
package com.bralerex.picstagrab.frontpage;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for a recycler view adapter backed by a list of data.
 */
@SuppressWarnings("WeakerAccess")
public abstract class FrontpageViewAdapter<T> extends RecyclerView.Adapter {

    /**
     * Tracks holders between bind and recycle so scroll and pause events reach only live rows.
     */
    private Set<FrontpageViewHolder<T>> activeItems;
    /**
     * The caller's list is kept by reference, so later changes to it show through without any
     * copy.
     */
    protected final List<T> dataSet;

    public FrontpageViewAdapter(final List<T> dataSet) {
        super();
        activeItems = new HashSet<>();
        this.dataSet = dataSet;
        // Stable ids come from item hash codes in getItemId, letting RecyclerView keep rows
        // matched to their items across data changes.
        setHasStableIds(true);
    }

    // -- Active items -- //

    public void addActiveItem(final FrontpageViewHolder<T> holder) {
        activeItems.add(holder);
    }

    // -- RecyclerView overrides -- //

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FrontpageViewHolder frontpageViewHolder = (FrontpageViewHolder) holder;
        // Populating before registering means a holder only receives scroll events once it has
        // data.
        frontpageViewHolder.populate(dataSet.get(position));
        addActiveItem(frontpageViewHolder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        FrontpageViewHolder viewHolder = (FrontpageViewHolder) holder;
        activeItems.remove(viewHolder);
        viewHolder.recycle();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onFailedToRecycleView(final RecyclerView.ViewHolder holder) {
        // Treated like a normal recycle, and returning true lets RecyclerView reuse the view
        // anyway.
        FrontpageViewHolder viewHolder = (FrontpageViewHolder) holder;
        activeItems.remove(viewHolder);
        viewHolder.recycle();
        return true;
    }

    @Override
    public int getItemCount() { return dataSet.size(); }

    @Override
    public long getItemId(final int position) {
        // Items with equal hash codes get the same id, so duplicates or hash collisions in the
        // list share a stable id.
        return dataSet.get(position).hashCode();
    }

    public boolean dataSetEquals(final List<T> dataSet) {
        // Uses List.equals, so the lists match only when they hold equal elements in the same
        // order.
        return this.dataSet.equals(dataSet);
    }

    // -- Scroll and parallax -- //

    public void onRecyclerViewScrolled() {
        for (FrontpageViewHolder<T> item : activeItems) {
            item.onVerticalScroll();
        }
    }

    public void onPagerScrolled(final float offset) {
        for (FrontpageViewHolder<T> item : activeItems) {
            item.onHorizontalScroll(offset);
        }
    }

    // -- Lifecycle -- //
    public void onPause() {
        for (FrontpageViewHolder<T> activeItem : activeItems) {
            activeItem.onPause();
        }
    }
}
