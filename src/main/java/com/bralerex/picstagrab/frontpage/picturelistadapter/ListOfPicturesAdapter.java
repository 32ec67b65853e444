/*
 * Binds a list of MediaModel items into cells inflated from picture_item, and forwards a tap or a
 * double tap on a cell to the ClickListener of ListOfPicturesView. The list is handed to the
 * superclass and read here as dataSet. The owning view either appends to that same list and calls
 * notifyDataSetChanged, or replaces it along with a new adapter.
 */
package com.bralerex.picstagrab.frontpage.picturelistadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.FrontpageViewAdapter;

import java.util.List;

public class ListOfPicturesAdapter extends FrontpageViewAdapter<MediaModel> {

    private ListOfPicturesView.ClickListener itemClickedListener;


    public ListOfPicturesAdapter(List<MediaModel> dataSet, ListOfPicturesView.ClickListener listener) {
        super(dataSet);
        this.itemClickedListener = listener;
    }

    /**
     * Both listeners look up the position when tapped, not when bound, so a recycled or moved
     * holder reports its current item. A position of -1, given while no position is known, or an
     * index past a shrunk list makes the tap do nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ListOfPicturesViewHolder)holder).populate(dataSet.get(position),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0 || adapterPosition >= dataSet.size()) return;
                itemClickedListener.onClick(dataSet.get(adapterPosition));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0 || adapterPosition >= dataSet.size()) return;
                itemClickedListener.onDoubleTap(dataSet.get(adapterPosition));
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.picture_item, parent, false);
        return new ListOfPicturesViewHolder(view);
    }

    /**
     * The id comes from Guava's varargs Objects.hashCode, which hashes a one-element array: an id
     * whose hashCode is h gives 31 + h, and a null id gives 31.
     */
    @Override
    public long getItemId(int position) {
        return Objects.hashCode(dataSet.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
