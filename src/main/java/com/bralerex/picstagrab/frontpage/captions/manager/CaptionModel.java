/*
 * Holds one saved caption: its title, its text and a flag for the list entry used to add a new
 * caption, stored as JSON under the Gson key names below. Static helpers replace the $username,
 * $taggedusername and $originalcaption tokens in a caption text, and build the help text that
 * explains them. Both constructors are private, so code outside builds instances only through the
 * static factories, while Gson can still use the no-argument one when parsing a caption file.
 */
package com.bralerex.picstagrab.frontpage.captions.manager;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.bralerex.picstagrab.R;

public class CaptionModel {

    private static final String ORIGINAL_CAPTION_TOKEN = "$originalcaption";
    private static final String USERNAME_TOKEN = "$username";
    private static final String TAGGED_USERNAME_TOKEN = "$taggedusername";

    private static String captionPlaceholder = "";

    /**
     * The JSON keys come from these annotations, not the field names, so renaming a field keeps
     * existing caption files readable, while changing a key string does not.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("caption")
    private String caption;

    /**
     * Stored under the key isPlaceholder; true only for entries made by
     * createAddCaptionPlaceholder.
     */
    @SerializedName("isPlaceholder")
    private boolean isAddCaptionPlaceholder;

    public static CaptionModel EMPTY() {
        return new CaptionModel("", "", false);
    }

    private CaptionModel() {

    }

    private CaptionModel(String title, String captionText, boolean isPlaceholder) {
        super();
        this.title = title;
        this.caption = captionText;
        this.isAddCaptionPlaceholder = isPlaceholder;
    }

    /**
     * The title is the localized add_caption string and the text is empty; the flag lets a list
     * tell this entry apart from real captions.
     */
    public static CaptionModel createAddCaptionPlaceholder(Context context) {

        return new CaptionModel(context.getString(R.string.add_caption), "", true);
    }

    public static CaptionModel createCaption(String title, String captionText) {
        return new CaptionModel(title, captionText, false);
    }

    public String getCaption() {
        return caption;
    }

    public int getId() {
        return 2;
    }

    public static String fillUsername(String inputText, String myUsername) {
        return inputText.replace(USERNAME_TOKEN, "@"+myUsername);
    }

    public static String fillTaggedUsername(String inputText, String myUsername) {
        return inputText.replace(TAGGED_USERNAME_TOKEN, "#"+myUsername);
    }

    public static String fillOriginalCaption(String inputText, String originalCaption) {
        return inputText.replace(ORIGINAL_CAPTION_TOKEN, originalCaption);
    }

    public boolean isAddCaptionPlaceholder() {
        return this.isAddCaptionPlaceholder;
    }

    /**
     * Joins the heading and three hints with blank lines; each hint is caption_replacement_hint
     * formatted with a token and what it stands for.
     */
    public static String getCaptionPlaceholderText(Context context) {
        String importantString = context.getString(R.string.enter_caption_heading);
        String usernameOption = context.getString(R.string.username_of_original_post_option);
        String usernameHint = context.getString(R.string.caption_replacement_hint, USERNAME_TOKEN, "@"+usernameOption);
        String taggedUsernameHint = context.getString(R.string.caption_replacement_hint, TAGGED_USERNAME_TOKEN, "#"+usernameOption);
        String originalCaptionHint = context.getString(R.string.caption_replacement_hint, ORIGINAL_CAPTION_TOKEN, context.getString(R.string.caption_of_original_post));
        return importantString+"\n\n"+usernameHint+"\n\n"+taggedUsernameHint+"\n\n"+originalCaptionHint;
    }

    public String getTitle() {
        return title;
    }

}
