/*
 * Feeds a RecyclerView with one row per UserDO from the list it is given, each row shown by a
 * UsernameViewHolder. Row clicks are passed to the AccountsFragment listener as the UserDO at the
 * row's current position. Row ids come from the account's hash.
 */
package com.bralerex.picstagrab.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.bralerex.igservice.DO.UserDO;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewAdapter;

import java.util.List;

public class UsernameViewAdapter extends FrontpageViewAdapter<UserDO> {

    private AccountsFragment.EntryClickedListener itemClickedListener;

    public UsernameViewAdapter(List<UserDO> dataSet, AccountsFragment.EntryClickedListener itemClickedListener) {
        super(dataSet);
        this.itemClickedListener = itemClickedListener;
    }

    /**
     * The cast holds because onCreateViewHolder creates only UsernameViewHolder rows.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UsernameViewHolder usernameViewHolder = (UsernameViewHolder) holder;

        usernameViewHolder.populate(dataSet.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, not the bound position, so a row that moved
                // since binding still reports the right account. A row with no known position
                // while the list updates drops the click.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0) return;
                itemClickedListener.onClick(dataSet.get(adapterPosition));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return Objects.hashCode(dataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the RecyclerView attaches the row view itself. The parent
        // is still passed so the row's layout params are resolved.
        return new UsernameViewHolder(inflater.inflate(R.layout.search_entry_view, parent, false));
    }
}
