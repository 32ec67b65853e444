/*
 * Row holder for the button list: it keeps the item view, binds the card and title on each
 * populate, and styles them from a ButtonsAdapter.ButtonData. recycle removes the click listener
 * and clears the binding.
 */
package com.bralerex.picstagrab.picture;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;

public class ButtonViewHolder extends RecyclerView.ViewHolder {

    private View root;

    @BindView(R.id.button_card)
    CardView buttonCard;

    @BindView(R.id.button_title)
    TextView buttonTitle;

    private Unbinder unbinder;


    public ButtonViewHolder(View itemView) {
        super(itemView);

        root = itemView;
    }

    /**
     * Binds views afresh on every call, so recycle must follow a populate; before any populate the
     * unbinder is still null.
     */
    public void populate(ButtonsAdapter.ButtonData data) {
        unbinder = ButterKnife.bind(this, root);

        if (data.enabled) {
            buttonTitle.setTextColor(ContextCompat.getColor(buttonTitle.getContext(), R.color.white));
        } else {
            buttonTitle.setTextColor(ContextCompat.getColor(buttonTitle.getContext(), R.color.black_20_over_pampas));
        }

        buttonCard.setForeground(ContextCompat.getDrawable(buttonCard.getContext(), data.enabled ? R.drawable.square_ripple_background_black : R.color.black_50_over_pampas));
        buttonTitle.setText(data.title);
        buttonCard.setEnabled(data.enabled);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the enabled flag of the data captured when this row was populated, not
                // the card's current state, and passes the item view to the caller's listener.
                if (data.enabled) {
                    if (data.onButtonClicked != null) {
                        data.onButtonClicked.onClick(root);
                    }
                }
            }
        });
    }

    public void recycle() {
        // Drops the listener so the previous row's data can no longer be reached from a click.
        root.setOnClickListener(null);
        unbinder.unbind();
    }
}
