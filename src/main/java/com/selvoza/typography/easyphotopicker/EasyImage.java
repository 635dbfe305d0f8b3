/*
 * Starts an image pick from the gallery or the camera and turns the result into a local File for a
 * DefaultCallback. openChooser and pickImage save the caller's type, and openChooser also the
 * camera's target path, in the "easyimage" SharedPreferences before starting the picker.
 * handleActivityResult, called with the activity's result, reads those values back and reports one
 * file, a cancel or an error. Gallery picks are copied into the cache directory, and camera photos
 * are read from the saved path.
 */
package com.selvoza.typography.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {
    public enum ImageSource { GALLERY, DOCUMENTS, CAMERA }

    /**
     * Private request codes let handleActivityResult ignore results that belong to other requests.
     */
    private static final int REQ_CHOOSER = 0x1b01, REQ_GALLERY = 0x1b02;

    public static void openChooser(Activity activity, String title, int type) {
        File dir = new File(activity.getFilesDir(), "photos");
        dir.mkdirs();
        File photo = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider registered as the package name plus ".easyimage"
        // that covers the photos folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".easyimage", photo);
        int grant = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(grant);
        // Each app that answers the capture intent is given read and write access to the target
        // URI explicitly.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(camera, 0)) {
            activity.grantUriPermission(info.activityInfo.packageName, uri, grant);
        }
        // Stored rather than kept in a field because the result arrives in a later call, possibly
        // to a newly created activity.
        prefs(activity).edit().putInt("type", type).putString("photo", photo.getPath()).apply();
        Intent chooser = Intent.createChooser(galleryIntent(), title).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQ_CHOOSER);
    }

    public static void pickImage(Activity activity, int type) {
        prefs(activity).edit().putInt("type", type).apply();
        activity.startActivityForResult(galleryIntent(), REQ_GALLERY);
    }

    public static File getLastCameraPhoto(Context context) {
        String path = prefs(context).getString("photo", null);
        return path == null ? null : new File(path);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if (requestCode != REQ_CHOOSER && requestCode != REQ_GALLERY) return;
        int type = prefs(activity).getInt("type", 0);
        // A chooser result with no data URI is taken as a camera capture; a gallery pick carries
        // the picked URI.
        boolean camera = requestCode == REQ_CHOOSER && (data == null || data.getData() == null);
        ImageSource source = camera ? ImageSource.CAMERA : ImageSource.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            // The gallery URI is copied to a cache file so the callback always receives a File.
            File file = camera ? getLastCameraPhoto(activity) : copy(activity, data.getData());
            // A camera result with no saved path, or a capture that wrote no file, is reported as
            // an error rather than as a pick.
            if (file == null || !file.exists()) throw new FileNotFoundException("no image file");
            callbacks.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    private static File copy(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return file;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }
}
