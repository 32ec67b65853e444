package com.bralerex.picstagrab.frontpage.captions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewAdapter;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionModel;

import java.util.List;

/**
 * Shows the caption list; every row click is passed to the owning view's listener.
 */
public class CaptionsAdapter extends FrontpageViewAdapter<CaptionModel> {

    private CaptionsView.ClickListener itemClickedListener;

    public CaptionsAdapter(List<CaptionModel> data, CaptionsView.ClickListener clickListener) {
        super(data);
        itemClickedListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((CaptionsViewHolder)holder).populate(dataSet.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured at bind time, so a row
                // that has moved since binding still reports the model it now shows. A row with no
                // known position drops the click.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0) return;
                itemClickedListener.onClick(dataSet.get(adapterPosition));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.caption_item, parent, false);
        return new CaptionsViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // The ID is derived from the model's id, not the position, so a row keeps its ID when rows
        // are inserted above it, as with the placeholder at index 0.
        return Objects.hashCode(dataSet.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
