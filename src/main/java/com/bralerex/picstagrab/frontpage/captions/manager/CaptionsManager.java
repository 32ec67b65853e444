/*
 * Keeps every saved caption in a title-keyed map behind one lazily created instance, with one JSON
 * file per caption in a captions directory on external storage. On creation it may move an older
 * captions directory into place, loads every .caption file, and, if configured, adds two default
 * captions to the map when their titles are absent. addCaption and removeCaption update the map
 * and the matching file together, then emit a captions-changed signal.
 */
package com.bralerex.picstagrab.frontpage.captions.manager;

import android.os.Environment;
import android.util.Log;

import com.bralerex.igservice.JsonHelper;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.util.PicstagrabUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CaptionsManager {
    /**
     * Ends in a slash so getFileForTitle can append a file name directly.
     */
    private static final String CAPTIONS_PATH = Environment.getExternalStorageDirectory()+ AppConfig.getConfigSubdir()+"/Captions/";
    private static final String OLD_CAPTIONS_PATH = Environment.getExternalStorageDirectory()+"/Captions/";

    /**
     * Created on the first getManager call and reused after that.
     */
    private static CaptionsManager sharedManager;

    /**
     * Keyed by title, so a second caption with the same title replaces the first.
     */
    private Map<String, CaptionModel> captions = new HashMap<>();

    private CaptionsManager() {
        // The move runs before reading so that captions left in the old location are loaded too.
        if (AppConfig.needToCheckDirs()) {
            PicstagrabUtil.moveDirectory(OLD_CAPTIONS_PATH, CAPTIONS_PATH);
        }
        readCaptionsFromFile();
        if (AppConfig.shouldAddDefaultCaption()) {
            // A stored caption with the default title keeps its stored text. The defaults are
            // placed in the map only; no file is written for them here.
            if (captions.containsKey(AppConfig.getDefaultCaptionTitle()) == false) {
                CaptionModel captionToPersist = CaptionModel.createCaption(AppConfig.getDefaultCaptionTitle(), AppConfig.getDefaultCaptionText());
                captions.put(captionToPersist.getTitle(), captionToPersist);
            }
            if (captions.containsKey(AppConfig.getDefaultCaptionTitleItalian()) == false) {
                CaptionModel captionToPersist = CaptionModel.createCaption(AppConfig.getDefaultCaptionTitleItalian(), AppConfig.getDefaultCaptionTextItalian());
                captions.put(captionToPersist.getTitle(), captionToPersist);
            }
        }
    }

    public static CaptionsManager getManager() {
        if (sharedManager == null) {
            sharedManager = new CaptionsManager();
        }
        return sharedManager;
    }

    /**
     * The file is named after the title's last path part, so a title with path separators stays
     * in the captions directory; the file's content keeps the whole title.
     */
    private String getFileForTitle(String nameOfCaption) {
        return CAPTIONS_PATH + new File(nameOfCaption).getName() + ".caption";
    }

    private void createCaptionsDirIfNotExists() {
        File dir = new File(CAPTIONS_PATH);
        if (dir.exists() == false) {
            boolean success = dir.mkdirs();
            if (!success) {
                Log.d("CAPTIONS", "Failed to create directory");
            }
        }
    }

    private void readCaptionsFromFile() {

        createCaptionsDirIfNotExists();

        // Cleared first so that after the scan the map holds exactly what was parsed from the
        // directory.
        captions.clear();

        File captionsDir = new File(CAPTIONS_PATH);
        if (captionsDir.exists()) {
            File[] filesList = captionsDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".caption");
                }
            });
            // listFiles returns null when the directory can't be listed; nothing is loaded then.
            if (filesList != null) {
                for(File file : filesList) {
                    Log.d("CAPTION", "Got name "+file.getName());
                    try (FileInputStream fis = new FileInputStream(file.getPath())) {
                        ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n = fis.read(buffer) )!= -1) {
                            // The bytes are decoded once, whole, with the platform charset, so a
                            // multi-byte character split at a 1024-byte boundary stays intact.
                            fileContent.write(buffer,0,n);
                        }
                        // The map key is the title inside the JSON, not the file name. If two
                        // files carry the same title, the one read later wins.
                        CaptionModel caption = JsonHelper.parse(fileContent.toString(), CaptionModel.class);
                        captions.put(caption.getTitle(), caption);
                    } catch (FileNotFoundException ex) {
                        Log.d("CAPTIONS", "file not found " + file.getPath());
                    } catch (IOException io) {
                        Log.d("CAPTIONS", "ioexception");
                    }
                }
            }
        }
    }

    private void writeCaptionsToFile() {
        Collection<CaptionModel> captionList = captions.values();
        for (CaptionModel captionModel : captionList) {
            addCaptionFile(captionModel);
        }
    }

    private void removeCaptionFile(String caption) {
        String filepath = getFileForTitle(caption);
        File fileToRemove = new File(filepath);
        if (fileToRemove.exists()) {
            fileToRemove.delete();
        }
    }

    private boolean doesFileExistForTitle(String captionTitle) {
        String filepath = getFileForTitle(captionTitle);
        File file = new File(filepath);
        return file.exists();
    }

    /**
     * Overwrites any existing file for the same title, and closes the stream.
     */
    private void addCaptionFile(CaptionModel newCaption) {
        createCaptionsDirIfNotExists();

        String filePath = getFileForTitle(newCaption.getTitle());
        String captionJson = JsonHelper.write(newCaption);
        try (FileOutputStream fosCaption = new FileOutputStream(filePath)) {
            // getBytes uses the platform charset, the same one the read path decodes with in
            // ByteArrayOutputStream.toString.
            fosCaption.write(captionJson.getBytes());
        } catch (FileNotFoundException ex) {
            Log.d("CAPTION", "Could not open file for output");
        } catch (IOException io) {
            Log.d("CAPTION", "Could not write to file");
        }
    }

    public ArrayList<CaptionModel> getCaptions() {
        // A copy, so callers can't change the map through it; the order follows the HashMap, not
        // the order of insertion.
        return new ArrayList<CaptionModel>(captions.values());
    }

    public CaptionModel addCaption(String title, String captionText) {

        CaptionModel newCaption = CaptionModel.createCaption(title, captionText);
        // Any existing caption with this title is replaced, and addCaptionFile overwrites its
        // file.
        captions.put(title, newCaption);
        addCaptionFile(newCaption);
        // The signal is sent after the file write, so listeners that reload see the new caption on
        // disk.
        DataChangedSignal.captionsChanged();
        return newCaption;
    }

    public void removeCaption(String caption) {

        // An unknown title is a no-op, and no signal is sent.
        if (captions.containsKey(caption)) {
            captions.remove(caption);
            removeCaptionFile(caption);
            DataChangedSignal.captionsChanged();
        }
    }


}
