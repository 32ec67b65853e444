/*
 * A card-style button: construction inflates the button layout into this view, binds the root,
 * card and title, and forces the root to wrap its width and fill its height. Callers set the title
 * and a listener, and setActive changes text colour, card foreground and enabled state together. A
 * click reaches the caller's listener only while the card is enabled.
 */
package com.bralerex.picstagrab.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;

public class ButtonView extends FrameLayout {


    @BindView(R.id.root_button)
    FrameLayout root;

    @BindView(R.id.button_card)
    CardView buttonCard;

    @BindView(R.id.button_title)
    TextView buttonTitle;

    /**
     * Read only at click time, so setClickListener may be called before or after setActive and the
     * latest listener is the one used.
     */
    private OnClickListener onButtonClicked;

    private Unbinder unbinder;

    public ButtonView(Context context) {
        super(context);
        init(context);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setClickListener(OnClickListener listener) {
        onButtonClicked = listener;
    }

    public void setTitle(String title) {
        buttonTitle.setText(title);
    }

    /**
     * Each call replaces this view's own click listener with one that checks the card's enabled
     * state when clicked, so before the first setActive a click goes nowhere.
     */
    public void setActive(boolean active) {
        if (active) {
            buttonTitle.setTextColor(ContextCompat.getColor(buttonTitle.getContext(), R.color.white));
        } else {
            buttonTitle.setTextColor(ContextCompat.getColor(buttonTitle.getContext(), R.color.black_20_over_pampas));
        }

        buttonCard.setForeground(ContextCompat.getDrawable(buttonCard.getContext(), active ? R.drawable.square_ripple_background_black : R.color.black_50_over_pampas));
        buttonCard.setEnabled(active);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCard.isEnabled()) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onClick(ButtonView.this);
                    }
                }
            }
        });
    }


    private FrameLayout init(Context context) {
        View inflated = inflate(context, R.layout.picstagrab_button, this);
        unbinder = ButterKnife.bind(this);

        // The params are overwritten after inflation, so any width and height set in the layout
        // file are replaced with wrap content wide and match parent tall.
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        rootParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        rootParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        root.setLayoutParams(rootParams);

        return (FrameLayout) inflated;
    }
}
