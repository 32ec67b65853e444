/*
 * Acts as the media page of the front pager: a menu of text entries that each open a full-screen
 * sub view stacked inside contentContainer. Every opening goes through showView, which unselects
 * the current top view, adds the new one above it and records it in visibleSubView. The
 * back-pressed listener pops that stack one view at a time, and popToRoot clears it. The listener
 * is registered only while the page is selected, so back presses reach the stack between
 * onPageSelected and onPageUnselected. Every constructor calls init, where the bound fields and
 * click handlers are set up.
 */
package com.bralerex.picstagrab.frontpage.media;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.media.subviews.CameraRollView;
import com.bralerex.picstagrab.frontpage.media.subviews.IGWebView;
import com.bralerex.picstagrab.frontpage.media.subviews.MyPicturesView;
import com.bralerex.picstagrab.frontpage.media.subviews.ShareUrlView;
import com.bralerex.picstagrab.frontpage.media.subviews.favorites.FavoritePicturesView;
import com.bralerex.picstagrab.frontpage.media.subviews.recent.RecentView;
import com.bralerex.picstagrab.frontpage.media.subviews.search.SearchView;
import com.bralerex.picstagrab.shareurlreceiver.ClipboardHelper;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.ShowChooserDialogueSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.users.login.LoginFragment;

/**
 * Implements FrontpagePageView so the pager can pass selection and lifecycle calls in, which this
 * view forwards to its topmost sub view.
 */
public class MediaView extends RelativeLayout implements FrontpagePageView{

    @BindView(R.id.my_pictures_selection)
    TextView myPics;

    @BindView(R.id.search_selection)
    TextView search;

    @BindView(R.id.recent_selection)
    TextView recent;

    @BindView(R.id.favorite_users_secion)
    TextView favoriteUsersView;

    @BindView(R.id.cameraroll_selection)
    TextView cameraRoll;

    @BindView(R.id.favorites_selection)
    TextView favorites;

    @BindView(R.id.clipboard_url_selection)
    TextView clipboardShareUrl;

    /**
     * Holds the stack of opened sub views, with the newest on top; it is set to GONE once the last
     * sub view is popped.
     */
    @BindView(R.id.mypics_content_container)
    RelativeLayout contentContainer;

    /**
     * Top of the stack, or null when no sub view is open; showView sets it to the view it adds,
     * and the back listener moves it down one child after each pop.
     */
    View visibleSubView = null;

    public MediaView(Context context) {
        super(context);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Pops one sub view per back press and returns true to consume the press. It returns false,
     * leaving the press to other handlers, when nothing is open, the container is hidden, or
     * visibleSubView is not a child of it. With children A, B, C and C on top (index 2), a press
     * removes C, makes B (index 1) the top and calls its onPageSelected; a later press with only A
     * (index 0) removes it, hides the container and clears visibleSubView.
     */
    NavigationControlSignal.BackPressedListener backPressedListener = new NavigationControlSignal.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            // Looked up before the null check; the condition below rejects both a null view and
            // one not found in the container.
            int index = contentContainer.indexOfChild(visibleSubView);

            if(visibleSubView == null || contentContainer.getVisibility() != View.VISIBLE || index < 0)
                return false;
            else {
                contentContainer.removeView(visibleSubView);
                if(index == 0) {
                    contentContainer.setVisibility(GONE);
                    visibleSubView = null;
                } else {
                    visibleSubView = contentContainer.getChildAt(index - 1);

                    if(visibleSubView instanceof  FrontpagePageView)
                        ((FrontpagePageView)visibleSubView).onPageSelected();
                }

                return true;
            }
        }
    };

    /**
     * Removes every sub view of the stack and then hides the container.
     */
    public void popToRoot() {
        // Skips the work when no sub view is open, so the container's visibility is then left as
        // it is.
        if(visibleSubView != null) {
            contentContainer.removeAllViews();
            contentContainer.setVisibility(View.GONE);
            visibleSubView = null;
        }
    }

    /**
     * Shown when My Pictures is tapped without a login; the positive button hands navigation to
     * the login page through NavigationControlSignal, and the negative one only closes the dialog.
     */
    private void showLoginDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogueTheme);
        builder.setTitle(R.string.log_in_alert_title);

        builder.setPositiveButton(getContext().getString(R.string.log_in_to_instagram), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigationControlSignal.showLoginPage();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Inflates media_view into this layout and binds the fields before any listener touches them.
     * Each menu entry then builds its sub view on tap and pushes it with showView. Views inflated
     * from layouts take contentContainer as parent without being attached, and get onResume and
     * onPageSelected before they are shown.
     */
    void init(Context context) {
        inflate(context, R.layout.media_view, this);
        ButterKnife.bind(this);

        favoriteUsersView.setVisibility(View.VISIBLE);

        myPics.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginFragment.isLoggedIn(getContext())) {
                    // show logged in version
                    MyPicturesView mpView = (MyPicturesView)LayoutInflater.from(getContext()).inflate(R.layout.my_pictures_view, contentContainer, false);
                    mpView.onResume();
                    mpView.onPageSelected();
                    showView(mpView);
                } else {
                    showLoginDialogue();
                }
            }
        });

        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPage();
            }
        });

        recent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentView rView = (RecentView)LayoutInflater.from(getContext()).inflate(R.layout.recent_view, contentContainer, false);

                rView.onResume();
                rView.onPageSelected();
                showView(rView);

            }
        });

        // Builds a SearchView in code rather than from a layout, then pushes it like the other
        // entries.
        favoriteUsersView.setOnClickListener(favoriteUsers -> {
            SearchView sview = new SearchView(getContext());
            sview.onResume();
            sview.onPageSelected();
            showView(sview);
        });

        favorites.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritePicturesView fpView = (FavoritePicturesView)LayoutInflater.from(getContext()).inflate(R.layout.favorite_pictures_view, contentContainer, false);
                fpView.onResume();
                fpView.onPageSelected();
                showView(fpView);
            }
        });

        cameraRoll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera roll view is created inside the chooser callback, so nothing is
                // pushed until an item is chosen, and the chosen Uri is set before showView.
                ShowChooserDialogueSignal.showImageChooser(new ShowChooserDialogueSignal.OnItemChosen() {
                    @Override
                    public void itemChosen(Uri uri) {
                        CameraRollView cView = (CameraRollView)LayoutInflater.from(getContext()).inflate(R.layout.camera_roll_view, contentContainer, false);
                        cView.onResume();
                        cView.onPageSelected();
                        cView.setMediaUri(uri);
                        showView(cView);
                    }
                });
            }
        });

        clipboardShareUrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share URL already on the clipboard opens directly in the web view; otherwise a
                // dialog asks the user to type one.
                if (ClipboardHelper.doesClipboardContainShareUrl(getContext())) {
                    String url = ClipboardHelper.getShareUrlFromClipboard(getContext());
                    showShareUrlViewWithUrl(url);
                } else {
                    // no share url copied, so ask the user to enter one
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogueTheme);
                    builder.setTitle(getContext().getString(R.string.enter_share_url));

                    final EditText input = new EditText(getContext());
                    // force free text input
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    //show hint:
                    input.setHint(R.string.enter_share_url);
                    builder.setView(input);

                    //if they go with the entered url, then show the page and choose.
                    builder.setPositiveButton(R.string.use_entered_url, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A null or empty entry closes the dialog without any message.
                            if(input.getText() != null && !input.getText().toString().isEmpty()) {
                                String url = input.getText().toString();

                                // add in protocol to use
                                if (!url.startsWith("http"))
                                    url = "https://" + url;

                                if (ClipboardHelper.isShareUrl(url))
                                    showShareUrlViewWithUrl(url);
                                else
                                    Snackbar.make(contentContainer, R.string.invalid_share_url_warning, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });

                    builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            }
        });
    }

    /**
     * Opens the share view for share data passed in from outside; the view is resumed and selected
     * before setShareData, then pushed on top of the stack.
     */
    public void showPicViewWithShareData(String shareUrl, String shareData) {
        ShareUrlView svView = (ShareUrlView)LayoutInflater.from(getContext()).inflate(R.layout.share_url_view, contentContainer, false);
        svView.onResume();
        svView.onPageSelected();
        svView.setShareData(shareUrl, shareData);
        showView(svView);
    }

    /**
     * Loads the URL into a new web view and pushes it; both callers in this class first check the
     * URL with ClipboardHelper.
     */
    public void showShareUrlViewWithUrl(String url) {
        IGWebView webView = new IGWebView(getContext());
        webView.loadShareUrl(url);
        showView(webView);
    }

    /**
     * Returns the top of the stack, or null when only the menu is showing.
     */
    public View getVisibleView() {
        return visibleSubView;
    }


    /**
     * Uses the same web view type as the share URL path, loaded with the search page instead of a
     * URL.
     */
    public void showSearchPage(){
        // shows the Instagram web interface for searching
        IGWebView webView = new IGWebView(this.getContext());
        webView.loadIGSearch();
        showView(webView);
    }

    /**
     * Pushes subView. The previous top is told it is unselected but stays in the container
     * beneath, so a back press can return to it. The new layout params replace whatever the
     * inflater set, making every sub view fill the container, and the black background keeps the
     * views underneath from showing through.
     */
    private void showView(View subView) {
        if(visibleSubView != null) {
            if(visibleSubView instanceof FrontpagePageView) {
                ((FrontpagePageView)visibleSubView).onPageUnselected();
            }
        }
        contentContainer.setVisibility(View.VISIBLE);
        subView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        subView.setBackgroundColor(getResources().getColor(R.color.black));
        visibleSubView = subView;
        contentContainer.addView(subView);
        contentContainer.bringChildToFront(subView);
    }

    @Override
    public void onPageSelected() {
        // Registering here and removing in onPageUnselected ties back handling to this page being
        // selected. The clipboard label is refreshed on each selection because the clipboard can
        // change while another page is shown.
        NavigationControlSignal.addBackPressedListener(backPressedListener);
        TrackerSignal.trackScreen(getScreenName());

        if(visibleSubView != null && visibleSubView instanceof FrontpagePageView)
            ((FrontpagePageView)visibleSubView).onPageSelected();

        clipboardShareUrl.setText(ClipboardHelper.doesClipboardContainShareUrl(getContext()) ? getContext().getString(R.string.use_copied_share_url) : getContext().getString(R.string.enter_share_url));
    }

    @Override
    public void onPageUnselected() {
        // Forwards to the top sub view before dropping the back listener.
        if(visibleSubView != null && visibleSubView instanceof FrontpagePageView)
            ((FrontpagePageView)visibleSubView).onPageUnselected();
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    @Override
    public void onPagerScrolled(float delta) {}

    @Override
    public void onResume() {
        // Same label refresh as in onPageSelected: use_copied_share_url only when the clipboard
        // holds a share URL, enter_share_url otherwise.
        clipboardShareUrl.setText(ClipboardHelper.doesClipboardContainShareUrl(getContext()) ? getContext().getString(R.string.use_copied_share_url) : getContext().getString(R.string.enter_share_url));
    }

    @Override
    public void onPause() {}

    @Override
    public String getScreenName() {
        // Also the name sent to TrackerSignal in onPageSelected.
        return getContext().getString(R.string.frontpage_page_title_media);
    }
}
