/*
 * Connects UsernameViewHolder's title and picture fields to the row's views by id, and clears them
 * again on unbind.
 */
package com.bralerex.picstagrab.users;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class UsernameViewHolder_ViewBinding implements Unbinder {
    private UsernameViewHolder target;

    public UsernameViewHolder_ViewBinding(UsernameViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.name_or_tag, "field 'titleView'", TextView.class);
        target.profilePic = Utils.findRequiredViewAsType(source, R.id.fav_icon, "field 'profilePic'", ImageView.class);
    }

    @Override
    public void unbind() {
        UsernameViewHolder target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.titleView = null;
        target.profilePic = null;
    }
}
