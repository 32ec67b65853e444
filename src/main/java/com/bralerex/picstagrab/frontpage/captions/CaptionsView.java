/*
 * Shows the saved captions from CaptionsManager in a vertical RecyclerView, with an add-caption
 * placeholder at index 0 while editable. A tap goes to ClickListener, which either opens an
 * AddCaptionView over the list in contentContainer (editable) or emits CaptionSelectedSignal. A
 * left swipe removes the caption by title through the manager. updateCaptions rebuilds the list
 * and adapter when editable changes, or when a captions DataChangedSignal arrives between onResume
 * and onPause. Back presses are handled only between onPageSelected and onPageUnselected, and an
 * open editor is closed before anything else.
 */
package com.bralerex.picstagrab.frontpage.captions;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.captions.add_caption.AddCaptionView;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionModel;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionsManager;
import com.bralerex.picstagrab.signals.CaptionSelectedSignal;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CaptionsView  extends FrameLayout implements FrontpagePageView {

    @BindView(R.id.captions_list)
    RecyclerView captionsList;
    @BindView(R.id.subcontent_container)
    LinearLayout contentContainer;

    private CaptionsAdapter adapter;
    /**
     * Rows the adapter shows; index 0 is the placeholder while editable, which the swipe rule in
     * init relies on.
     */
    private List<CaptionModel> data = new ArrayList<>();
    private boolean editable;

    /**
     * Editor currently shown over the list, or null when none is open.
     */
    private AddCaptionView captionView;

    private ClickListener myClickListener = new ClickListener();
    private Subscription captionsSubscription;

    public CaptionsView(Context context) {
        super(context);
        init(context);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Registered in onPageSelected and removed in onPageUnselected, so back presses reach this
     * page only while it is showing.
     */
    NavigationControlSignal.BackPressedListener backPressedListener = new NavigationControlSignal.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            return backPressedFunction();
        }
    };

    /**
     * Returns true when the back press is consumed. An open editor is removed, cleared and hidden
     * first. With no editor, an editable page lets the press pass on (false), while a read-only
     * page cancels the caption selection and consumes it.
     */
    private boolean backPressedFunction() {
        if (captionView != null) {
            if (contentContainer.getVisibility() == VISIBLE) {
                if (contentContainer.indexOfChild(captionView) >= 0) {
                    contentContainer.removeView(captionView);
                    captionView.setCaption(null);
                    contentContainer.setVisibility(GONE);
                    captionView = null;
                    return true;
                }
            }
        }
        if (editable) return false;
        CaptionSelectedSignal.cancel();
        return true;
    }

    /**
     * Rebuilds the list so the placeholder row appears or disappears with the new mode.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        updateCaptions();
    }

    void init(Context context) {
        inflate(context, R.layout.captions_view, this);
        ButterKnife.bind(this);
        // Set before the data is loaded, so a freshly built view always starts with the
        // placeholder row.
        editable = true;
        data = CaptionsManager.getManager().getCaptions();
        if (editable) {
            data.add(0, CaptionModel.createAddCaptionPlaceholder(context));
        }
        captionsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        captionsList.setHasFixedSize(true);
        adapter = new CaptionsAdapter(data, myClickListener);
        captionsList.setAdapter(adapter);


        // No drag directions and only LEFT as a swipe direction: rows can be swiped left but never
        // reordered.
        ItemTouchHelper.SimpleCallback swipeHandler = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Log.d("SWIPE", "Move detected");
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The row is not taken out of the adapter here; the list changes only when
                // updateCaptions rebuilds it from the manager.
                CaptionsViewHolder vh = (CaptionsViewHolder) viewHolder;
                CaptionsManager.getManager().removeCaption(vh.getCaptionName());
                Log.d("SWIPE", "Swipe detected");
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The first row, the placeholder while editable, cannot be swiped away
                if (editable && viewHolder.getAdapterPosition() == 0) return makeMovementFlags(0, 0);
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(captionsList);
    }

    @Override
    public void onPageSelected() {
        if (adapter == null) {
            adapter = new CaptionsAdapter(data, myClickListener);
            captionsList.setAdapter(adapter);
        }
        TrackerSignal.trackScreen(getScreenName());
        NavigationControlSignal.addBackPressedListener(backPressedListener);
    }

    @Override
    public void onPageUnselected() {
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    @Override
    public void onPagerScrolled(float scrolledAmount) {
    }

    @Override
    public String getScreenName() {
        return getContext().getString(R.string.frontpage_page_title_captions);
    }

    /**
     * Reloads captions from the manager, re-adds the placeholder when editable, and swaps in a new
     * adapter; passing true to swapAdapter removes and recycles the existing row views.
     */
    private void updateCaptions() {

        data = CaptionsManager.getManager().getCaptions();
        if (editable) {
            data.add(0, CaptionModel.createAddCaptionPlaceholder(getContext()));
        }

        adapter = new CaptionsAdapter(data, myClickListener);
        captionsList.swapAdapter(adapter, true);
    }

    private void captionsDidChange(DataChangedSignal unused) {
        updateCaptions();
    }

    @Override
    public void onResume() {
        // observeOn puts the callback on the main thread, since updateCaptions touches views;
        // filter drops signals that are not about captions.
        captionsSubscription = DataChangedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(DataChangedSignal::didCaptionsChange)
                .subscribe(this::captionsDidChange);
    }

    @Override
    public void onPause() {
        // Relies on onResume having run first, since the subscription field is set only there.
        if (!captionsSubscription.isUnsubscribed())
            captionsSubscription.unsubscribe();
    }

    public class ClickListener {
        public void onClick(CaptionModel clickedModel) {

            // In edit mode a new editor is built for every tap; the placeholder model opens it
            // blank, a real caption opens it filled in.
            if (editable) {
                captionView = new AddCaptionView(getContext());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                captionView.setLayoutParams(layoutParams);
                captionView.setCaption(clickedModel);
                // Saving closes through the same path as a back press, so the editor is removed
                // and the container hidden the same way.
                captionView.setCloser(new AddCaptionView.closeMe() {
                    @Override
                    public void close() {
                        backPressedFunction();
                    }
                });
                captionView.setBackgroundColor(getResources().getColor(R.color.black_80_over_pampas));
                // Added to contentContainer because backPressedFunction finds the open editor
                // there with indexOfChild.
                contentContainer.addView(captionView);
                contentContainer.bringChildToFront(captionView);
                contentContainer.setVisibility(VISIBLE);
            } else {
                CaptionSelectedSignal.captionSelected(clickedModel);
            }
        }
    }
}
