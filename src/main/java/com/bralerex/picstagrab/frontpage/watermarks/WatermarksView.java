/*
 * Lists the stored watermarks and lets the user pick, add, edit or swipe-delete them. init loads
 * rows from WatermarkManager, puts an add placeholder at index 0 while editable, and hands clicks
 * from WatermarksAdapter to ClickListener. In editable mode a click opens an AddWatermarkView
 * overlay inside contentContainer, and a back press or the overlay's closer removes it again. In
 * picking mode a click or a back press goes out through WatermarkSelectedSignal. updateWatermarks
 * rebuilds the list; setEditable calls it, and so do data-changed signals received between
 * onResume and onPause.
 */
package com.bralerex.picstagrab.frontpage.watermarks;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.watermarks.add_watermark.AddWatermarkView;
import com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkManager;
import com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkModel;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.ShowChooserDialogueSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.signals.WatermarkSelectedSignal;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class WatermarksView extends FrameLayout implements FrontpagePageView {

    private Unbinder unbinder;
    @BindView(R.id.watermarks_list)
    RecyclerView watermarksList;
    @BindView(R.id.subcontent_container)
    LinearLayout contentContainer;

    private WatermarksAdapter adapter;
    /**
     * Rows shown by the adapter; while editable, index 0 holds the add placeholder, so stored
     * watermarks start at index 1.
     */
    private List<WatermarkModel> data = new ArrayList<>();
    private Subscription watermarksSubscription;
    private ClickListener myClickListener = new ClickListener();
    /**
     * True means managing watermarks and false means picking one; it switches click, swipe and
     * back-press behaviour.
     */
    private boolean editable;
    /**
     * The edit overlay attached to contentContainer, or null when none is open.
     */
    private AddWatermarkView watermarkView;

    /**
     * Registered only while the page is selected, from onPageSelected until onPageUnselected.
     */
    NavigationControlSignal.BackPressedListener backPressedListener = new NavigationControlSignal.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            return backPressedFunction();
        }
    };

    public WatermarksView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public WatermarksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatermarksView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * An attached, visible overlay is closed first: the method detaches it, clears its model,
     * hides the container and returns true. With no overlay, editable mode returns false and
     * leaves the press to other handlers, while picking mode cancels the selection and returns
     * true. The overlay's closer calls this after a save, so both paths run the same teardown.
     */
    private boolean backPressedFunction() {
        if (watermarkView != null) {
            if (contentContainer.getVisibility() == VISIBLE && contentContainer.indexOfChild(watermarkView) >= 0) {
                contentContainer.removeView(watermarkView);
                watermarkView.setWatermark(null);
                contentContainer.setVisibility(GONE);
                watermarkView = null;
                return true;
            }
        }

        if (editable) {
            return false;
        } else {
            WatermarkSelectedSignal.cancel();
            return true;
        }
    }

    void init(Context context) {
        inflate(context, R.layout.watermarks_view, this);
        unbinder = ButterKnife.bind(this);

        // Set to true here, so the placeholder is added below; setEditable can switch modes later
        // and rebuilds the rows.
        editable = true;

        data = WatermarkManager.getManager().getWatermarks();
        if (editable) {
            // Example: with three stored watermarks the adapter gets four rows, the placeholder at
            // 0 and the watermarks at 1 to 3.
            data.add(0, WatermarkModel.createAddWatermarkPlaceholder(context));
        }

        watermarksList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        watermarksList.setHasFixedSize(true);

        adapter = new WatermarksAdapter(data, myClickListener);
        watermarksList.setAdapter(adapter);

        // Swiping left removes a watermark; the first row (placeholder) cannot be swiped.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Log.d("SWIPE", "Move detected");
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Removes the stored watermark by its title; the rows are rebuilt only when
                // updateWatermarks next runs, for example on a data-changed signal that passes the
                // captions filter.
                WatermarksViewHolder watermarkHolder = (WatermarksViewHolder) viewHolder;
                WatermarkManager.getManager().removeWatermark(watermarkHolder.getName());
                Log.d("SWIPE", "Swipe detected");
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Position 0 is locked while editable, because it then holds the placeholder, which
                // has no stored watermark to remove.
                if (editable && viewHolder.getAdapterPosition() == 0) {
                    return makeMovementFlags(0, 0);
                } else {
                    return makeMovementFlags(0, ItemTouchHelper.LEFT);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(watermarksList);
    }

    /**
     * Rebuilds the rows so the placeholder appears or disappears to match the new mode.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        updateWatermarks();
    }

    /**
     * Requires watermarkView to be set. The overlay fills the container and closes itself through
     * backPressedFunction, and it is brought to the front before the container is made visible.
     */
    private void showWatermarkView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        watermarkView.setLayoutParams(params);
        watermarkView.setCloser(new AddWatermarkView.closeMe() {
            @Override
            public void close() {
                backPressedFunction();
            }
        });
        watermarkView.setBackgroundColor(getResources().getColor(R.color.black_80_over_pampas));
        contentContainer.addView(watermarkView);
        contentContainer.bringChildToFront(watermarkView);
        contentContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onPageSelected() {
        if (adapter == null) {
            adapter = new WatermarksAdapter(data, myClickListener);
            watermarksList.setAdapter(adapter);
        }

        TrackerSignal.trackScreen(getScreenName());
        // Back presses reach this view only while its page is selected.
        NavigationControlSignal.addBackPressedListener(backPressedListener);
    }

    @Override
    public void onPageUnselected() {
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    @Override
    public void onPagerScrolled(float progress) {

    }

    @Override
    public String getScreenName() {
        return "Watermarks";
    }

    @Override
    public void onResume() {
        // Only signals for which didCaptionsChange is true trigger a rebuild, and they are
        // delivered on the main thread because the rebuild touches views.
        watermarksSubscription = DataChangedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(DataChangedSignal::didCaptionsChange)
                .subscribe(signal -> {
                    watermarksDidChange(signal);
                });
    }

    @Override
    public void onPause() {
        // Relies on onResume having run first, because onResume sets this subscription.
        if (!watermarksSubscription.isUnsubscribed()) {
            watermarksSubscription.unsubscribe();
        }
    }

    /**
     * Reloads from the manager instead of editing the old list, re-adds the placeholder when
     * editable, and swaps in a new adapter; true makes RecyclerView remove and recycle the
     * existing row views.
     */
    private void updateWatermarks() {
        data = WatermarkManager.getManager().getWatermarks();
        if (editable) {
            data.add(0, WatermarkModel.createAddWatermarkPlaceholder(getContext()));
        }
        adapter = new WatermarksAdapter(data, myClickListener);
        watermarksList.swapAdapter(adapter, true);
    }

    private void watermarksDidChange(DataChangedSignal signal) {
        updateWatermarks();
    }

    /**
     * In editable mode the placeholder opens the image chooser, and a chosen image opens a new
     * overlay showing it; a real watermark opens an overlay prefilled with it. In picking mode the
     * watermark is sent out as the selection.
     */
    public class ClickListener {

        public void onClick(WatermarkModel watermark) {
            if (editable) {
                if (watermark.isAddWatermarkPlaceholder()) {
                    ShowChooserDialogueSignal.showImageChooser(new ShowChooserDialogueSignal.OnItemChosen() {
                        @Override
                        public void itemChosen(Uri uri) {
                            watermarkView = new AddWatermarkView(getContext());
                            watermarkView.setWatermarkImage(uri);
                            showWatermarkView();
                        }
                    });
                } else {
                    watermarkView = new AddWatermarkView(getContext());
                    watermarkView.setWatermark(watermark);
                    showWatermarkView();
                }
            } else {
                WatermarkSelectedSignal.watermarkSelected(watermark);
            }
        }
    }
}
