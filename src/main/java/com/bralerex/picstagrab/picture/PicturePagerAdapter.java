/*
 * Supplies the pages of a ViewPager that shows one media model: one page for a single picture or
 * video, or one page per element of a slideshow. Each page is a PicturePage built the first time
 * instantiateItem asks for its position and cached in pagerViews. destroyItem detaches a page but
 * keeps it cached. Tapping a page whose image has loaded builds a MediaModel for that page and
 * passes it to NavigationControlSignal.showMedia.
 */
package com.bralerex.picstagrab.picture;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel;
import com.bralerex.picstagrab.signals.NavigationControlSignal;

public class PicturePagerAdapter extends PagerAdapter {
    /**
     * Pages keyed by position. Entries are never removed, so a destroyed page is reused when its
     * position comes back.
     */
    private SparseArray<PicturePage> pagerViews = new SparseArray<>();
    private MediaModel data;
    /**
     * When non-null, every page shows this draft instead of loading from a URL.
     */
    DraftModel draft;

    public PicturePagerAdapter(MediaModel data, DraftModel draft) {
        this.data = data;
        this.draft = draft;
    }

    @Override
    public int getCount() {
        // A null model gives an empty pager. A model that is not a slideshow gives exactly one
        // page, whether picture or video.
        if (data == null){
            return 0;
        } else {
            if (data.isSlideShow()) {
                return data.getNumberOfMedia();
            } else {
                return 1;
            }
        }
    }

    public PicturePage getPage(int position) {
        if (position < pagerViews.size()) {
            return pagerViews.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Only the first request for a position builds a page; later requests re-add the cached
        // one.
        if (pagerViews.get(position) == null) {
            addPage(position, container.getContext());
        }
        container.addView(pagerViews.get(position));
        // The page view itself is the key object, which is why isViewFromObject can compare by
        // identity.
        return pagerViews.get(position);
    }

    private void addPage(int position, Context context) {
        if (pagerViews.get(position) != null) {
            return;
        }

        final PicturePage page = new PicturePage(context);
        page.setImageClickedListener( view -> {
            // A page with no image yet shows a snackbar instead of navigating.
            if (page.getImage() != null) {
                // Starts from the whole model and replaces its media fields with this page's, so a
                // slideshow element opens on its own. Videos carry the page's media URL; pictures
                // clear the video URI and add the raw image data.
                MediaModel mediaModel = new MediaModel(data);
                if (page.isVideo()) {
                    mediaModel.setVideoUri(page.getMediaUrl());
                    mediaModel.setImage(page.getImage());
                } else {
                    mediaModel.setVideoUri("");
                    mediaModel.setImage(page.getImage());
                    mediaModel.setImageData(page.getImageData());
                }

                NavigationControlSignal.showMedia(mediaModel);
            } else {
                Snackbar.make(page, R.string.media_not_ready, Snackbar.LENGTH_LONG).show();
            }
        });

        if (draft != null) {
            page.setDraft(draft, data.getImage());
        } else {
            // A single media loads either its video URI or its high-res picture URL. Slideshow
            // pages load the element at their own position.
            if (!data.isSlideShow()) {
                page.loadImage(data.isVideo() ? data.getVideoUri().toString() : data.getHighResUrl(), draft != null, data.isVideo());
            } else {
                page.loadImage(data.getMediaUrlForCarouselIndex(position), draft != null, data.isCarouselElementVideo(position));
            }
        }

        pagerViews.put(position, page);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PicturePage page =pagerViews.get(position);
        if (page != null) {
            // The page is reset and detached here, but it stays in pagerViews.
            page.reset();
            container.removeView(page);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
