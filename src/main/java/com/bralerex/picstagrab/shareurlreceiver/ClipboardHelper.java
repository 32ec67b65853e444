package com.bralerex.picstagrab.shareurlreceiver;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises the link of an Instagram post (instagram.com/p/, /reel/ or /tv/ and its code), with
 * or without scheme, and finds one on the clipboard.
 */
public class ClipboardHelper {

    private static final Pattern SHARE_URL = Pattern.compile(
            "(https?://)?(www\\.)?instagram\\.com/(p|reel|tv)/[A-Za-z0-9_-]+/?(\\?[^\\s#]*)?(#\\S*)?");

    public static boolean isShareUrl(String url) {
        // The whole trimmed string must be the link. Null gives false.
        return url != null && SHARE_URL.matcher(url.trim()).matches();
    }

    public static boolean doesClipboardContainShareUrl(Context context) {
        return !getShareUrlFromClipboard(context).isEmpty();
    }

    /**
     * The first post link in the clipboard's text, as it stands there, or "" if there is none.
     */
    public static String getShareUrlFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        // find, not matches, so a link inside other copied text is found too. Only the first clip
        // item is looked at.
        Matcher matcher = SHARE_URL.matcher(clip.getItemAt(0).getText());
        return matcher.find() ? matcher.group() : "";
    }
}
