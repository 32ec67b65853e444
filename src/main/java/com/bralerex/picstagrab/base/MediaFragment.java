/*
 * Hosts a top bar and a content area that holds one ContentViewController, currently always the
 * front page. onCreateView binds the views with ButterKnife, sets the title, makes the menu button
 * send MenuControlSignal.open() and installs the content. While resumed, the top bar shows the
 * active user's profile picture and reloads it on every user-selected signal; it falls back to the
 * launcher icon when there is no user or a load fails. Pause and resume are passed on to the
 * content controller, and both subscriptions are dropped in onPause.
 */
package com.bralerex.picstagrab.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.igservice.DO.UserDO;
import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewController;
import com.bralerex.picstagrab.signals.MenuControlSignal;
import com.bralerex.picstagrab.signals.UserSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class MediaFragment extends Fragment {

    @BindView(R.id.fragment_base_content_container)
    FrameLayout contentContainer;

    @BindView(R.id.topbar_menu_button)
    View menuButton;

    @BindView(R.id.topbar_title)
    TextView topbarTitle;

    @BindView(R.id.topbar_picstagrab_icon)
    ImageView topBarProfilePic;

    /**
     * Set only by replaceContent; onResume and onPause call it without a null check, so they
     * depend on onCreateView having installed a controller first.
     */
    private ContentViewController contentViewController;
    private Unbinder unbinder;
    /**
     * Both subscriptions start as empty subscriptions so that onPause and
     * resetImageLoaderSubscription can check and unsubscribe them before any real load or signal
     * subscription exists.
     */
    private Subscription userSelectedSubscription = Subscriptions.empty();
    private Subscription imageLoaderSubscription = Subscriptions.empty();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_media, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // getContext() needs the fragment to be attached, which holds during onCreateView.
        topbarTitle.setText(getContext().getString(R.string.app_name));

        menuButton.setOnClickListener(view -> MenuControlSignal.open());

        // A fresh front page controller is created each time the view is created, so content state
        // does not survive view recreation.
        replaceContent(new FrontpageViewController(), inflater);
        return rootView;
    }

    public static MediaFragment newInstance() {
        final MediaFragment fragment = new MediaFragment();

        // The argument bundle is empty; it is attached so the fragment always has non-null
        // arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The menu is unlocked only when the fragment becomes visible; hiding it does not lock the
        // menu here.
        if(!hidden)
            MenuControlSignal.unlock();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are removed before the container reference is dropped, and unbind() then nulls the
        // other bound fields; a second unbind throws IllegalStateException.
        contentContainer.removeAllViews();
        contentContainer = null;
        contentViewController = null;
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isHidden())
            MenuControlSignal.unlock();
        contentViewController.onResume();
        // Shows the current user right away; passing null works because userSelected ignores its
        // argument and reads the active user from preferences.
        userSelected(null);
        // Results are observed on the main thread because userSelected updates the top bar image
        // view.
        userSelectedSubscription =
                UserSignal.observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(UserSignal::isUserSelected)
                    .subscribe(this::userSelected);
    }

    private void userSelected(UserSignal signal) {
        // The active user is read from preferences each time, not taken from the signal.
        final UserDO currentUser = PicstagrabPrefs.get(getContext()).getActiveUser();
        if(currentUser != null) {
            loadImage(currentUser.getProfilePicture());
        } else {
            topBarProfilePic.setImageResource(R.mipmap.ic_launcher);
        }
    }

    @Override
    public void onPause() {
        contentViewController.onPause();
        // Cancelling the pending load here keeps a late result from setting the image after the
        // fragment has paused.
        resetImageLoaderSubscription();
        if(!userSelectedSubscription.isUnsubscribed())
            userSelectedSubscription.unsubscribe();
        super.onPause();
    }

    private void replaceContent(ContentViewController viewController, LayoutInflater inflater) {
        this.contentViewController = viewController;
        contentContainer.removeAllViews();
        contentContainer.addView(contentViewController.createView(inflater, contentContainer));
    }

    protected void loadImage(String url) {
        // Cancels any earlier load so a slower earlier response cannot replace a newer picture.
        resetImageLoaderSubscription();

        imageLoaderSubscription = IGApiManager.get().getImageLoaderService().load(url)
                .filter(response -> response.getBitmap() != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onImageLoadComplete, this::onImageLoadError);
    }

    private void onImageLoadComplete(ImageLoaderServiceInterface.Response response) {
        topBarProfilePic.setImageBitmap(response.getBitmap());
    }

    private void onImageLoadError(Throwable e) {
        // Any load error resets the icon to the launcher image.
        topBarProfilePic.setImageResource(R.mipmap.ic_launcher);
    }

    private void resetImageLoaderSubscription() {
        if(!imageLoaderSubscription.isUnsubscribed())
            imageLoaderSubscription.unsubscribe();
    }
}
