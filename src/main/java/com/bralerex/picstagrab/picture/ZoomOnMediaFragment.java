/*
 * Shows one media model full screen. newInstance stores the model in the fragment arguments, and
 * onCreateView reads it back and passes it to setMedia. A picture is drawn from the model's bitmap
 * or loaded by URL; a video plays in a VideoView with a MediaController. The one pending picture
 * load is held in loadImageSubscription. onPause cancels it and removes the back listener.
 * onResume adds the listener back and restarts the load when the picture is still missing.
 */
package com.bralerex.picstagrab.picture;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class ZoomOnMediaFragment extends Fragment {

    /**
     * Key under which newInstance stores the model and onCreateView reads it back.
     */
    private static final String ARGUMENTS_KEY_MEDIA_MODEL = "ARGUMENTS_KEY_MEDIA_MODEL";

    private MediaModel mediaModel;
    private Unbinder unbinder;
    /**
     * Never null, so loadImage and resetLoadImageSubscription can query and unsubscribe it without
     * a null check.
     */
    private Subscription loadImageSubscription = Subscriptions.empty();

    @BindView(R.id.topbar_menu_button)
    ImageView menuButton;
    @BindView(R.id.topbar_title)
    TextView topbarTitle;
    @BindView(R.id.picture_view)
    ImageView pictureView;
    @BindView(R.id.video_view)
    VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_show_media, parent, false);
        unbinder = ButterKnife.bind(this, root);

        // setMedia writes to the bound views, so it must run after ButterKnife.bind.
        this.setMedia(getArguments().getParcelable(ARGUMENTS_KEY_MEDIA_MODEL));

        // The top-bar menu button becomes a close button that navigates back.
        menuButton.setOnClickListener(v -> NavigationControlSignal.back());
        menuButton.setImageResource(R.mipmap.ic_close_black_24_px);

        return root;
    }

    /**
     * The model goes into the arguments as a parcelable so the fragment can read it again whenever
     * its view is created.
     */
    public static ZoomOnMediaFragment newInstance(MediaModel mediaModel) {
        ZoomOnMediaFragment fragment = new ZoomOnMediaFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARGUMENTS_KEY_MEDIA_MODEL, mediaModel);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null model only sets the "no media" title and clears the picture. A picture uses the
     * bitmap already in the model if there is one, and otherwise loads the high-res URL. A video
     * hides the picture view and starts playback of the video URI.
     */
    public void setMedia(MediaModel mediaModel) {
        this.mediaModel = mediaModel;

        if (this.mediaModel != null) {
            topbarTitle.setText(this.mediaModel.getUsername());
            if (!mediaModel.isVideo()) {
                if (mediaModel.getImage() != null) {
                    pictureView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    pictureView.setImageBitmap(mediaModel.getImage());
                } else {
                    pictureView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    loadImage(mediaModel.getHighResUrl());
                }
            } else {
                pictureView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                Uri videoUri = mediaModel.getVideoUri();
                videoView.setVideoURI(videoUri);
                MediaController mediaController = new MediaController(getContext());
                videoView.setMediaController(mediaController);
                videoView.start();
            }
        } else {
            topbarTitle.setText(R.string.no_media_available);
            pictureView.setImageBitmap(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; they must not be used after this.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackerSignal.trackScreen("Zoom media");
        // The listener is registered only while resumed; onPause removes it.
        NavigationControlSignal.addBackPressedListener(backPressedListener);
        // A picture whose load onPause cancelled is loaded again.
        if (mediaModel != null && !mediaModel.isVideo() && pictureView.getDrawable() == null && loadImageSubscription.isUnsubscribed()) {
            // The drawable test skips a picture already on screen. After an error,
            // onImageLoadError leaves the view empty and the subscription unsubscribed, so that
            // picture is retried here too.
            loadImage(mediaModel.getHighResUrl());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending load so no result reaches the view while paused. onResume restarts the
        // load if needed.
        resetLoadImageSubscription();
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    /**
     * Treats back as navigation and returns true to mark the press as handled.
     */
    private NavigationControlSignal.BackPressedListener backPressedListener = () -> {
        NavigationControlSignal.back();
        return true;
    };

    protected void loadImage(String url) {
        // Cancels any earlier load first, so only the latest URL can set the picture.
        resetLoadImageSubscription();

        // Content URIs are set on the view directly and synchronously, with no subscription.
        if (url.startsWith("content://")) {
            pictureView.setImageURI(Uri.parse(url));
        } else {
            // Only responses carrying a bitmap are passed on. They arrive on the main thread
            // because setImageBitmap must run on the UI thread.
            loadImageSubscription = IGApiManager.get().getImageLoaderService().load(url)
                    .filter(response -> response.getBitmap() != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onImageLoadComplete,
                            this::onImageLoadError
                    );
        }
    }

    private void onImageLoadComplete(ImageLoaderServiceInterface.Response response) {
        pictureView.setImageBitmap(response.getBitmap());
        // Releases the finished load, so the subscription reads as unsubscribed afterwards.
        resetLoadImageSubscription();
    }

    private void onImageLoadError(Throwable e) {
        // A failed load leaves the picture empty rather than showing a stale image.
        pictureView.setImageBitmap(null);
        resetLoadImageSubscription();
    }

    private void resetLoadImageSubscription() {
        if (!loadImageSubscription.isUnsubscribed()) {
            loadImageSubscription.unsubscribe();
        }
    }
}
