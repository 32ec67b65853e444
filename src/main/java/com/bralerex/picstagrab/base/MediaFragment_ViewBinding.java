/*
 * Looks up the four views MediaFragment needs by id in the source view and assigns them to the
 * fragment's fields. unbind() nulls those fields and drops the target reference, and it can
 * succeed only once.
 */
package com.bralerex.picstagrab.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class MediaFragment_ViewBinding implements Unbinder {
    private MediaFragment target;

    public MediaFragment_ViewBinding(MediaFragment target, View source) {
        this.target = target;

        // ButterKnife's required lookups throw when the id is missing from the layout or the view
        // has the wrong type; the quoted field name appears in that error.
        target.contentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_base_content_container, "field 'contentContainer'", FrameLayout.class);
        target.menuButton = Utils.findRequiredView(source, R.id.topbar_menu_button, "field 'menuButton'");
        target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
        target.topBarProfilePic = Utils.findRequiredViewAsType(source, R.id.topbar_picstagrab_icon, "field 'topBarProfilePic'", ImageView.class);
    }

    @Override
    public void unbind() {
        MediaFragment target = this.target;
        // The target is cleared before the fields, so calling unbind again finds it null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentContainer = null;
        target.menuButton = null;
        target.topbarTitle = null;
        target.topBarProfilePic = null;
    }
}
