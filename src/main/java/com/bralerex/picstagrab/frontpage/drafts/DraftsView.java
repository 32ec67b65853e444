/*
 * Front-page page that lists saved drafts. A right swipe on a row deletes that draft through
 * DraftsManager, and a tap opens a OneDraftView over the list inside contentContainer, which a
 * back press closes again. While resumed, it rebuilds the list on each drafts-changed signal.
 * onPause reads the subscription that onResume creates, so onResume must run first. The back-press
 * listener is registered only between onPageSelected and onPageUnselected.
 */
package com.bralerex.picstagrab.frontpage.drafts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftsManager;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DraftsView extends RelativeLayout implements FrontpagePageView {

    @BindView(R.id.drafts_list)
    RecyclerView draftsList;

    @BindView(R.id.subcontent_container)
    LinearLayout contentContainer;

    private List<DraftModel> data = new ArrayList<>();

    private DraftsAdapter adapter;

    private Subscription draftsSubscription;

    private ClickListener myClickListener = new ClickListener();

    /**
     * The one sub view shown over the list, or null while only the list is visible.
     */
    View visibleSubView = null;

    NavigationControlSignal.BackPressedListener backPressedListener = new NavigationControlSignal.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            // True means this page consumed the back press.
            return backPressedFunction();
        }
    };

    public DraftsView(Context context) {
        super(context);
        init(context);
    }

    public DraftsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraftsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Consumes the back press only when a sub view is shown and still inside the container. It
     * then removes the view, hides the container and returns true; otherwise it returns false and
     * leaves the press to other handlers.
     */
    private boolean backPressedFunction() {

        boolean result = false;

        if (visibleSubView != null) {
            if (contentContainer.getVisibility() == VISIBLE) {
                int indexOfChild = contentContainer.indexOfChild(visibleSubView);
                if (indexOfChild >= 0) {
                    contentContainer.removeView(visibleSubView);
                    contentContainer.setVisibility(GONE);
                    visibleSubView = null;
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The container is made visible first; the sub view then fills it on a black background and is
     * raised above any other children.
     */
    private void showView(View v) {
        contentContainer.setVisibility(VISIBLE);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v.setBackgroundColor(getResources().getColor(R.color.black));
        visibleSubView = v;
        contentContainer.addView(visibleSubView);
        contentContainer.bringChildToFront(visibleSubView);
    }

    public class ClickListener {
        public void onClick(DraftModel clicked) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with the container as parent only for layout params; the false flag leaves
            // it unattached until showView adds it.
            OneDraftView oneDraftView = (OneDraftView) inflater.inflate(R.layout.one_draft, contentContainer, false);
            // The new view is resumed and selected, which tracks its screen, before setDraft hands
            // it the draft's media.
            oneDraftView.onResume();
            oneDraftView.onPageSelected();
            oneDraftView.setDraft(clicked);
            showView(oneDraftView);
        }
    }

    void init(Context context) {
        inflate(context, R.layout.drafts_view, this);
        ButterKnife.bind(this);

        data = DraftsManager.getManager(getContext()).getAllDrafts();
        draftsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Tells the RecyclerView that adapter changes don't alter its own size.
        draftsList.setHasFixedSize(true);
        this.adapter = new DraftsAdapter(data, myClickListener);
        draftsList.setAdapter(this.adapter);

        // Swiping a draft to the right deletes it
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Log.d("SWIPE", "Move detected");
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row is identified by the name in its holder. This callback changes neither
                // data nor the adapter; both are replaced only in updateDrafts.
                DraftsViewHolder dvh = (DraftsViewHolder)viewHolder;
                String name = dvh.getDraftName();
                DraftsManager.getManager(getContext()).deleteDraft(name);
                Log.d("SWIPE", "Swipe detected");
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(draftsList);
    }

    @Override
    public void onPageSelected() {
        if (adapter == null) {
            adapter = new DraftsAdapter(data, myClickListener);
            draftsList.setAdapter(adapter);
        }

        TrackerSignal.trackScreen(getScreenName());
        // Added here and removed in onPageUnselected, so back presses reach this page only while
        // it is the selected page.
        NavigationControlSignal.addBackPressedListener(backPressedListener);
    }

    @Override
    public void onPageUnselected() {
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    @Override
    public void onPagerScrolled(float f) {

    }

    @Override
    public String getScreenName() {
        return getContext().getString(R.string.frontpage_page_title_drafts);
    }

    private void updateDrafts(DataChangedSignal signal) {
        // Rebuilds the adapter from a fresh list. swapAdapter with false keeps the current row
        // views so the new adapter can reuse them.
        data = DraftsManager.getManager(getContext()).getAllDrafts();
        this.adapter = new DraftsAdapter(data, myClickListener);
        draftsList.swapAdapter(adapter, false);
    }

    @Override
    public void onResume() {
      // observeOn moves delivery to the main thread because updateDrafts touches views, and the
      // filter passes only signals that report a drafts change.
      draftsSubscription = DataChangedSignal.observe().observeOn(AndroidSchedulers.mainThread())
              .filter(DataChangedSignal::didDraftsChange)
              .subscribe(this::updateDrafts);
    }

    @Override
    public void onPause() {
        if (draftsSubscription.isUnsubscribed() == false) {
            draftsSubscription.unsubscribe();
        }
    }

}
