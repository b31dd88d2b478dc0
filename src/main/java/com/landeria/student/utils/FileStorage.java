package com.landeria.student.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * A folder of downloaded files on the app's external storage (internal storage when there is
 * none), so that other apps can open them.
 */
public class FileStorage {

    private final File dir;

    public FileStorage(Context context, String subDir) {
        File root = context.getExternalFilesDir(null);
        dir = new File(root != null ? root : context.getFilesDir(), subDir);
        dir.mkdirs();
    }

    /** The file a download of url is saved to; it need not exist yet. */
    public File getFile(String url, String fileName) {
        return new File(dir, fileName);
    }

    public File getFileByName(String fileName) {
        return new File(dir, fileName);
    }

    private File[] files() {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    public ArrayList<String> getAllFileName() {
        ArrayList<String> names = new ArrayList<>();
        for (File f : files()) names.add(f.getName());
        return names;
    }

    public ArrayList<String> getAllFileSize() {
        ArrayList<String> sizes = new ArrayList<>();
        for (File f : files()) sizes.add(String.valueOf(f.length()));
        return sizes;
    }

    public ArrayList<String> getAllFileDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ArrayList<String> dates = new ArrayList<>();
        for (File f : files()) dates.add(format.format(new Date(f.lastModified())));
        return dates;
    }

    /** Opens the file in the app that views its type; false when no app can. */
    public static boolean openFile(Context context, File file) throws IOException {
        if (!file.exists()) throw new IOException("no file " + file);
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) return false;
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
