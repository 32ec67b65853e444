/*
 * Runs the navigation drawer menu: ButterKnife binds the item views, each item is mapped to a
 * content kind, and a click sends the matching navigation signal, then closes the drawer. While
 * resumed, it follows MenuControlSignal to open, lock or unlock the drawer. It also follows
 * BaseFragmentContentSignal to mark the item for the current content, animated while the drawer is
 * open and instant while it is closed. onResume and onPause must be called in pairs, since each
 * resume adds subscriptions that only the next pause removes.
 */
package com.bralerex.picstagrab.menu;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.SimpleController;
import com.bralerex.picstagrab.signals.BaseFragmentContentSignal;
import com.bralerex.picstagrab.signals.MenuControlSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

public class MenuController implements SimpleController
{
    /**
     * Length in milliseconds of the move a selected or deselected item makes when animated.
     */
    public static final long SELECT_ITEM_ANIM_DURATION = 300L; // 300ms

    @BindView(R.id.menu_version_text)
    TextView versionText;

    @BindView(R.id.menu_item_media)
    TextView media;

    @BindView(R.id.menu_item_settings)
    TextView settings;

    @BindView(R.id.menu_item_about)
    TextView about;

    @BindView(R.id.menu_item_acknowledgements)
    TextView acknowledgements;

    @BindView(R.id.menu_item_accounts)
    TextView accounts;

    @BindView(R.id.menu_item_privacy_policy)
    TextView privacy_policy;

    @BindView(R.id.menu_item_container)
    ViewGroup itemContainer;

    /**
     * Filled once by setupMenuItems; used both to attach click handlers and to find the view for a
     * content kind named in a signal.
     */
    Map<BaseFragmentContentSignal.Content, View> items = new HashMap<>();

    /**
     * Starts as an empty subscription, so unsubscribeFromContentState is harmless before the first
     * subscribe.
     */
    private Subscription contentSubscription = Subscriptions.empty();

    private Unbinder unbinder;

    private final DrawerLayout drawerLayout;
    private final View menuDrawer;
    private final float selectedItemExtraSpacing;
    private List<Subscription> subscriptions = new ArrayList<>();

    public MenuController(Context context, DrawerLayout drawerLayout, View menuDrawer)
    {
        // Binding must come first: the bound fields stay null until now, and setupMenuItems and
        // versionText use them.
        unbinder = ButterKnife.bind(this, drawerLayout);
        selectedItemExtraSpacing = context.getResources().getDimension(R.dimen.menu_selected_item_extra_spacing);
        this.drawerLayout = drawerLayout;
        this.menuDrawer = menuDrawer;
        this.drawerLayout.setDrawerListener(getDrawerEventListener());

        setupMenuItems();

        versionText.setText(context.getString(R.string.menu_version_text, "1.4.6", 258));
    }

    @Override
    public void onResume()
    {
        // An open request is ignored unless the drawer is unlocked, so a locked drawer stays shut.
        subscriptions.add(MenuControlSignal.observe()
            .filter(MenuControlSignal::isOpen)
            .filter(open -> drawerLayout.getDrawerLockMode(menuDrawer) == DrawerLayout.LOCK_MODE_UNLOCKED)
            .subscribe(unlock -> {
                drawerLayout.openDrawer(menuDrawer);
                Log.d("Menu", "Open");
            }));

        subscriptions.add(MenuControlSignal.observe()
            .filter(MenuControlSignal::isLock)
            .subscribe(unlock -> drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, menuDrawer)));

        subscriptions.add(MenuControlSignal.observe()
            .filter(MenuControlSignal::isUnlock)
            .subscribe(unlock -> drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, menuDrawer)));

        // Until the drawer opens or closes, content changes move the selection without animation.
        subscribeSelectedStateToContentState(view -> setSelectedState(view, false));
    }

    @Override
    public void onPause()
    {
        for (Subscription subscription : subscriptions)
        {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        // The content subscription is not in the list, because the drawer listener replaces it on
        // each open and close, so it is ended on its own.
        unsubscribeFromContentState();
    }

    private void setupMenuItems()
    {
        items.put(BaseFragmentContentSignal.Content.MEDIA, media);
        items.put(BaseFragmentContentSignal.Content.SETTINGS, settings);
        items.put(BaseFragmentContentSignal.Content.ABOUT, about);
        items.put(BaseFragmentContentSignal.Content.ACCOUNTS, accounts);
        items.put(BaseFragmentContentSignal.Content.ACKNOWLEDGEMENTS, acknowledgements);
        items.put(BaseFragmentContentSignal.Content.PRIVACY_POLICY, privacy_policy);

        for (Map.Entry<BaseFragmentContentSignal.Content, View> entry : items.entrySet())
        {
            // Each handler selects its own item with animation before navigating; settings,
            // accounts and privacy policy have their own signals, and every other kind goes
            // through showBaseContent with its key.
            entry.getValue().setOnClickListener(view -> {
                setSelectedState(view, true);

                if (entry.getKey() == BaseFragmentContentSignal.Content.SETTINGS)
                {
                    NavigationControlSignal.showSettings();
                }
                else if (entry.getKey() == BaseFragmentContentSignal.Content.ACCOUNTS)
                {
                    NavigationControlSignal.showAccountsPage();
                }
                else if (entry.getKey() == BaseFragmentContentSignal.Content.PRIVACY_POLICY)
                {
                    NavigationControlSignal.showWebView("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID",
                        privacy_policy.getResources().getString(R.string.privacy_policy));
                }
                else
                {
                    NavigationControlSignal.showBaseContent(entry.getKey());
                }

                // Posting the close 150 ms later keeps it from running in the same step as the
                // click and the selection change.
                menuDrawer.postDelayed(() -> drawerLayout.closeDrawer(menuDrawer), 150);
            });
        }
    }

    private DrawerLayout.DrawerListener getDrawerEventListener()
    {
        return new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // Ending the old subscription first keeps a single content subscription alive, now
                // one that animates.
                unsubscribeFromContentState();
                subscribeSelectedStateToContentState(view -> setSelectedState(view, true));
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                unsubscribeFromContentState();
                subscribeSelectedStateToContentState(view -> setSelectedState(view, false));
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {

            }
        };
    }

    private void subscribeSelectedStateToContentState(Action1<View> selectionAction)
    {
        // distinctUntilChanged drops a signal equal to the one before it, and the filter drops
        // content kinds that have no menu item. Results are delivered on the main thread because
        // the action changes views.
        contentSubscription = BaseFragmentContentSignal.observe()
            .distinctUntilChanged()
            .filter(baseFragmentContentSignal -> items.containsKey(baseFragmentContentSignal.getCurrentContent()))
            .map(baseFragmentContentSignal -> items.get(baseFragmentContentSignal.getCurrentContent()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(selectionAction);
    }

    private void unsubscribeFromContentState()
    {
        contentSubscription.unsubscribe();
    }

    /**
     * Children are scanned from index 1, so the first child of the container is never changed.
     * foundItem flips at the target, so items before it go back to 0 and items after it move down
     * the full spacing. If the target is not among the children, every item is deselected and set
     * to 0.
     */
    private void setSelectedState(View targetItem, boolean animate)
    {
        boolean foundItem = false;
        for (int i = 1; i < itemContainer.getChildCount(); i++)
        {
            View view = itemContainer.getChildAt(i);

            if (view == targetItem)
            {
                setAsSelected(view, animate);
                foundItem = true;
            }
            else
            {
                setAsNonSelected(view, foundItem, animate);
            }
        }
    }

    private void setAsSelected(View view, boolean animate)
    {
        view.setSelected(true);
        if (animate)
        {
            // The selected item moves down half the extra spacing. With a spacing of 20 px it
            // moves 10 px, while items below it move 20 px, which opens a gap around it.
            animateToTranslationY(view, selectedItemExtraSpacing/2);
        }
        else
        {
            view.setTranslationY(selectedItemExtraSpacing/2);
        }
    }

    private void setAsNonSelected(View view, boolean selectedItemFound, boolean animate)
    {
        view.setSelected(false);
        if (animate)
        {
            animateToTranslationY(view, getTranslation(selectedItemFound));
        }
        else
        {
            view.setTranslationY(getTranslation(selectedItemFound));
        }
    }

    private float getTranslation(boolean selectedItemFound)
    {
        return selectedItemFound ? selectedItemExtraSpacing : 0f;
    }

    private void animateToTranslationY(View view, float translation)
    {
        // Tension 3 makes the item pass its target before settling. The animator starts on its
        // own, with no start call needed.
        view.animate().translationY(translation)
            .setDuration(SELECT_ITEM_ANIM_DURATION)
            .setInterpolator(new OvershootInterpolator(3));
    }

}
