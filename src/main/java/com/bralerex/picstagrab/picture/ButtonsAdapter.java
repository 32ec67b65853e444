/*
 * RecyclerView adapter that shows a list of ButtonData entries as button rows. It inflates the
 * button layout for each row, hands each entry to its holder's populate, and calls the holder's
 * recycle when a row is recycled. swapContents replaces the whole list and redraws every row.
 */
package com.bralerex.picstagrab.picture;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.R;

import java.util.List;

public class ButtonsAdapter extends RecyclerView.Adapter<ButtonViewHolder> {

    /**
     * Equality and hash use only title and enabled, so two entries that differ only in their click
     * listener count as equal.
     */
    public static class ButtonData {

        public ButtonData(String title, View.OnClickListener onButtonClicked, boolean enabled) {
            this.title = title;
            this.onButtonClicked = onButtonClicked;
            this.enabled = enabled;
        }

        public String title;
        public boolean enabled;

        View.OnClickListener onButtonClicked;

        @Override
        public int hashCode() {
            return Objects.hashCode(title, enabled);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ButtonData)) {
                return false;
            }

            ButtonData compareData = (ButtonData) obj;

            if (!Objects.equal(compareData.title, this.title)) {
                return false;
            }

            if (!Objects.equal(compareData.enabled, this.enabled)) {
                return false;
            }

            return true;
        }
    }

    private List<ButtonData> buttons;

    /**
     * Returns null for a position at or past the end, e.g. position 3 in a three-item list; a
     * negative position still reaches get and throws.
     */
    public ButtonData getItemData(int position) {
        if (position < buttons.size()) {
            return buttons.get(position);
        }
        return null;
    }

    public ButtonsAdapter(List<ButtonData> buttons) {
        this.buttons = buttons;
    }

    /**
     * The list is held by reference, so later changes made to it show only after another notify
     * call.
     */
    public void swapContents(List<ButtonData> buttons) {
        this.buttons = buttons;
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(ButtonViewHolder holder) {
        holder.recycle();
        super.onViewRecycled(holder);
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View buttonView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picstagrab_button, parent, false);

        return new ButtonViewHolder(buttonView);
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder viewHolder, int position) {
        viewHolder.populate(buttons.get(position));
    }

    /**
     * The id is the entry's hash, so entries with the same title and enabled flag share an id.
     */
    @Override
    public long getItemId(int position) {
        return buttons.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }
}
