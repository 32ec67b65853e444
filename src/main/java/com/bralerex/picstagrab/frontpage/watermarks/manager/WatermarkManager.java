/*
 * Keeps watermark images in a title-keyed map that mirrors PNG files named "<title>.watermark" in
 * a watermarks folder on external storage. The single shared instance is built on the first
 * getManager call: it may first move an older folder into place, then loads every watermark file
 * into the map. addWatermark and removeWatermark change the map and the matching file together,
 * then fire DataChangedSignal.captionsChanged so listeners can reload. getWatermarks hands out a
 * new list, so callers cannot change the map through it.
 */
package com.bralerex.picstagrab.frontpage.watermarks.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.google.common.io.Files;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.util.PicstagrabUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WatermarkManager
{
    /**
     * The trailing slash lets a bare file name be appended directly, as getFileForTitle and
     * readWatermarksFromFile do.
     */
    private static final String WATERMARKS_PATH = Environment.getExternalStorageDirectory() + AppConfig.getConfigSubdir() + "/Watermarks/";
    private static final String OLD_WATERMARKS_PATH = Environment.getExternalStorageDirectory() + "/Watermarks/";

    private static WatermarkManager sharedManager;
    
    private Map<String, WatermarkModel> watermarks = new HashMap<>();

    private WatermarkManager()
    {
        // When AppConfig asks for it, files from the old folder at the storage root are moved into
        // the new folder before loading, so they appear in the map.
        if (AppConfig.needToCheckDirs())
        {
            PicstagrabUtil.moveDirectory(OLD_WATERMARKS_PATH, WATERMARKS_PATH);
        }

        readWatermarksFromFile();
    }

    /**
     * Built lazily, so the first caller pays for the folder move and for decoding every stored
     * image.
     */
    public static WatermarkManager getManager()
    {
        if (sharedManager == null)
        {
            sharedManager = new WatermarkManager();
        }

        return sharedManager;
    }

    /**
     * Only the title's last path part names the file, so every watermark file stays in the
     * watermarks directory.
     */
    private String getFileNameForTitle(String title)
    {
        return new File(title).getName() + ".watermark";
    }

    private String getFileForTitle(String title)
    {
        return WATERMARKS_PATH + getFileNameForTitle(title);
    }

    private void createWatermarksDirIfNotExists()
    {
        File watermarkDir = new File(WATERMARKS_PATH);

        if (!watermarkDir.exists())
        {
            if (!watermarkDir.mkdirs())
            {
                Log.d("WATERMARKS", "Failed to create directory");
            }
        }
    }

    /**
     * Rebuilds the map from disk only; it never writes, and the map holds exactly the files found
     * on this pass.
     */
    private void readWatermarksFromFile()
    {
        createWatermarksDirIfNotExists();
        watermarks.clear();

        File watermarkDir = new File(WATERMARKS_PATH);

        if (watermarkDir.exists())
        {
            File[] files = watermarkDir.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File file, String s)
                {
                    return s.endsWith(".watermark");
                }
            });

            // listFiles returns null when the folder cannot be listed, and the map then stays
            // empty.
            if (files != null)
            {
                for (File watermarkFile : files)
                {
                    Log.d("WATERMARKS", "Got name " + watermarkFile.getName());

                    Drawable drawable = BitmapDrawable.createFromPath(WATERMARKS_PATH + watermarkFile.getName());
                    // The title is the file name with its last extension removed, so
                    // "my.logo.watermark" loads as "my.logo"; a title added as "a/b" was saved as
                    // "b.watermark" and comes back as "b".
                    WatermarkModel watermark = WatermarkModel.createWatermark(Files.getNameWithoutExtension(watermarkFile.getName()), drawable);
                    watermarks.put(watermark.getTitle(), watermark);
                }
            }
        }
    }

    private void writeWatermarksToFile()
    {
        for (WatermarkModel watermark : watermarks.values())
        {
            addWatermarkFile(watermark);
        }
    }

    private void removeWatermarkFile(String title)
    {
        String watermarkFile = getFileForTitle(title);
        File watermarkFileRef = new File(watermarkFile);

        if (watermarkFileRef.exists())
        {
            watermarkFileRef.delete();
        }
    }

    private boolean doesFileExistForTitle(String title)
    {
        String watermarkFile = getFileForTitle(title);
        File watermarkFileRef = new File(watermarkFile);

        return watermarkFileRef.exists();
    }

    private void addWatermarkFile(WatermarkModel watermark)
    {
        // The model's drawable must be a BitmapDrawable, or this cast throws; ones loaded from
        // disk come from createFromPath.
        BitmapDrawable watermarkDrawable = (BitmapDrawable) watermark.getWatermark();
        File watermarkFile = new File(WATERMARKS_PATH, getFileNameForTitle(watermark.getTitle()));

        if (!watermarkFile.exists())
        {
            try
            {
                watermarkFile.createNewFile();
            }
            catch (IOException e)
            {
                Log.d("Watermark", "Could not create watermark file " + e.toString());
            }
        }

        Bitmap bm = watermarkDrawable.getBitmap();

        try
        {
            // Opened with append set to false, so an existing file for the same title is fully
            // replaced. The stream is closed also when flush throws.
            try (FileOutputStream fos = new FileOutputStream(watermarkFile, false))
            {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        }
        catch (FileNotFoundException fnfe)
        {
            // Write failures are only logged, so the map entry and the caller's result do not show
            // that the file is missing.
            Log.d("Watermark", "Could not write watermark file " + fnfe.toString());
        }
        catch (IOException e)
        {
            Log.d("Watermark", "Could not write watermark file " + e.toString());
        }
    }

    public ArrayList<WatermarkModel> getWatermarks()
    {
        return new ArrayList<>(watermarks.values());
    }

    public WatermarkModel addWatermark(String title, Drawable watermarkImage)
    {
        if (watermarks.containsKey(title))
        {
            // Todo handle this "a watermark with this title already exists"
        }

        // A title already in the map gets a new model here, and the put and file write replace the
        // old image under that title.
        WatermarkModel watermark = WatermarkModel.createWatermark(title, watermarkImage);
        watermarks.put(title, watermark);
        addWatermarkFile(watermark);
        DataChangedSignal.captionsChanged();
        return watermark;
    }

    public void removeWatermark(String title)
    {
        // An unknown title changes nothing and sends no signal.
        if (watermarks.containsKey(title))
        {
            watermarks.remove(title);
            removeWatermarkFile(title);
            DataChangedSignal.captionsChanged();
        }
    }
}
