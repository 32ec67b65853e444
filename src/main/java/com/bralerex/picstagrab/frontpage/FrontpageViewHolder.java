/*
 * Base RecyclerView holder for front page rows. populate registers a persistent layout listener
 * that records row and list heights, plus a one-shot listener that passes the item to
 * onInitialLayoutComplete once real sizes exist. recycle and onPause release subscriptions, and
 * recycle also removes the size listener. Subclasses override hooks for image URLs, parallax,
 * saturation, scrolling and playback.
 */
package com.bralerex.picstagrab.frontpage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Base class for a viewholder backed by some data.
 */
@SuppressWarnings({"WeakerAccess", "unused", "ConstantConditions"})
public abstract class FrontpageViewHolder<T> extends RecyclerView.ViewHolder {

    // Default parallax factor, returned by getParallaxAmount unless a subclass overrides it.
    public static final float PARALLAX_AMOUNT = 0.2f;

    private final View root;

    // Image loading constraints
    private int listHeight;
    private int itemHeight;

    private String loadedBackgroundImageUrl = "";

    // Cleared in recycle and onPause.
    private List<Subscription> subscriptions = new ArrayList<>();

    public FrontpageViewHolder(final View view) {
        super(view);

        root = view;
    }

    // Kept in a field so recycle can remove this exact listener instance; a freshly created lambda
    // would not match.
    private View.OnLayoutChangeListener updateSizesOnLayoutChange =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                updateSizes(v);
            };

    public void populate(final T item) {
        root.addOnLayoutChangeListener(updateSizesOnLayoutChange);
        // A one-shot listener that removes itself on first layout, so onInitialLayoutComplete runs
        // once per populate with real view sizes.
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    final View view,
                    final int left,
                    final int top,
                    final int right,
                    final int bottom,
                    final int oldLeft,
                    final int oldTop,
                    final int oldRight,
                    final int oldBottom) {
                root.removeOnLayoutChangeListener(this);
                onInitialLayoutComplete(item);
            }
        });

        // Hook called after the layout listeners are registered.
        subscribeToPlaybackState();
    }

    public void recycle() {
        root.removeOnLayoutChangeListener(updateSizesOnLayoutChange);
        clearSubscriptions();
    }

    protected void subscribeToPlaybackState() {}

    public void onHorizontalScroll(final float position) { }
    public void onVerticalScroll() { }

    // Releases subscriptions when the list pauses, without removing the size listener.
    public void onPause() {
        clearSubscriptions();
    }

    protected void onInitialLayoutComplete(final T item) {
        // Called only after layout, because the view's width is 0 before it is measured.
        String newUrl = getImageUrl(root.getWidth());
        boolean changedBackgroundImage = !newUrl.equals("");
    }

    protected abstract String getImageUrl(final int width);

    protected float getParallaxAmount() { return PARALLAX_AMOUNT; }

    protected int getListHeight() {
        return listHeight;
    }

    // Defaults to full colour; subclasses may lower it.
    protected float getSaturation() { return 1.0f; }

    // Unsubscribes only live subscriptions, then empties the list so it does not grow across
    // binds.
    private void clearSubscriptions() {
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
    }

    protected void clearBackgroundImage() {
        loadedBackgroundImageUrl = "";
    }

    private void updateSizes(final View v) {
        // Records the row's own height and, when the parent is a view, the list height for
        // getListHeight.
        itemHeight = root.getHeight();
        if (v.getParent() instanceof View) {
            listHeight = ((View) v.getParent()).getHeight();
        }
    }
}
