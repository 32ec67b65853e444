package com.bralerex.picstagrab.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PicstagrabUtil {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Moves an old data folder to its new place, unless nothing is there or the new one exists.
     */
    public static boolean moveDirectory(String oldPath, String newPath) {
        File oldDir = new File(oldPath);
        File newDir = new File(newPath);
        if (!oldDir.exists() || newDir.exists()) {
            return false;
        }
        // The parent folders must exist for renameTo to succeed.
        newDir.getParentFile().mkdirs();
        // renameTo gives false when the move fails, for example across file systems, and nothing
        // is copied then.
        return oldDir.renameTo(newDir);
    }

    /**
     * The whole text of a file in the app's assets, or null if it can't be read.
     */
    public static String readStringFromAssetsFile(String name, Context context) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at the end. With a non-empty buffer it never gives 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // All bytes are collected first and decoded once, so a UTF-8 character split across
            // two reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
