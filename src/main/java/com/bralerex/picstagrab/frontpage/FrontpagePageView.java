package com.bralerex.picstagrab.frontpage;

/**
 * Fragment that is shown in a view pager page.
 */
public interface FrontpagePageView {

    void onResume();
    void onPause();
    void onPageSelected();
    void onPageUnselected();
    /**
     * Offset of this page relative to the scroll: 0 when settled, negative while it is still
     * sliding in.
     */
    void onPagerScrolled(float position);

    String getScreenName();
}
