/*
 * Stores drafts in a local SQLite table with one row per draft name, holding the draft as JSON,
 * and keeps each draft's image as a PNG file named after the draft in a drafts folder on external
 * storage. Callers share one instance through getManager. addDraft writes the image first and then
 * the row, and deleteDraft removes the file and then the row. Both raise
 * DataChangedSignal.draftsChanged after the database call. Reads rebuild DraftModel objects from
 * the JSON column and take the name from the key column.
 */
package com.bralerex.picstagrab.frontpage.drafts.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.signals.DataChangedSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DraftsManager extends SQLiteOpenHelper {

    /**
     * Built once at class load from the external storage root and the configured subdirectory. It
     * ends in a slash so that a draft name plus ".png" can be appended directly.
     */
    private static final String DRAFTS_LOCATION = Environment.getExternalStorageDirectory() + AppConfig.getConfigSubdir() + "/drafts/";

    private static DraftsManager sharedManager;
    /**
     * Only the first call's context creates the instance; contexts passed on later calls are
     * ignored.
     */
    public static DraftsManager getManager(Context c){
        if(sharedManager == null){
            sharedManager = new DraftsManager(c);
        }
        return sharedManager;
    }

    private static final String KEY_DRAFT = "draft";
    private static final String KEY_DRAFT_NAME = "draftName";

    private static final String DATABASE_NAME = "Drafts";
    private static final String DRAFTS_TABLE_NAME = "storedDrafts";
    private static final String DRAFTS_TABLE_CREATE =
            "CREATE TABLE " + DRAFTS_TABLE_NAME + " (" +
                    KEY_DRAFT_NAME + " TEXT not null primary key default draft, " +
                    KEY_DRAFT + " TEXT" +
                    ");";

    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards every stored
     * draft row while their PNG files stay on disk.
     */
    private static final int DATABASE_VERSION = 9;

    public DraftsManager(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        createDraftsDirIfNotExists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DRAFTS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DRAFTS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * A failure to create the folder is only logged. Later image writes into it then fail, and the
     * draft's image location comes out as null.
     */
    private static void createDraftsDirIfNotExists(){
        File file = new File(DRAFTS_LOCATION);
        if(!file.exists()){
            if(!file.mkdirs()){
                Log.d("DRAFTS", "Failed to create directory");
            }
        }
    }

    /**
     * A null image or video turns into an empty string. With no bitmap, imageUri stays Uri.EMPTY,
     * whose string form is empty, and a failed image write gives null, which is also stored as
     * empty. Saving twice under one name overwrites the same PNG file.
     */
    public boolean addDraft(String name, Bitmap draftImage, String originalCaption, String caption, String username, String mediaId, Uri videoUri, String mediaLink){
        Uri imageUri = Uri.EMPTY;
        if(draftImage != null) {
            imageUri = saveImage(draftImage, name);
        }

        DraftModel draft = new DraftModel(name,  originalCaption,  username,  caption, videoUri != null ? videoUri.toString() : "", mediaId, imageUri != null ? imageUri.toString() : "", mediaLink);
        return addDraft(draft);
    }

    /**
     * Looks the name up first. An existing row is swapped by replace, which acts on the row held
     * under that primary key; otherwise insert adds a new row. The method returns true on either
     * path.
     */
    public boolean addDraft(DraftModel draft){
        String jsonDraftString = draft.getJsonString();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DRAFT_NAME, draft.getDraftName());
        initialValues.put(KEY_DRAFT, jsonDraftString);
        if(getDraft(draft.getDraftName()) != null){
            db.replace(DRAFTS_TABLE_NAME, null, initialValues);
        }else {
            db.insert(DRAFTS_TABLE_NAME, null, initialValues);
        }
        DataChangedSignal.draftsChanged();
        return true;
    }

    /**
     * The image file is removed before the row, whether or not the file exists. The return value
     * is the number of rows deleted, 0 or 1 because the name is the primary key.
     */
    public int deleteDraft(String draftName){
        SQLiteDatabase db = getWritableDatabase();
        removeImage(draftName);
        int retValue = db.delete(DRAFTS_TABLE_NAME, KEY_DRAFT_NAME  + " = ? ", new String[] {draftName});
        DataChangedSignal.draftsChanged();
        return retValue;
    }

    /**
     * Returns null when no row matches or when the row's JSON column is null. The cursor is closed
     * both on the success path and on the fallthrough path.
     */
    public DraftModel getDraft(String name){
        SQLiteDatabase db = getReadableDatabase();
        String query = "select * from " + DRAFTS_TABLE_NAME + " where " + KEY_DRAFT_NAME + "=?";
        Log.d("DRAFT", "Should execute query " + query);
        // The name is looked up as it is saved, outer spaces included.
        Cursor c = db.rawQuery(query, new String[] {name});
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            int draftIdx = c.getColumnIndex(KEY_DRAFT);
            String jsonDraft = c.getString(draftIdx);
            if(jsonDraft != null){
                int nameIdx = c.getColumnIndex(KEY_DRAFT_NAME);
                String draftName = c.getString(nameIdx);
                DraftModel model = DraftModel.draftFromJsonString(jsonDraft, draftName);
                c.close();
                return model;
            }
        }
        if(c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Rows with a null JSON column are skipped, and an empty table yields an empty list rather
     * than null.
     */
    public ArrayList<DraftModel> getAllDrafts(){
        ArrayList<DraftModel> drafts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + DRAFTS_TABLE_NAME, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                int nameIdx = c.getColumnIndex(KEY_DRAFT_NAME);
                int draftIdx = c.getColumnIndex(KEY_DRAFT);
                String name = c.getString(nameIdx);
                String jsonString = c.getString(draftIdx);
                if(jsonString != null){
                    DraftModel model = DraftModel.draftFromJsonString(jsonString, name);
                    drafts.add(model);
                }
                c.moveToNext();
            }
        }
        if(c != null) {
            c.close();
        }
        return drafts;
    }

    /**
     * Returns false when the file is missing or cannot be deleted.
     */
    private static boolean removeImage(String name){
        String pathToFile = DRAFTS_LOCATION + name+ ".png";
        File file = new File(pathToFile);
        return file.delete();
    }

    /**
     * Returns a file: URI for the written PNG, or null when the write failed.
     */
    private static Uri saveImage(Bitmap bmp, String name){
        String pathToFile = saveImageToFile(bmp, DRAFTS_LOCATION + name + ".png");
        Uri imageUri = null;
        if(pathToFile != null && !pathToFile.isEmpty()){
            imageUri = Uri.fromFile(new File(pathToFile));
        }
        return imageUri;
    }

    /**
     * Returns the path once the bitmap has been compressed and the stream closed. Returns null if
     * opening, compressing or closing throws. PNG is lossless, so the quality value 100 does not
     * change the output.
     */
    private static String saveImageToFile(Bitmap bitmap, String filePath) {
        String fullPath = filePath;

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Log.d("MEDIA", "Downloading image to file " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
            fullPath = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                fullPath = null;
            }
        }
        return fullPath;
    }
}
