/*
 * Row holder for one draft in the drafts list. populate binds the row's views with ButterKnife on
 * each call, then sets the click listener, the draft name and the draft's image. recycle clears
 * the image, the listener, the bindings and the draft, so populate must have run before recycle.
 */
package com.bralerex.picstagrab.frontpage.drafts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewHolder;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel;

public class DraftsViewHolder extends FrontpageViewHolder<DraftModel> {

    private DraftModel draft;

    private final View root;

    Unbinder unbinder;

    @BindView(R.id.draft_title)
    TextView titleView;

    @BindView(R.id.draft_image)
    ImageView draftIcon;

    public DraftsViewHolder(final View root) {
        super(root);
        this.root = root;
    }

    @Override
    public void recycle() {
        draftIcon.setImageBitmap(null);
        root.setOnClickListener(null);
        unbinder.unbind();
        draft = null;
        super.recycle();
    }

    public void populate(DraftModel draft, View.OnClickListener onClickListener) {

        unbinder = ButterKnife.bind(this, root);

        this.draft = draft;
        root.setOnClickListener(onClickListener);

        titleView.setText(draft.getDraftName());
        draftIcon.setImageBitmap(draft.getImage(root.getContext()));
    }

    /**
     * Returns "" when no draft is bound, before populate or after recycle, so a swipe on such a
     * row passes an empty name to deleteDraft.
     */
    public String getDraftName() {
        if (draft != null) {
            return draft.getDraftName();
        } else {
            return "";
        }
    }

    @Override
    protected String getImageUrl(int pos) {
        // No URL is given; the row's image is the bitmap taken from the draft in populate.
        return "";
    }

}
