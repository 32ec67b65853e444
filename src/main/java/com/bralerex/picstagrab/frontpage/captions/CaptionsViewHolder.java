/*
 * Holds one caption row: populate binds the title view, remembers the model and sets the row
 * click, and recycle undoes all three so a reused holder starts empty.
 */
package com.bralerex.picstagrab.frontpage.captions;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewHolder;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionModel;

public class CaptionsViewHolder extends FrontpageViewHolder<CaptionModel> {

    @BindView(R.id.caption_title)
    TextView titleView;

    private CaptionModel model;
    private final View root;
    Unbinder unbinder;


    public CaptionsViewHolder(View itemView) {
        super(itemView);
        root = itemView;
    }

    public void populate(CaptionModel model, View.OnClickListener onClickListener) {
        unbinder = ButterKnife.bind(this, root);
        this.model = model;
        root.setOnClickListener(onClickListener);
        titleView.setText(model.getTitle());
    }

    @Override
    public void recycle() {
        root.setOnClickListener(null);
        unbinder.unbind();
        model = null;
        super.recycle();
    }

    /**
     * Caption rows carry no image.
     */
    @Override
    protected String getImageUrl(int position) {
        return "";
    }

    /**
     * Falls back to an empty title for a holder that was never populated or was recycled; the
     * swipe handler passes this title to removeCaption.
     */
    public String getCaptionName() {
        if (model != null) return model.getTitle();
        return "";
    }
}
