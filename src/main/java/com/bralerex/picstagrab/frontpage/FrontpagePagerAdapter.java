/*
 * Supplies the front page's pager with a fixed set of page views: media, captions, an optional
 * watermarks page and drafts. Every page is inflated once in the constructor and kept in the pages
 * array. The pager only attaches and detaches these same instances. The adapter also forwards
 * lifecycle calls, per-page scroll offsets and select or unselect notices to the pages,
 * remembering which page is currently selected.
 */
package com.bralerex.picstagrab.frontpage;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.frontpage.media.MediaView;

/**
 * Adapter for frontpage, consisting of media, captions, optional watermarks and drafts pages.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
class FrontpagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    // Evaluated once when the class loads, so the page count is fixed for the process even if the
    // config value later changes.
    private static int PAGECOUNT = AppConfig.userConfigurableWatermarks() ? 4 : 3;

    private String[] titles;
    private FrontpagePageView[] pages;

    // Remembered so the previously selected page can be told it lost selection before the new one
    // is notified.
    private int selectedPage;

    public FrontpagePagerAdapter(final ViewPager pager) {
        super();

        pages = new FrontpagePageView[PAGECOUNT];
        titles = new String[PAGECOUNT];

        LayoutInflater inflater = LayoutInflater.from(pager.getContext());
        int currentPage = 0;
        // Index order matters: getMediaView assumes media is at index 0, and the optional
        // watermarks page shifts drafts from index 2 to 3.
        createPage(currentPage++, R.string.frontpage_page_title_media, R.layout.frontpage_media_view, inflater, pager);
        createPage(currentPage++, R.string.frontpage_page_title_captions, R.layout.frontpage_captions_view, inflater, pager);
        if (AppConfig.userConfigurableWatermarks()) {
            createPage(currentPage++, R.string.frontpage_page_title_watermarks, R.layout.frontpage_watermarks_view, inflater, pager);
        }
        createPage(currentPage++, R.string.frontpage_page_title_drafts, R.layout.frontpage_drafts_view, inflater, pager);

        // The first page gets its selected callback here, because being shown first is not a page
        // change.
        pages[0].onPageSelected();
        selectedPage = 0;
    }

    public void onResume() {
        for (FrontpagePageView page : pages) {
            page.onResume();
        }
    }

    public void onPause() {
        for (FrontpagePageView page : pages) {
            page.onPause();
        }
    }

    // Relies on the media layout being created first and inflating to a MediaView.
    public MediaView getMediaView() {
        return (MediaView) pages[0];
    }

    public String getScreenNameForPageAtPosition(final int position) {
        // Positions from PAGECOUNT upward get a placeholder name instead of an array index error.
        if (position < PAGECOUNT) {
            return pages[position].getScreenName();
        } else {
            return "Unknown screen";
        }
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        // The page being left gets the raw offset and the page sliding in gets offset minus one;
        // for example, position 1 at offset 0.3 gives page 1 the value 0.3 and page 2 the value
        // -0.7.
        pages[position].onPagerScrolled(offset);
        // The last page has no right-hand neighbour to notify.
        if (position < PAGECOUNT - 1) {
            pages[position + 1].onPagerScrolled(offset - 1.0f);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Unselect before updating the index, otherwise the old page would never receive
        // onPageUnselected.
        pages[selectedPage].onPageUnselected();
        selectedPage = position;
        pages[position].onPageSelected();
    }

    @Override
    public void onPageScrollStateChanged(final int state) { }

    // -- Page creation -- //
    private void createPage(
            final int pageIndex,
            final int titleResId,
            final int layoutResId,
            final LayoutInflater inflater,
            final ViewGroup parentContainer) {
        // Titles are resolved once here and served later by getPageTitle.
        titles[pageIndex] = parentContainer.getContext().getString(titleResId);
        // Inflated without attaching, because instantiateItem adds the view to the container when
        // the pager asks for it.
        pages[pageIndex] = (FrontpagePageView) inflater.inflate(layoutResId, parentContainer, false);
        // Each page is resumed as soon as it exists, so it starts in the running state before the
        // host resumes it again.
        pages[pageIndex].onResume();
    }

    // -- Base adapter overrides -- //
    @Override public int getCount() { return PAGECOUNT; }
    @Override public CharSequence getPageTitle(final int position) { return titles[position]; }

    // -- View pager adapter overrides -- //
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Returns the view itself as the page key, which is why isViewFromObject can compare by
        // identity.
        container.addView((View) pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Only detaches the view; it stays in pages and is re-added unchanged if the pager asks
        // for the page again.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    // Nothing is saved or restored, since the pages are rebuilt in the constructor each time.
    @Override public void restoreState(final Parcelable state, final ClassLoader loader) { }
    @Override public Parcelable saveState() { return null; }
}
