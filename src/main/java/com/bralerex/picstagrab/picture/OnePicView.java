/*
 * Builds its layout once at construction, then shows one media item on each setMedia call: a pager
 * of its pictures, the caption, the favourite toggle and a grid of buttons. Most buttons send
 * signals instead of acting themselves. The buttons read the current pager page only when clicked,
 * so sharing, downloading and saving use the picture on screen, including one with a drawn-in
 * watermark. The caption or watermark library opens as a single overlay view on top of the screen.
 * overlay and overlaySubscription track it, and closeOverlay ends both; setMedia and
 * onPageUnselected call it.
 */
package com.bralerex.picstagrab.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.ads.AdsManager;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.captions.CaptionsView;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionModel;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel;
import com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager.FavoritePicturesManager;
import com.bralerex.picstagrab.frontpage.media.subviews.recent.RecentPicturesManager;
import com.bralerex.picstagrab.frontpage.watermarks.AddWatermarkToPictureView;
import com.bralerex.picstagrab.frontpage.watermarks.WatermarksView;
import com.bralerex.picstagrab.signals.CaptionSelectedSignal;
import com.bralerex.picstagrab.signals.LaunchIGSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.SaveDraftSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.signals.WatermarkSelectedSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;
import com.bralerex.picstagrab.util.PicstagrabUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * The one-picture screen: the picture pager with its carousel dots, type and favourite icons, the
 * editable caption, the action buttons and the banner.
 */
public class OnePicView extends FrameLayout {

    /**
     * Used by both the layout manager and the item decoration, so the spacing matches the number
     * of columns.
     */
    private static final int BUTTON_COLUMNS = 3;

    @BindView(R.id.caption_text)
    EditText captionTextView;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.favorited_view)
    ImageView favoritedView;
    @BindView(R.id.ad_banner)
    AdView bannerAd;
    @BindView(R.id.media_type)
    ImageView mediaTypeView;
    @BindView(R.id.picture_pager)
    ViewPager picturePager;
    @BindView(R.id.picture_tab_dots)
    TabLayout pagerDots;
    @BindView(R.id.progressbar)
    ProgressBar progBar;
    @BindView(R.id.one_pic_buttons)
    RecyclerView buttons;

    private MediaModel media;
    private DraftModel draft;
    private PicturePagerAdapter pagerAdapter;
    private View overlay;
    /**
     * Starts as an empty subscription, so closeOverlay can unsubscribe without a null check.
     * Unsubscribing an empty or already ended subscription does nothing.
     */
    private Subscription overlaySubscription = Subscriptions.empty();

    public OnePicView(Context context) {
        super(context);
        init(context);
    }

    public OnePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating must come before binding, and binding before the listeners, because the bound
        // fields are null until ButterKnife.bind runs.
        inflate(context, R.layout.one_pic_view, this);
        ButterKnife.bind(this);
        // A tap on the background takes the keyboard away from the caption editor.
        container.setOnClickListener(view -> PicstagrabUtil.hideKeyboard(captionTextView));
        buttons.setLayoutManager(new GridLayoutManager(context, BUTTON_COLUMNS));
        buttons.addItemDecoration(new ButtonItemDecoration(BUTTON_COLUMNS, 4, false));
        // Starts with an empty adapter, so setMedia can cast it and swap contents in later.
        buttons.setAdapter(new ButtonsAdapter(new ArrayList<>()));
        pagerDots.setupWithViewPager(picturePager);
        favoritedView.setOnClickListener(view -> toggleFavorite());
    }

    public void showProgBar() {
        progBar.setVisibility(VISIBLE);
    }

    /**
     * Shows the media, or clears the view when it is null. A draft brings its own picture and
     * caption.
     */
    public void setMedia(MediaModel media, DraftModel draft) {
        this.media = media;
        this.draft = draft;
        progBar.setVisibility(GONE);
        // Closing first keeps a caption or watermark picked for the previous media from landing on
        // this one.
        closeOverlay();
        if (media != null && draft != null) {
            // The draft's stored picture replaces the media's picture, so the pager shows the
            // draft.
            media.setImage(draft.getImage(getContext()));
        }
        pagerAdapter = new PicturePagerAdapter(media, draft);
        // Keeps every page alive, so pages are not rebuilt while swiping. With 4 pages the limit
        // is 4; with no pages it is still 1, ViewPager's smallest limit.
        picturePager.setOffscreenPageLimit(Math.max(1, pagerAdapter.getCount()));
        picturePager.setAdapter(pagerAdapter);
        pagerDots.setVisibility(pagerAdapter.getCount() > 1 ? VISIBLE : GONE);
        // With null media the caption and buttons are cleared, but the type and favourite icons
        // keep their previous state.
        if (media == null) {
            captionTextView.setText("");
            ((ButtonsAdapter) buttons.getAdapter()).swapContents(new ArrayList<>());
            return;
        }

        // A slideshow gets its icon before the video test; anything that is neither is shown as a
        // photo.
        if (media.isSlideShow()) {
            mediaTypeView.setImageResource(R.drawable.icon_slideshow);
        } else if (media.isVideo()) {
            mediaTypeView.setImageResource(R.drawable.icon_video);
        } else {
            mediaTypeView.setImageResource(R.drawable.icon_camera);
        }
        captionTextView.setText(draft != null ? draft.getCaption() : media.getCaption());
        // Favourites are keyed by media id, so media without one gets no toggle.
        favoritedView.setVisibility(media.hasMediaId() ? VISIBLE : GONE);
        updateFavoriteIcon();
        ((ButtonsAdapter) buttons.getAdapter()).swapContents(createButtons());

        // Only media carrying a share object is recorded in the recent list.
        if (media.getShareMediaDO() != null) {
            RecentPicturesManager.getManager(getContext()).addMedia(media);
        }
        // Checked on every setMedia, so a change to the ad setting shows from the next media on.
        if (PicstagrabPrefs.get(getContext()).adsEnabled()) {
            bannerAd.setVisibility(VISIBLE);
            bannerAd.loadAd(AdsManager.getAdRequest());
        } else {
            bannerAd.setVisibility(GONE);
        }
    }

    private List<ButtonsAdapter.ButtonData> createButtons() {
        // getLink must not be null here. A username of "none" counts as no user, just like null or
        // empty.
        boolean inInstagram = media.hasMediaId() || !media.getLink().isEmpty();
        String username = media.getUsername();
        boolean hasUser = username != null && !username.isEmpty() && !username.equals("none");
        List<ButtonsAdapter.ButtonData> list = new ArrayList<>();
        // Disabled buttons are still added, so the grid always keeps the same positions. The share
        // and download actions call currentMedia at click time, so they use the page shown then.
        list.add(button(R.string.repost_to_instagram, view -> LaunchIGSignal.shareMedia(currentMedia(), true, getCaption()), true));
        list.add(button(R.string.share_elsewhere, view -> LaunchIGSignal.shareMedia(currentMedia(), false, getCaption()), true));
        list.add(button(R.string.download, view -> LaunchIGSignal.downloadMedia(currentMedia()), true));
        list.add(button(R.string.choose_caption, view -> showCaptions(), true));
        list.add(button(R.string.save_draft, view -> saveDraft(), true));
        list.add(button(R.string.open_in_instagram, view -> LaunchIGSignal.showMedia(media.getMediaId(), media.getLink()), inInstagram));
        list.add(button(R.string.show_user, view -> LaunchIGSignal.showUser(username), hasUser));
        // Search is off for videos. The URL comes from the page current at click time, and a null
        // URL does nothing.
        list.add(button(R.string.search_google, view -> showSearch(currentPage().getGoogleSearchUrl(), R.string.search_google), !media.isVideo()));
        list.add(button(R.string.search_tineye, view -> showSearch(currentPage().getTineyeSearchUrl(), R.string.search_tineye), !media.isVideo()));
        if (AppConfig.userConfigurableWatermarks()) {
            list.add(button(R.string.add_watermark, view -> showWatermarks(), !media.isVideo()));
        }
        return list;
    }

    private ButtonsAdapter.ButtonData button(int title, View.OnClickListener listener, boolean enabled) {
        String name = getContext().getString(title);
        // Each click is tracked under the button's visible title before its action runs.
        return new ButtonsAdapter.ButtonData(name, view -> {
            TrackerSignal.trackButtonClick(name);
            listener.onClick(view);
        }, enabled);
    }

    private String getCaption() {
        return captionTextView.getText().toString();
    }

    private PicturePage currentPage() {
        // The page at the pager's current index; currentMedia allows for it being null.
        return pagerAdapter.getPage(picturePager.getCurrentItem());
    }

    /**
     * The media as the current page holds it: its picture (and bytes) or its video.
     */
    private MediaModel currentMedia() {
        // The setters below change only this new model, never the media field, so later clicks
        // start from the media as loaded.
        MediaModel current = new MediaModel(media);
        PicturePage page = currentPage();
        // A page with no picture yet falls back to the media's own picture.
        if (page != null && page.getImage() != null) {
            current.setImage(page.getImage());
            if (page.isVideo()) {
                current.setVideoUri(page.getMediaUrl());
            } else {
                // A photo page hands on its bytes. After a watermark has been drawn these are
                // null.
                current.setImageData(page.getImageData());
            }
        } else {
            current.setImage(media.getImage());
        }
        return current;
    }

    private void saveDraft() {
        MediaModel current = currentMedia();
        // A draft keeps its name, so saving it again reuses that name. Otherwise the name is the
        // username, an underscore and the local time as yyyyMMdd_HHmmss; Locale.US keeps the
        // digits Western in every locale.
        String name = draft != null ? draft.getDraftName()
                : media.getUsername() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        Uri videoUri = current.isVideo() ? current.getVideoUri() : null;
        Bitmap image = current.getImage();
        // The original caption is carried over from draft to draft, while the edited text is saved
        // as the caption.
        String originalCaption = draft != null ? draft.getOriginalCaption() : media.getCaption();
        SaveDraftSignal.saveDraft(name, image, originalCaption, getCaption(), media.getUsername(),
                media.getMediaId(), videoUri, media.getLink());
    }

    private void showSearch(String url, int title) {
        if (url != null) {
            NavigationControlSignal.showWebView(url, getContext().getString(title));
        }
    }

    private void toggleFavorite() {
        FavoritePicturesManager manager = FavoritePicturesManager.getManager(getContext());
        String userId = PicstagrabPrefs.get(getContext()).getActiveUserId();
        // Favourites are per signed-in user, so the same media can be a favourite for one account
        // and not for another.
        if (manager.isMediaFavorited(media.getMediaId(), userId)) {
            manager.removeFavorite(media.getMediaId(), userId);
        } else {
            manager.addFavoriteMedia(userId, media);
        }
        // The icon is read back from the manager instead of being flipped, so it shows what was
        // actually stored.
        updateFavoriteIcon();
    }

    private void updateFavoriteIcon() {
        boolean favorited = FavoritePicturesManager.getManager(getContext())
                .isMediaFavorited(media.getMediaId(), PicstagrabPrefs.get(getContext()).getActiveUserId());
        favoritedView.setImageResource(favorited ? R.drawable.icon_favorite : R.drawable.icon_not_favorite);
    }

    /**
     * Lays the caption library over the picture; the chosen caption is filled in for this media.
     */
    private void showCaptions() {
        // Closing first ensures only one overlay and one overlay subscription exist.
        closeOverlay();
        CaptionsView captionsView = new CaptionsView(getContext());
        // Not editable, so the library only lets the user pick a caption.
        captionsView.setEditable(false);
        showOverlay(captionsView);
        // The overlay is not in a pager, so its page lifecycle is started here. removeOverlayView
        // later calls onPageUnselected and onPause.
        captionsView.onResume();
        captionsView.onPageSelected();
        overlaySubscription = CaptionSelectedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(signal -> {
                    // Both a pick and a cancel close the overlay; only a pick changes the text.
                    if (!signal.isCancelled()) {
                        captionTextView.setText(fillCaption(signal.getCaption().getCaption()));
                    }
                    closeOverlay();
                });
    }

    private String fillCaption(String caption) {
        // Placeholders are filled in order: username, tagged username, then the original caption.
        // The original caption comes from the media, not from a draft.
        String filled = CaptionModel.fillUsername(caption, media.getUsername());
        filled = CaptionModel.fillTaggedUsername(filled, media.getUsername());
        return CaptionModel.fillOriginalCaption(filled, media.getCaption());
    }

    /**
     * Lays the watermark library over the picture; the chosen watermark is placed on the picture
     * and drawn into it.
     */
    private void showWatermarks() {
        closeOverlay();
        WatermarksView watermarksView = new WatermarksView(getContext());
        watermarksView.setEditable(false);
        showOverlay(watermarksView);
        watermarksView.onResume();
        watermarksView.onPageSelected();
        // The page is captured when the library opens, so the watermark goes onto that page even
        // if the user swipes before placing it.
        PicturePage page = currentPage();
        overlaySubscription = WatermarkSelectedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(signal -> {
                    // Two stages share one subscription: a selection swaps the library for the
                    // placement view, a placement draws the watermark, and any other signal just
                    // closes the overlay.
                    if (signal.isWatermarkSelected()) {
                        AddWatermarkToPictureView placing = new AddWatermarkToPictureView(getContext());
                        placing.setPictureAndWatermark(page.getDrawable(), signal.getWatermark().getWatermark());
                        // removeOverlayView rather than closeOverlay, so the subscription stays
                        // open for the placement signal.
                        removeOverlayView();
                        showOverlay(placing);
                        placing.onPageSelected();
                        return;
                    }
                    if (signal.isWatermarkPlaced()) {
                        drawWatermark(page, signal);
                    }
                    closeOverlay();
                });
    }

    /** Draws the placed watermark into a copy of the page's picture, which share and download use. */
    private void drawWatermark(PicturePage page, WatermarkSelectedSignal signal) {
        // Canvas needs a mutable bitmap. The copy is mutable, and the page's own picture is left
        // untouched.
        Bitmap result = page.getImage().copy(Bitmap.Config.ARGB_8888, true);
        Drawable watermark = signal.getWatermark().getWatermark();
        PointF at = signal.getLocation();
        // The watermark's top-left corner sits at the location, and its size is the intrinsic size
        // times the scale. A 200×100 watermark at scale 0.5 placed at (30, 40) gets bounds (30,
        // 40, 130, 90).
        watermark.setBounds((int) at.x, (int) at.y, (int) (at.x + watermark.getIntrinsicWidth() * signal.getScale()),
                (int) (at.y + watermark.getIntrinsicHeight() * signal.getScale()));
        // Drawable alpha runs from 0 to 255, so the opacity is expected in that range.
        watermark.setAlpha(signal.getOpacity());
        watermark.draw(new Canvas(result));
        page.setImageBitmap(result);
        // Clearing the bytes stops currentMedia from handing on the old bytes, which lack the
        // watermark.
        page.setImageData(null);
    }

    private void showOverlay(View view) {
        // The overlay fills the whole view, and its black background hides the picture beneath it.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(getResources().getColor(R.color.black));
        // Added last, so it is drawn above every other child.
        addView(view);
        overlay = view;
    }

    private void removeOverlayView() {
        // The library overlays are unselected and paused, matching the onResume and onPageSelected
        // calls made when they opened. The placement view is only unselected.
        if (overlay instanceof FrontpagePageView) {
            ((FrontpagePageView) overlay).onPageUnselected();
            ((FrontpagePageView) overlay).onPause();
        } else if (overlay instanceof AddWatermarkToPictureView) {
            ((AddWatermarkToPictureView) overlay).onPageUnselected();
        }
        removeView(overlay);
        overlay = null;
    }

    private void closeOverlay() {
        // Unsubscribes even when no overlay is shown, so no handler outlives its overlay.
        overlaySubscription.unsubscribe();
        if (overlay != null) {
            removeOverlayView();
        }
    }

    public void onPageSelected() {
        TrackerSignal.trackScreen(getContext().getString(R.string.one_picture_screen));
    }

    /**
     * May come twice; an open overlay is closed.
     */
    public void onPageUnselected() {
        closeOverlay();
    }
}
