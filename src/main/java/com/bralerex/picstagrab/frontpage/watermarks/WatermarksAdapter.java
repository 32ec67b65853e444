/*
 * Supplies WatermarkModel items to a RecyclerView, one caption_item row per model, each held in a
 * WatermarksViewHolder. Row clicks are passed to a WatermarksView.ClickListener together with the
 * model that was clicked. The list comes from FrontpageViewAdapter as dataSet, and the item count
 * follows its size.
 */
package com.bralerex.picstagrab.frontpage.watermarks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewAdapter;
import com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkModel;

import java.util.List;

public class WatermarksAdapter extends FrontpageViewAdapter<WatermarkModel> {

    private WatermarksView.ClickListener itemClickedListener;

    public WatermarksAdapter(List<WatermarkModel> dataset, WatermarksView.ClickListener listener) {
        super(dataset);
        this.itemClickedListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates every holder this adapter receives.
        WatermarksViewHolder vh = (WatermarksViewHolder) holder;
        vh.populate(dataSet.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so the click follows the item even if it
                // moved after binding. A row with no known position drops the click.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0) return;
                itemClickedListener.onClick(dataSet.get(adapterPosition));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new WatermarksViewHolder(inflater.inflate(R.layout.caption_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The item id is a hash of the model's id, so two models with equal ids get the same item
        // id.
        return Objects.hashCode(dataSet.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
