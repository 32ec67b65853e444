/*
 * Displays one account row: the username plus a profile picture loaded asynchronously through the
 * image loader service. Because RecyclerView reuses holders, populate cancels the previous row's
 * load and blanks the picture before starting a new load. The clicked-row listener is attached to
 * the whole row view.
 */
package com.bralerex.picstagrab.users;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.igservice.DO.UserDO;
import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpageViewHolder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class UsernameViewHolder extends FrontpageViewHolder<String> {

    @BindView(R.id.name_or_tag)
    TextView titleView;

    @BindView(R.id.fav_icon)
    ImageView profilePic;

    /**
     * This starts as an empty subscription so resetImageLoaderSubscription works before the first
     * load.
     */
    private Subscription imageLoaderSubscription = Subscriptions.empty();

    private Unbinder unbinder;
    private final View root;

    /**
     * The user is kept so getImageUrl can report the current row's picture.
     */
    private UserDO user;

    public UsernameViewHolder(View root) {
        super(root);
        this.root = root;
        unbinder = ButterKnife.bind(this, this.root);
    }

    public void populate(final UserDO user, View.OnClickListener itemClickedListener) {
        // The old load is cancelled before anything else, so a recycled holder cannot receive the
        // previous user's picture. The image is set to null so the previous bitmap does not show
        // while the new one loads.
        resetImageLoaderSubscription();
        this.user = user;
        this.root.setOnClickListener(itemClickedListener);
        titleView.setText(user.getUsername());
        profilePic.setImageBitmap(null);

        loadImage(this.user.getProfilePicture());
    }

    @Override
    protected String getImageUrl(int position) {
        if (user != null) {
            return user.getProfilePicture();
        }

        return "";
    }

    private void resetImageLoaderSubscription() {
        if (!imageLoaderSubscription.isUnsubscribed())
            imageLoaderSubscription.unsubscribe();
    }

    protected void loadImage(String imageUrl) {
        resetImageLoaderSubscription();

        imageLoaderSubscription = IGApiManager.get()
                .getImageLoaderService()
                .load(imageUrl)
                .filter(response -> response.getBitmap() != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onImageLoadComplete,
                        this::onImageLoadError);
    }

    private void onImageLoadComplete(ImageLoaderServiceInterface.Response response) {
        profilePic.setImageBitmap(response.getBitmap());
    }

    private void onImageLoadError(Throwable e) {
        // A failed load leaves the picture blank rather than showing a placeholder.
        profilePic.setImageBitmap(null);
    }

}
