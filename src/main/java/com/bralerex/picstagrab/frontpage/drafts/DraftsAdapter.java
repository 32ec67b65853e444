/*
 * Supplies DraftModel rows to a RecyclerView. Each row inflates draft_item into a DraftsViewHolder
 * and is filled from the list given to the constructor. A tap on a row is passed to DraftsView's
 * ClickListener together with the draft at the row's current position.
 */
package com.bralerex.picstagrab.frontpage.drafts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewAdapter;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel;

import java.util.List;

public class DraftsAdapter extends FrontpageViewAdapter<DraftModel> {

    private DraftsView.ClickListener itemClickedListener;

    public DraftsAdapter(List<DraftModel> data, DraftsView.ClickListener clickListener) {
        super(data);
        itemClickedListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View oneDraftView = inflater.inflate(R.layout.draft_item, parent, false);
        return new DraftsViewHolder(oneDraftView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((DraftsViewHolder) holder).populate(dataSet.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adapter position can be NO_POSITION while a layout update is pending; such a
                // click is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0) return;
                // The draft is looked up when the click happens, not when the row is bound, so a
                // row that has moved since binding still reports the draft it now shows.
                itemClickedListener.onClick(dataSet.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the draft name, so two drafts with the same name get the same id.
        return Objects.hashCode(dataSet.get(position).getDraftName());
    }

}
