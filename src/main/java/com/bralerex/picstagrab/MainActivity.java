/*
 * Runs the app's single main screen: it binds the drawer and content views, hosts the media
 * fragment and reacts to app-wide signals by downloading, sharing or saving media, opening
 * external screens and logging analytics. Controllers are created once in onCreate and receive the
 * activity's onResume and onPause. Most signal subscriptions are rebuilt in every onResume and
 * dropped in every onPause, so a paused screen reacts to none of those signals. Work that needs a
 * storage permission the app lacks is parked in a field while the system asks the user, then
 * resent on a grant or dropped with a message on a denial. Links arriving as intent data,
 * clipboard links opened from a notification, and picker results are also routed from here.
 */
package com.bralerex.picstagrab;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.base.MediaFragment;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftsManager;
import com.bralerex.picstagrab.frontpage.media.MediaManager;
import com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager.FavoritePicturesManager;
import com.bralerex.picstagrab.frontpage.media.subviews.recent.RecentPicturesManager;
import com.bralerex.picstagrab.menu.MenuController;
import com.bralerex.picstagrab.purchases.PurchaseManager;
import com.bralerex.picstagrab.settings.SettingsActivity;
import com.bralerex.picstagrab.shareurlreceiver.ClipboardHelper;
import com.bralerex.picstagrab.signals.LaunchIGSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.PurchasedSignal;
import com.bralerex.picstagrab.signals.SaveDraftSignal;
import com.bralerex.picstagrab.signals.SettingChangedSignal;
import com.bralerex.picstagrab.signals.ShowChooserDialogueSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = "MainActivity";
    /**
     * Used only by the startup permission check. It has the same value as
     * PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE, and onRequestPermissionsResult never reads the
     * request code, so both kinds of request are handled by the same code path.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Request codes passed to the system by the askForPermission methods.
     */
    static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 2;

    @BindView(R.id.activity_main_drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.activity_main_menu_drawer)
    View menuDrawer;

    @BindView(R.id.activity_main_content_container)
    View contentContainer;

    private Unbinder unbinder;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Filled in onResume and by addSubscription. In onPause every entry is unsubscribed and the
     * list is cleared, so each resume starts from an empty list and no handler is subscribed
     * twice.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Built once in onCreate. onResume and onPause are forwarded to each controller in the order
     * they were added.
     */
    private List<SimpleController> controllers = new ArrayList<>();
    private PurchaseManager purchaseManager;

    /**
     * Starts as an empty subscription rather than null, so the isUnsubscribed and unsubscribe
     * calls below work before checkPurchases has subscribed.
     */
    Subscription purchasedItemsChangedSubscription = Subscriptions.empty();

    /**
     * True between onResume and onPause. onRequestPermissionsResult resends parked signals only
     * while this is set.
     */
    private boolean resumed = false;

    /**
     * The next three fields each hold the signal that started a permission request. Each is set by
     * the matching askForPermission method and cleared once the signal is resent or the request is
     * denied.
     */
    private LaunchIGSignal permissionRequesterLaunchIGSignal;
    private SaveDraftSignal permissionRequesterDraftSignal;
    private ShowChooserDialogueSignal permissionRequesterShowImageChooserSignal;
    /**
     * Taken from the last chooser signal that actually opened the picker and used by
     * onActivityResult. Opening the picker again replaces it.
     */
    private ShowChooserDialogueSignal.OnItemChosen itemChosenFromItemPickerCallback;

    private Subscription settingsChangedSubscription = Subscriptions.empty();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
// Lay out the content behind the system bars.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_main);
        // Binding must follow setContentView so the annotated views exist. addControllers below
        // reads drawerLayout and menuDrawer, so it must come after this line.
        unbinder = ButterKnife.bind(this);

        // While this activity is in front, the hardware volume keys change the media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        addControllers();

        // The media fragment is added only on a fresh start. After a recreation the fragment
        // manager restores the fragment it had, and adding another would put a second copy in the
        // container.
        if (savedInstanceState == null) {
            initializeContent();
        }

        checkHockey();

        setupForRelease();

        // The boolean result is ignored here. The call only prompts the user when the permission
        // is missing.
        checkForStoragePermission();

        checkPurchases();

        RecentPicturesManager.getManager(getApplicationContext()); //Starts the recent pictures managers
        FavoritePicturesManager.getManager(getApplicationContext()); //Starts the favorite pictures manager

        listenToClipboardAllowedSignal();

        // Applies the saved clipboard preference on every create. Changes made later arrive
        // through listenToClipboardAllowedSignal.
        if (PicstagrabPrefs.get(getApplicationContext()).shouldCheckClipboardAutomatically()) {
            AppConfig.startClipboardChecker(this);
        } else {
            AppConfig.stopClipboardChecker(this);
        }

        checkIfIntentFromNotification();
    }



    private void checkIfIntentFromNotification() {
        // The Handler is created on the main thread, so the check runs there 500 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.isIntentFromNotification(getIntent())) {
                    String shareUrl = ClipboardHelper.getShareUrlFromClipboard(getBaseContext());
                    NavigationControlSignal.showShareUrl(!shareUrl.startsWith("http") ? "https://" + shareUrl : shareUrl, false, null);
                }
            }
        }, 500);
    }

    /**
     * This subscription lives for the whole activity and is not part of the list cleared in
     * onPause; onDestroy ends it.
     */
    private void listenToClipboardAllowedSignal() {
        // Only changes to the clipboard-allowed setting get through the filter. Delivery on the
        // main thread means the checker is started and stopped on that thread.
        settingsChangedSubscription = SettingChangedSignal.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(SettingChangedSignal::isClipboardServiceAllowedChanged)
            .subscribe(settingChangedSignal -> settingsChanged(settingChangedSignal));

    }

    private void settingsChanged(SettingChangedSignal settingChangedSignal) {
        // getBoolVal carries the new value of the setting: true starts the clipboard checker and
        // false stops it.
        if (settingChangedSignal.getBoolVal()) {
            AppConfig.startClipboardChecker(this);
        } else {
            AppConfig.stopClipboardChecker(this);
        }
    }

    private void checkPurchases() {
        // Ending any earlier subscription first ensures that repeated calls leave only one
        // listener.
        if (!purchasedItemsChangedSubscription.isUnsubscribed()) {
            purchasedItemsChangedSubscription.unsubscribe();
        }
        purchasedItemsChangedSubscription = PurchasedSignal.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::purchasedItemsChanged);

        // The ad flags are reset to enabled on every create. Only a purchase signal received in
        // the listening window below turns them off again.
        PicstagrabPrefs.get(getApplicationContext()).setAdsEnabled(true);
        PicstagrabPrefs.get(getApplicationContext()).setFullscreenAdsEnabled(true);

        // The callback runs when the restore finishes. Its success flag is not read, so the
        // manager is cleaned up and released either way.
        purchaseManager = new PurchaseManager(this, new PurchaseManager.PurchasesRestoredCallback() {
            @Override
            public void purchasesRestored(boolean success) {
                if (purchaseManager != null) {
                    purchaseManager.cleanup(MainActivity.this);
                    purchaseManager = null;
                }

                // The listener stays subscribed for one more second so that late purchase signals
                // are still applied. After that the subscription ends until the next
                // checkPurchases.
                contentContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!purchasedItemsChangedSubscription.isUnsubscribed()) {
                            purchasedItemsChangedSubscription.unsubscribe();
                        }
                    }
                }, 1000);

            }
        });

    }

    /**
     * The else-if chain acts on the first true flag only. For example, a signal that reports both
     * a no-ads purchase and a coffee purchase disables ads but shows no thank-you message.
     */
    private void purchasedItemsChanged(PurchasedSignal purchasedSignal) {
        if (purchasedSignal.isNoAdsPurchased()) {
            PicstagrabPrefs.get(getApplicationContext()).setAdsEnabled(false);
        } else if (purchasedSignal.isNoFullscreenAdsPurchased()) {
            PicstagrabPrefs.get(getApplicationContext()).setFullscreenAdsEnabled(false);
        }  else if (purchasedSignal.isCoffeePurchased()) {
            Snackbar.make(contentContainer, R.string.thanks_for_the_coffee, Snackbar.LENGTH_LONG).show();
        } else if (purchasedSignal.isPurchaseFailed()) {
            Snackbar.make(contentContainer, "Could not make purchase", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Handles three kinds of tracker signal: a screen view, an action logged as a select-content
     * event with the type as item id and the action as item name, or a switch that turns
     * collection on or off. A signal of none of these kinds is ignored.
     */
    protected void handleTrackerSignal(TrackerSignal trackerSignal) {
        String screenToTrack = trackerSignal.getScreenToTrack();
        if (trackerSignal.isScreenTracker()) {
            mFirebaseAnalytics.setCurrentScreen(this, screenToTrack, null /* class override */);
        } else if (trackerSignal.isActionTracker()) {
            String type = trackerSignal.getActionType();
            String actionToTrack = trackerSignal.getActionToTrack();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, type);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, actionToTrack);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } else if (trackerSignal.isTrackerEnabledSetter()) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(trackerSignal.isTrackerEnabled());
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the method returns true there.
     * Otherwise it returns false whenever the permission is missing. If a rationale is due, the
     * request waits until the user taps OK, and Cancel closes the dialog without asking the system
     * at all.
     */
    private boolean checkForStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
                return true;
            } else {


                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    new AlertDialog.Builder(this, R.style.DialogueTheme)
                        .setMessage(R.string.storage_permission_rationale)
                        .setPositiveButton("OK", (dialog, which) -> {

                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * False for an empty array: the system cancelled the request with no results.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // A single denied entry makes the whole result false, so with two permissions, one granted
        // and one denied, nothing is resent.
        for (int permission :
            grantResults) {
            if (permission == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (allPermissionsGranted(grantResults)) {
            if (permissionRequesterLaunchIGSignal != null && resumed) {
                resendIGSignal();
            }
            if (permissionRequesterDraftSignal != null && resumed) {
                resendDraftSignal();
            }
            if (permissionRequesterShowImageChooserSignal != null && resumed) {
                resendChooserSignal();
            }
        } else {
            if (permissionRequesterLaunchIGSignal != null && permissionRequesterLaunchIGSignal.isDownload()) {
                Snackbar.make(contentContainer, R.string.media_download_failed, Snackbar.LENGTH_LONG).show();
            } else if (permissionRequesterLaunchIGSignal != null && permissionRequesterLaunchIGSignal.isShareMedia()) {
                Snackbar.make(contentContainer, R.string.share_media_failed, Snackbar.LENGTH_LONG).show();
            } else if( permissionRequesterDraftSignal != null) {
                Snackbar.make(contentContainer, R.string.media_download_failed, Snackbar.LENGTH_LONG).show();
            } else if( permissionRequesterShowImageChooserSignal != null) {
                Snackbar.make(contentContainer, "Could not read image", Snackbar.LENGTH_LONG).show();
            }

            permissionRequesterLaunchIGSignal = null;
            permissionRequesterDraftSignal = null;
            permissionRequesterShowImageChooserSignal = null;
        }
    }

    private void resendDraftSignal() {
        // The field is cleared right after the resend, so the same signal is not resent again by
        // onResume. The handlers skip the permission check for signals that report
        // isAfterPermissionRequest.
        SaveDraftSignal.reSendAfterPermissionResponse(permissionRequesterDraftSignal);
        permissionRequesterDraftSignal = null;
    }

    private void resendChooserSignal() {
        ShowChooserDialogueSignal.reSendAfterPermissionResponse(permissionRequesterShowImageChooserSignal);
        permissionRequesterShowImageChooserSignal = null;
    }

    private void resendIGSignal() {
        LaunchIGSignal.reSendAfterPermissionResponse(permissionRequesterLaunchIGSignal);
        permissionRequesterLaunchIGSignal = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The window background is set again on every start, after any earlier layout changes.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.background));
    }

    @Override
    protected void onDestroy() {
        // Ends the two subscriptions that live for the whole activity. The per-resume list is
        // handled in onPause.
        if (!purchasedItemsChangedSubscription.isUnsubscribed()) {
            purchasedItemsChangedSubscription.unsubscribe();
        }
        settingsChangedSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before anything else, so a permission result delivered during this
        // resume can already resend parked signals. The subscriptions are rebuilt here because
        // onPause removed them.
        resumed = true;
        addNavigationControlSubscriptions();
        addShowInInstagramSubscriptions();
        addShowChooserSubscription();
        subscribeToTrackerSignal();
        // The saved tracking preference is applied again on every resume, which overrides any
        // tracker switch received earlier.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(PicstagrabPrefs.get(getApplicationContext()).isTrackingAllowed());
        for (SimpleController c :
            controllers) {
            c.onResume();
        }
        // setIntent in onNewIntent makes the intent the latest one. Its data URI is shown once and
        // then cleared, so a later resume does not show the same link again.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            // Only hierarchical URIs, such as an http link, are shown. An opaque one, such as a
            // "mailto:" URI, is skipped but still cleared below.
            if (uri.isHierarchical()) {
                String uriString = getIntent().getDataString();
                // The string is captured before setData(null) runs, and it is shown after a delay
                // of one second.
                contentContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NavigationControlSignal.showShareUrl(uriString, false, null);
                    }
                }, 1000);
            }
            getIntent().setData(null);
        }

        // Pending requests are resent here as well, so a grant that arrived while paused is not
        // lost. onRequestPermissionsResult only resends while resumed, and the system permission
        // dialog pauses the activity. A request is resent only once its permission is granted, so
        // one left unanswered stays parked. Each resend clears its field, so no signal is sent
        // twice.
        boolean canWrite = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (permissionRequesterLaunchIGSignal != null && canWrite) {
            resendIGSignal();
        }
        if (permissionRequesterDraftSignal != null && canWrite) {
            resendDraftSignal();
        }
        if (permissionRequesterShowImageChooserSignal != null
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            resendChooserSignal();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets the next onResume find its data through getIntent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * A subscription added here ends at the next onPause together with the activity's own
     * subscriptions.
     */
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onPause() {
        // The flag is cleared first, so a permission result arriving from here on waits for
        // onResume instead of resending the signal at once.
        resumed = false;
        for (SimpleController c :
            controllers) {
            c.onPause();
        }
        for (Subscription s :
            subscriptions) {
            s.unsubscribe();
        }
        subscriptions.clear();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When NavigationControlSignal reports the press as handled, the default back action is
        // skipped.
        if (NavigationControlSignal.onBackButtonPressed()) {
            return;
        }

        super.onBackPressed();
    }

    private void setupForRelease() {
    }

    private void checkHockey() {
    }

    private void setupForDebug() {
    }

    private void addControllers() {
        // The menu controller is added before the fragment controller, so it receives each
        // lifecycle call first.
        controllers.add(new MenuController(this, drawerLayout, menuDrawer));
        controllers.add(new FragmentController(getSupportFragmentManager()));
    }

    private void initializeContent() {
        getSupportFragmentManager().beginTransaction().add(R.id.activity_main_content_container, new MediaFragment()).commit();
    }

    private void addNavigationControlSubscriptions() {
        // A back signal calls the superclass back action directly. This bypasses this class's
        // onBackPressed, so the press is not handed to NavigationControlSignal a second time.
        subscriptions.add(NavigationControlSignal.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(NavigationControlSignal::isBack)
            .subscribe(s -> {
                super.onBackPressed();
            }));
    }

    private void addShowChooserSubscription() {
        subscriptions.add(ShowChooserDialogueSignal.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(ShowChooserDialogueSignal::isShowImageChooser)
            .subscribe(this::showImageChooser));
    }

    /**
     * All handlers here run on the main thread. Each kind of LaunchIGSignal reaches its own
     * handler through a filter on the shared observable, draft signals go to saveDraft, and
     * settings navigation opens SettingsActivity. All of them end at the next onPause.
     */
    private void addShowInInstagramSubscriptions() {
        Observable<LaunchIGSignal> observable = LaunchIGSignal.observe()
            .observeOn(AndroidSchedulers.mainThread());


        subscriptions.add(observable
            .filter(LaunchIGSignal::isShowMedia)
            .subscribe(this::showInstagramMedia));

        subscriptions.add(observable
            .filter(LaunchIGSignal::isShowUser)
            .subscribe(this::showInstagramUser));

        subscriptions.add(observable
            .filter(LaunchIGSignal::isShareMedia)
            .subscribe(this::shareMedia));

        subscriptions.add(observable
            .filter(LaunchIGSignal::isDownload)
            .subscribe(this::downloadMedia));

        subscriptions.add(SaveDraftSignal.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::saveDraft));

        Observable<NavigationControlSignal> settingsObservable = NavigationControlSignal.observe()
            .observeOn(AndroidSchedulers.mainThread());

        subscriptions.add(settingsObservable
            .filter(NavigationControlSignal::isSettings)
            .subscribe(this::startSettingsActivity));
    }

    /**
     * When read access is missing, the signal is parked and the picker does not open. The callback
     * is stored only when the picker actually launches, so a parked request keeps any earlier
     * callback until it is resent.
     */
    public void showImageChooser(ShowChooserDialogueSignal chooserSignal) {
        if (askForPermissionToReadExternalStorage(chooserSignal)) {
            itemChosenFromItemPickerCallback = chooserSignal.getItemChosenCallback();

            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Accept any type but restrict the picker to images and videos
                intent.setType("*/*");
                String[] mimeTypes = {"image/*", "video/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else {
                intent.setType("image/*");
            }
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // The request code must match the check in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_dialogue)), ShowChooserDialogueSignal.CHOOSE_IMAGE);
        }
    }


    private void startSettingsActivity(NavigationControlSignal gotoSettingsSignal) {
        Log.d("SETTINGS", "Starting settings activity");
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Returns true when write access is already held. Otherwise it parks the signal, replacing any
     * earlier one, then shows the rationale dialog or asks the system directly, and returns false.
     * If the user taps Cancel, the signal stays parked with no request made, and it is resent on a
     * later resume only if the permission has been granted by then.
     */
    public boolean askForPermissionToWriteExternalStorage(LaunchIGSignal launchIGSignal) {
        if (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            permissionRequesterLaunchIGSignal = launchIGSignal;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                new AlertDialog.Builder(this, R.style.DialogueTheme)
                    .setMessage(R.string.storage_permission_rationale)
                    .setPositiveButton("OK", (dialog, which) -> {

                        ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
            } else {


                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

            }
            return false;
        }
        return true;
    }

    /**
     * Works the same way as the LaunchIGSignal overload but parks a draft signal. Both overloads
     * use the same write request code.
     */
    public boolean askForPermissionToWriteExternalStorage(SaveDraftSignal saveDraftSignal) {
        if (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            permissionRequesterDraftSignal = saveDraftSignal;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                new AlertDialog.Builder(this, R.style.DialogueTheme)
                    .setMessage(R.string.storage_permission_rationale)
                    .setPositiveButton("OK", (dialog, which) -> {

                        ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
            } else {


                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

            }
            return false;
        }
        return true;
    }

    /**
     * Works the same way for read access and parks a chooser signal under the read request code.
     */
    public boolean askForPermissionToReadExternalStorage(ShowChooserDialogueSignal showChooserDialogueSignal) {
        if (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            permissionRequesterShowImageChooserSignal = showChooserDialogueSignal;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                new AlertDialog.Builder(this, R.style.DialogueTheme)
                    .setMessage(R.string.storage_permission_rationale)
                    .setPositiveButton("OK", (dialog, which) -> {

                        ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
            } else {


                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);

            }
            return false;
        }
        return true;
    }

    public void downloadMedia(LaunchIGSignal launchIGSignal) {
        // A resent signal skips the permission check. A fresh signal without write access stops
        // here and waits to be resent.
        if (!launchIGSignal.isAfterPermissionRequest() && !askForPermissionToWriteExternalStorage(launchIGSignal)) {
            return;
        }

        // This indefinite snackbar stays until the result snackbar from the callback takes its
        // place on screen.
        Snackbar.make(contentContainer, R.string.downloading_media, Snackbar.LENGTH_INDEFINITE).show();
        MediaManager.downloadMedia(launchIGSignal.getMedia(), getApplicationContext(), (success, file) -> {
            if (success) {
                Snackbar.make(contentContainer, R.string.media_downloaded, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(contentContainer, R.string.media_download_failed, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    public void saveDraft(SaveDraftSignal saveDraftSignal) {
        if (!saveDraftSignal.isAfterPermissionRequest() && !askForPermissionToWriteExternalStorage(saveDraftSignal)) {
            return;
        }

        // All fields of the signal go to DraftsManager. No message is shown here when the draft is
        // saved.
        DraftsManager.getManager(getApplicationContext()).addDraft(saveDraftSignal.getName(), saveDraftSignal.getImage(),
            saveDraftSignal.getOriginalCaption(), saveDraftSignal.getCaption(), saveDraftSignal.getUsername(),
            saveDraftSignal.getMediaId(), saveDraftSignal.getVideoUrl(), saveDraftSignal.getMediaLink());


    }

    public void shareMedia(LaunchIGSignal launchIGSignal) {
        if (!launchIGSignal.isAfterPermissionRequest() && !askForPermissionToWriteExternalStorage(launchIGSignal)) {
            return;
        }

        final Snackbar snackbar = Snackbar.make(contentContainer, R.string.sharing_media, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();

        // runOnUiThread moves the UI work to the main thread, whichever thread the callback runs
        // on. A null intent means no share intent could be built, and the user sees the failure
        // message.
        MediaManager.getShareMediaIntent(launchIGSignal.getMedia(), getApplicationContext(), intent -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    try {
                        // The caption is copied to the clipboard before the share target opens,
                        // but only when it is non-empty.
                        if (launchIGSignal.getCaption() != null && !launchIGSignal.getCaption().isEmpty()) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("caption", launchIGSignal.getCaption());
                            clipboard.setPrimaryClip(clip);
                        }
                        snackbar.dismiss();
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "Could not post media");
                        Snackbar.make(contentContainer, R.string.share_media_failed, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(contentContainer, R.string.share_media_failed, Snackbar.LENGTH_LONG).show();
                }
            }
        }), launchIGSignal.isToIGOnly());
    }

    public void showInstagramUser(LaunchIGSignal launchIGSignal) {
        // When the user cannot be shown, the failure is only logged and the user sees no message.
        Intent intent = MediaManager.getViewUserInIgIntent(launchIGSignal.getId());
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Could not show ig user");
        }
    }

    public void showInstagramMedia(LaunchIGSignal launchIGSignal) {
        // The intent is built from the media id and its link. Failures are only logged, as in
        // showInstagramUser.
        Intent intent = MediaManager.getViewMediaInIgIntent(launchIGSignal.getId(), launchIGSignal.getLink());
        try {
            Log.d(LOG_TAG, "Showing ig media with id " + launchIGSignal.getId());
            startActivity(intent);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Could not show ig media");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser is started with request code CHOOSE_IMAGE, so only that code is handled
        // here. A cancelled pick (any result other than RESULT_OK) never reaches the stored
        // callback.
        if (requestCode == ShowChooserDialogueSignal.CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
            // The callback is not cleared after use, so it stays set until another picker replaces
            // it.
            Uri selectedUri = data.getData();
            if (itemChosenFromItemPickerCallback != null) {
                itemChosenFromItemPickerCallback.itemChosen(selectedUri);
            }
        }
    }

    private void subscribeToTrackerSignal() {
        // If tracker signals arrive faster than the main thread handles them, only the latest
        // waiting one is kept and older ones are dropped.
        subscriptions.add(TrackerSignal.observe()
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(t -> handleTrackerSignal(t)));
    }
}
