/*
 * Holds a watermark's title and image, or marks the special "add watermark" entry, whose title
 * comes from a string resource and whose image is null. Both constructors are private, so
 * instances come only from the two static factories, and no field changes after construction.
 */
package com.bralerex.picstagrab.frontpage.watermarks.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bralerex.picstagrab.R;

public class WatermarkModel
{
    private String title;
    private Drawable watermarkImage;
    private boolean isAddWatermarkPlaceholder;

    private WatermarkModel()
    {

    }

    private WatermarkModel(String title, Drawable watermarkImage, boolean isAddWatermarkPlaceholder)
    {
        this.title = title;
        this.watermarkImage = watermarkImage;
        this.isAddWatermarkPlaceholder = isAddWatermarkPlaceholder;
    }

    public static WatermarkModel createAddWatermarkPlaceholder(Context context)
    {
        // The placeholder has no image, so getWatermark returns null for it; check
        // isAddWatermarkPlaceholder first.
        return new WatermarkModel(context.getString(R.string.add_watermark), null, true);
    }

    public static WatermarkModel createWatermark(String title, Drawable watermarkImage)
    {
        return new WatermarkModel(title, watermarkImage, false);
    }

    public Drawable getWatermark()
    {
        return watermarkImage;
    }

    public boolean isAddWatermarkPlaceholder()
    {
        return isAddWatermarkPlaceholder;
    }

    public String getTitle()
    {
        return title;
    }

    public int getId()
    {
        return 3;
    }
}
