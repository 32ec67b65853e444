/*
 * Shows a list of search entries in a RecyclerView, one search_entry_view row per entry, and
 * passes a tapped row's entry to the SearchView.EntryClickedListener given at construction. Rows
 * are SearchEntryViewHolder instances: onBindViewHolder fills one with its entry and a click
 * handler, and onViewRecycled resets it before the holder is reused, so each bind is paired with
 * one reset.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.search.SearchEntry;
import com.bralerex.picstagrab.frontpage.FrontpageViewAdapter;

import java.util.List;

public class SearchAdapter extends FrontpageViewAdapter<SearchEntry> {

    private SearchView.EntryClickedListener itemClickedListener;
    public SearchAdapter(List<SearchEntry> dataSet, SearchView.EntryClickedListener itemClickedListener) {
        super(dataSet);
        this.itemClickedListener = itemClickedListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SearchEntryViewHolder)holder).populate(dataSet.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at bind time,
                // so a row that moved since binding still reports its current entry.
                int pos = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) while the row is being removed; such
                // a click is dropped, as is one past the end of the list.
                if (pos >= 0 && dataSet.size() > pos) {
                    itemClickedListener.onClick(dataSet.get(pos));
                }
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof SearchEntryViewHolder) {
            SearchEntryViewHolder searchHolder = (SearchEntryViewHolder)holder;
            searchHolder.reset();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View root = inflater.inflate(R.layout.search_entry_view, parent, false);

        return new SearchEntryViewHolder(root);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Guava's Objects.hashCode, which hashes the entry inside a one-element
        // array: an entry whose hashCode is 5 gets 31 + 5 = 36, and equal entries share an id.
        return Objects.hashCode(dataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
