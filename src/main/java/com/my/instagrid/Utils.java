/*
 * Static helpers shared by the app's screens: clearing a folder's files and asking the media index
 * to rescan it, and writing a bitmap as a JPEG under a random timestamped name. Another helper
 * keeps a name-to-activity registry in the static screens map. Activities add themselves with
 * addActivities, and closeAllScreens later finishes them, either one by name or all at once. The
 * two save methods differ only in their target folder and in whether that folder is checked before
 * mkdirs.
 */
package com.my.instagrid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Utils {
    /**
     * Created lazily by addActivities and null until the first registration, a case
     * closeAllScreens allows for.
     */
    public static HashMap<String, AppCompatActivity> screens;

    /**
     * Deletes only the direct children of file, and File.delete fails on a non-empty subdirectory,
     * so nested content stays; the folder itself is kept. A path that is not a directory,
     * including one that does not exist, is ignored.
     */
    public static void DeleteFolder(Context activity,File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if(children.length>0){
                for (String child : children) {
                    new File(file, child).delete();
                }
            }
            scanMedia(activity, file, "/image*");
        }
    }
    public static void scanMedia(Context context, File file, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (type.equals("video/*")) {
                ContentValues localContentValue = new ContentValues();
                localContentValue.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                localContentValue.put(MediaStore.MediaColumns.MIME_TYPE, type);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValue);
                return;
            } else if (type.equals("image/*")) {
                ContentValues localContentValue = new ContentValues();
                localContentValue.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                localContentValue.put(MediaStore.MediaColumns.MIME_TYPE, type);
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValue);
                return;
            } else {
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            localIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(localIntent);
            return;
        } else {
            try {
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file));
                context.sendBroadcast(localIntent);
                return;
            } catch (NullPointerException e) {
                return;
            }
        }
    }
    /**
     * Example name: with n = 42 the file is Image_<seconds since epoch>_42.jpg in
     * DCIM/Camera/NineCrop; if that name already exists, the older file is deleted first and
     * replaced.
     */
    public static String saveImageToExternalStorage(AppCompatActivity activity, Bitmap finalBitmap) {
        String root = String.valueOf(Environment.getExternalStorageDirectory());
        File myDir = new File(root+"/DCIM/Camera/NineCrop");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        String fname = "Image_" +ts + "_"+ n + ".jpg";
        File file = new File(myDir, fname);
        System.out.println(file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
        // If the write fails, the missing or partial file is deleted and null is returned.
        try {
            FileOutputStream out = new FileOutputStream(file);
            // compress reports failure by returning false rather than throwing; turning that into
            // an IOException sends it to the same cleanup as a stream failure.
            boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (!written) {
                throw new IOException("JPEG not written");
            }
        } catch (Exception e) {
            file.delete();
            return null;
        }
        // Tell the media scanner about the newfile so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(activity, new String[]{  file.getPath()  }, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }

    /**
     * Writes to DCIM/9Square InstaPost at JPEG quality 100 and returns the absolute path, or null
     * when the write failed.
     */
    public static String saveImage(AppCompatActivity activity, Bitmap finalBitmap) {
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
        File myDir = new File(root+"/9Square InstaPost");
        if(!myDir.exists()){
            myDir.mkdirs();
        }
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        String fname = "Image_" +ts + "_"+ n + ".jpg";
        File file = new File(myDir, fname);
        System.out.println(file.getAbsolutePath());
        // As in saveImageToExternalStorage, a name already used within the same second replaces
        // the earlier file rather than failing.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (!written) {
                throw new IOException("JPEG not written");
            }
        } catch (Exception e) {
            file.delete();
            return null;
        }
        // Tell the media scanner about the newfile so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(activity, new String[]{  file.getPath()  }, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();

    }

    /**
     * A second activity registered under the same name replaces the first in the map; a null
     * activity is ignored.
     */
    public static void addActivities(String activityName, AppCompatActivity activity) {
        if (screens == null) {
            screens = new HashMap<>();
        }

        if (activity != null) {

            screens.put(activityName, activity);
        }
    }

    public static void closeAllScreens() {
        closeAllScreens("");
    }

    /**
     * A null or empty name finishes every entry; a non-empty name finishes only that entry and
     * leaves it in the map. When finishing all, entries are removed through the iterator, which
     * avoids ConcurrentModificationException; entries with null values stay.
     */
    public static void closeAllScreens(String screen_name) {
        if (screens != null && screens.size() > 0) {
            if (screen_name != null && !screen_name.equalsIgnoreCase("")) {
                if (screens.get(screen_name) != null) {
                    screens.get(screen_name).finish();
                }
            } else {
                Iterator<Map.Entry<String, AppCompatActivity>> iterator = screens.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, AppCompatActivity> m = iterator.next();
                    if (m.getValue() != null) {
                        m.getValue().finish();
                        iterator.remove();
                    }
                }
            }
        }
    }
}
