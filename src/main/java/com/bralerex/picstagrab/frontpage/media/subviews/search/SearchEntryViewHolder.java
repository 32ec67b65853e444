/*
 * Renders one search row: a title and a favorite icon for a tag, a user, or a stored favorite.
 * populate binds the row's views with ButterKnife, sets the title and icon and wires click
 * handlers, while reset clears those handlers and releases the binding. The two must alternate,
 * populate then reset, because the views are looked up anew on each populate and the binding
 * throws when it is released twice. Icon taps flip the entry's favorite state in FavoriteManager.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.search.FavoriteEntry;
import com.bralerex.picstagrab.datamodels.search.SearchEntry;
import com.bralerex.picstagrab.datamodels.search.SearchTagEntry;
import com.bralerex.picstagrab.datamodels.search.SearchUserEntry;
import com.bralerex.picstagrab.frontpage.FrontpageViewHolder;
import com.bralerex.picstagrab.frontpage.media.subviews.search.manager.FavoriteManager;

public class SearchEntryViewHolder extends FrontpageViewHolder<SearchEntry> {

    private final View root;
    @BindView(R.id.name_or_tag) TextView titleView;
    @BindView(R.id.fav_icon) ImageView favIcon;
    /**
     * Set by each populate and released by reset; between a reset and the next populate titleView
     * and favIcon are null.
     */
    Unbinder unbinder;
    public SearchEntryViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
    }

    public void reset() {
        root.setOnClickListener(null);
        favIcon.setOnClickListener(null);
        // Unbinding nulls titleView and favIcon, so the listeners above must be cleared first,
        // while favIcon still refers to the view.
        unbinder.unbind();
    }


    public void populate(SearchEntry entry, View.OnClickListener listener) {
        // Views are bound per populate rather than in the constructor, to match the unbind in
        // reset.
        unbinder = ButterKnife.bind(this, root);

        root.setOnClickListener(listener);

        if (entry instanceof SearchTagEntry) {
            final SearchTagEntry tagEntry = (SearchTagEntry)entry;
            // Tags are shown with a # prefix and users with @, so a tag named cats reads #cats.
            titleView.setText("#" + tagEntry.getTagName());
            // The icon reflects the favorite state at bind time; the click handler below flips
            // that state in FavoriteManager but does not redraw the icon, which changes only when
            // the row is populated again.
            if (FavoriteManager.getManager().isTagFavorited(tagEntry.getTagName())) {
                favIcon.setImageResource(R.drawable.icon_favorite);
            } else {
                favIcon.setImageResource(R.drawable.icon_not_favorite);
            }
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FavoriteManager.getManager().isTagFavorited(tagEntry.getTagName())) {
                        FavoriteManager.getManager().removeFavoriteTag(tagEntry.getTagName());
                    } else {
                        FavoriteManager.getManager().addFavoriteTag(tagEntry.getTagName());
                    }
                }
            });
        } else  if (entry instanceof SearchUserEntry) {
            final SearchUserEntry userEntry = (SearchUserEntry)entry;
            titleView.setText("@" + userEntry.getUserName());
            if (FavoriteManager.getManager().isUserFavorited(userEntry.getUserName())) {
                favIcon.setImageResource(R.drawable.icon_favorite);
            } else {
                favIcon.setImageResource(R.drawable.icon_not_favorite);
            }
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FavoriteManager.getManager().isUserFavorited(userEntry.getUserName())) {
                        FavoriteManager.getManager().removeFavoriteUser(userEntry.getUserName());
                    } else {
                        // User favorites store the user id along with the name; tag favorites
                        // store only the name.
                        FavoriteManager.getManager().addFavoriteUser(userEntry.getUserName(), userEntry.getUserId());
                    }
                }
            });
        } else if (entry instanceof FavoriteEntry) {
            final FavoriteEntry favEntry = (FavoriteEntry)entry;
            // Entries of this type are drawn as favorited without asking FavoriteManager; the
            // handlers below still check the manager before toggling, so a first tap removes the
            // favorite and a second tap adds it back.
            favIcon.setImageResource(R.drawable.icon_favorite);

            // a favorite that is not a tag is a user
            if (favEntry.getFavoriteType() == SearchEntry.ENTRY_TYPE_TAG) {
                titleView.setText("#" + favEntry.getNameOrTag());

                favIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FavoriteManager.getManager().isTagFavorited(favEntry.getNameOrTag())) {
                            FavoriteManager.getManager().removeFavoriteTag(favEntry.getNameOrTag());
                        } else {
                            FavoriteManager.getManager().addFavoriteTag(favEntry.getNameOrTag());
                        }
                    }
                });
            } else {
                titleView.setText("@" + favEntry.getNameOrTag());

                favIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FavoriteManager.getManager().isUserFavorited(favEntry.getNameOrTag())) {
                            FavoriteManager.getManager().removeFavoriteUser(favEntry.getNameOrTag());
                        } else {
                            FavoriteManager.getManager().addFavoriteUser(favEntry.getNameOrTag(), favEntry.getUserId());
                        }
                    }
                });
            }

        }
    }

    @Override
    protected String getImageUrl(int pos) {
        return "";
    }
}
