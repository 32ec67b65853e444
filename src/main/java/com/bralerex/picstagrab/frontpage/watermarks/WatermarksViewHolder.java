/*
 * Holds one watermark row: populate binds the row views, shows the title and attaches the click
 * listener, and recycle undoes all three, so populate must run before recycle.
 */
package com.bralerex.picstagrab.frontpage.watermarks;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewHolder;
import com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkModel;

public class WatermarksViewHolder extends FrontpageViewHolder<WatermarkModel> {

    private WatermarkModel model;
    private final View root;
    private Unbinder unbinder;
    @BindView(R.id.caption_title)
    TextView titleView;

    public WatermarksViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
    }

    public void populate(WatermarkModel watermarkModel, View.OnClickListener onClickListener) {
        unbinder = ButterKnife.bind(this, root);

        model = watermarkModel;

        root.setOnClickListener(onClickListener);

        titleView.setText(watermarkModel.getTitle());
    }

    @Override
    public void recycle() {
        root.setOnClickListener(null);

        model = null;

        // The unbinder is set in populate, so each recycle releases the binding made for that row.
        unbinder.unbind();

        super.recycle();
    }

    /**
     * The title is also the key the swipe handler passes to removeWatermark; a holder with no
     * model returns the empty string.
     */
    public String getName() {
        return (model != null)? model.getTitle() : "";
    }

    @Override
    protected String getImageUrl(int imageWidth) {
        return "";
    }
}
