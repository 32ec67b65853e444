/*
 * Supplies ListOfPicturesView with the endpoint for recent media of one tag or one user, and a
 * fixed screen name. The three-argument constructor computes the endpoint from the entry type and
 * name; getEndpoint returns it unchanged.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.search;

import android.content.Context;
import android.util.AttributeSet;

import com.bralerex.picstagrab.datamodels.search.SearchEntry;
import com.bralerex.picstagrab.frontpage.picturelistadapter.ListOfPicturesView;

public class SearchedPicturesView extends ListOfPicturesView {
    private String endpoint;
    public static final String SCREEN_NAME = "List of pictures";
    // favoriteType is SearchEntry.ENTRY_TYPE_TAG or ENTRY_TYPE_USER
    public SearchedPicturesView(Context context, int favoriteType, String nameOrTag) {
        super(context);
        // For any other type the endpoint stays null, as it does for the other constructors.
        if (favoriteType == SearchEntry.ENTRY_TYPE_TAG) {
            // The name is inserted as given, without encoding: the tag cats gives
            // /v1/tags/cats/media/recent, and the user name u1 gives /v1/users/u1/media/recent.
            endpoint = "/v1/tags/" + nameOrTag + "/media/recent";
        } else if (favoriteType == SearchEntry.ENTRY_TYPE_USER) {
            endpoint = "/v1/users/" + nameOrTag + "/media/recent";
        }
    }

    public SearchedPicturesView(Context context) {
        super(context);
    }

    public SearchedPicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchedPicturesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getEndpoint() {
        return endpoint;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
}
