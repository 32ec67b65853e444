/*
 * Connects AccountsFragment's six bound view fields to the views found by id in its inflated
 * layout, and clears those fields again on unbind.
 */
package com.bralerex.picstagrab.users;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class AccountsFragment_ViewBinding implements Unbinder {
    private AccountsFragment target;

    public AccountsFragment_ViewBinding(AccountsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is of
        // another type, and names the field in the message.
        target.menuButton = Utils.findRequiredViewAsType(source, R.id.topbar_menu_button, "field 'menuButton'", ImageView.class);
        target.topBarProfilePic = Utils.findRequiredViewAsType(source, R.id.topbar_picstagrab_icon, "field 'topBarProfilePic'", ImageView.class);
        target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
        target.logInNewUserButton = Utils.findRequiredViewAsType(source, R.id.log_in_new_user_button, "field 'logInNewUserButton'", Button.class);
        target.logoutButton = Utils.findRequiredViewAsType(source, R.id.logout_button, "field 'logoutButton'", Button.class);
        target.listOfUsers = Utils.findRequiredViewAsType(source, R.id.list_of_users, "field 'listOfUsers'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AccountsFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The binding drops its own reference before nulling the fragment's fields, so the
        // fragment keeps no views after unbinding.
        this.target = null;

        target.menuButton = null;
        target.topBarProfilePic = null;
        target.topbarTitle = null;
        target.logInNewUserButton = null;
        target.logoutButton = null;
        target.listOfUsers = null;
    }
}
