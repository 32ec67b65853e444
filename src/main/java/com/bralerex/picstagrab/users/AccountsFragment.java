/*
 * Shows the stored accounts as a list, with the active account's username, profile picture and a
 * logout button in the top bar, and lets the user switch accounts, log out or start a new login.
 * onCreateView binds the views and wires the buttons. Each onResume rebuilds the list and
 * subscribes to UserSignal on the main thread, and onPause drops those subscriptions along with
 * any image load. PicstagrabPrefs holds the shared state: clicks write the active user id there
 * and then fire UserSignal.userSelected, and the header is redrawn by reading that id back rather
 * than anything in the signal. The list is refreshed by swapping in a new adapter, not by editing
 * the old one.
 */
package com.bralerex.picstagrab.users;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.igservice.DO.UserDO;
import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.signals.MenuControlSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.UserSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class AccountsFragment extends Fragment {

    @BindView(R.id.topbar_menu_button)
    ImageView menuButton;

    @BindView(R.id.topbar_picstagrab_icon)
    ImageView topBarProfilePic;

    @BindView(R.id.topbar_title)
    TextView topbarTitle;

    @BindView(R.id.log_in_new_user_button)
    Button logInNewUserButton;

    @BindView(R.id.logout_button)
    Button logoutButton;

    @BindView(R.id.list_of_users)
    RecyclerView listOfUsers;

    private Unbinder unbinder;
    private ViewGroup root;
    private List<UserDO> loggedInUsers;
    /**
     * One listener instance is passed into every adapter this fragment builds, so each row click
     * reaches the same fragment.
     */
    private EntryClickedListener entryClickedListener = new EntryClickedListener();

    /**
     * Starting as empty subscriptions means onPause and resetImageLoaderSubscription can call
     * isUnsubscribed before anything has been subscribed, without a null check.
     */
    private Subscription userLoggedInSubscription = Subscriptions.empty();
    private Subscription userSelectedSubscription = Subscriptions.empty();
    private Subscription imageLoaderSubscription = Subscriptions.empty();


    public static AccountsFragment newInstance() {
        AccountsFragment fragment = new AccountsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup)inflater.inflate(R.layout.fragment_accounts,
                container, false);

        unbinder = ButterKnife.bind(this, root);

        // The menu button is reused as a close button that navigates back.
        menuButton.setImageResource(R.mipmap.ic_close_black_24_px);
        menuButton.setOnClickListener(view -> NavigationControlSignal.back());

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the active user is removed and its info cleared before the list
                // is reloaded, so the reloaded list no longer holds it. If accounts remain, the
                // first one becomes active; with none left, no new active id is set. The final
                // userSelected signal reaches this fragment's own subscription, which redraws the
                // header.
                String userId = PicstagrabPrefs.get(getContext()).getActiveUserId();
                PicstagrabPrefs.get(getContext()).removeUser(userId);
                PicstagrabPrefs.get(getContext()).clearInfoForCurrentUser();
                loggedInUsers = PicstagrabPrefs.get(getContext()).getUsers();
                if (!loggedInUsers.isEmpty()) {
                    UserDO udo = loggedInUsers.get(0);
                    PicstagrabPrefs.get(getContext()).setActiveUserId(udo.getId());
                }
                UsernameViewAdapter adapter = new UsernameViewAdapter(loggedInUsers, entryClickedListener);
                listOfUsers.swapAdapter(adapter, false);
                UserSignal.userSelected();
            }
        });

        logInNewUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the session cookies is the same first step that EntryClickedListener
                // takes before switching accounts.
                PicstagrabPrefs.get(getContext()).removeSessionCookies();
                NavigationControlSignal.showLoginPage();
            }
        });

        // Only the field is filled here; the adapter is first attached in onResume through
        // updateUserList.
        loggedInUsers = PicstagrabPrefs.get(getContext()).getUsers();

        listOfUsers.setLayoutManager(new LinearLayoutManager(getContext()));

        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Covers the fragment being shown again by a hide/show transaction, where onResume does
        // not run. onResume handles the first display.
        if (!hidden) {
            MenuControlSignal.unlock();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden())
            MenuControlSignal.unlock();

        updateUserList();

        // Both subscriptions are created anew on each resume and removed in onPause, so they never
        // stack. observeOn moves the handlers onto the main thread, because they touch views.
        userLoggedInSubscription = UserSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(UserSignal::isUserLoggedIn)
                .subscribe(this::userLoggedIn);

        userSelectedSubscription = UserSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(UserSignal::isUserSelected)
                .subscribe(this::userSelected);
    }

    /**
     * The adapter is replaced only while there is an active user; otherwise the list keeps its old
     * contents. The header is always refreshed, and passing null is harmless because userSelected
     * ignores its argument.
     */
    private void updateUserList() {
        if (PicstagrabPrefs.get(getContext()).getActiveUser() != null) {
            loggedInUsers = PicstagrabPrefs.get(getContext()).getUsers();
            UsernameViewAdapter adapter = new UsernameViewAdapter(loggedInUsers, entryClickedListener);
            listOfUsers.swapAdapter(adapter, false);
        }
        userSelected(null);
    }

    private void updateLogoutButton(String userName) {
        // A null or empty name hides the button. Otherwise the username is appended directly to
        // the log_out_button_text string, with no separator added here.
        if (userName == null || userName.isEmpty()) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setText(getContext().getString(R.string.log_out_button_text) + userName);
            logoutButton.setVisibility(View.VISIBLE);
        }
    }

    private void userLoggedIn(UserSignal signal) {
        updateUserList();
    }

    private void userSelected(UserSignal signal) {
        // The active user comes from preferences, so the header matches whatever the last click or
        // logout stored.
        UserDO user = PicstagrabPrefs.get(getContext()).getActiveUser();
        if (user != null) {
            topbarTitle.setText(user.getUsername());
            updateLogoutButton(user.getUsername());
            loadImage(user.getProfilePicture());
        } else {
            updateLogoutButton("");
            topbarTitle.setText(R.string.not_logged_in_title);
            topBarProfilePic.setImageResource(R.mipmap.ic_launcher);
        }
    }

    @Override
    public void onPause() {
        // Unsubscribing before super.onPause stops signals from updating views while the fragment
        // is not resumed.
        if (!userLoggedInSubscription.isUnsubscribed())
            userLoggedInSubscription.unsubscribe();
        if (!userSelectedSubscription.isUnsubscribed())
            userSelectedSubscription.unsubscribe();
        resetImageLoaderSubscription();
        super.onPause();
    }

    protected void loadImage(String imageUrl) {
        // Any earlier load is cancelled first, so a slow response for a previous user cannot
        // overwrite the newer picture. Responses without a bitmap are filtered out and leave the
        // current image unchanged.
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
        topBarProfilePic.setImageBitmap(response.getBitmap());
    }

    private void onImageLoadError(Throwable e) {
        // On a failed load the launcher icon is shown, the same image used when no one is logged
        // in.
        topBarProfilePic.setImageResource(R.mipmap.ic_launcher);
    }

    private void resetImageLoaderSubscription() {
        if (!imageLoaderSubscription.isUnsubscribed())
            imageLoaderSubscription.unsubscribe();
    }

    /**
     * This is an inner class so it can call the fragment's getContext(). It stores the clicked
     * account as active and signals the change, and the fragment's userSelected subscription then
     * redraws the header.
     */
    public class EntryClickedListener {
        public void onClick(UserDO udo) {
            PicstagrabPrefs.get(getContext()).removeSessionCookies();
            PicstagrabPrefs.get(getContext()).setActiveUserId(udo.getId());
            UserSignal.userSelected();
        }
    }
}
