package com.selvoza.typography.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.io.File;

public class EasyImage {
    public enum ImageSource { GALLERY, DOCUMENTS, CAMERA }
    public static void openChooser(Activity activity, String title, int type) {}
    public static void pickImage(Activity activity, int type) {}
    public static File getLastCameraPhoto(Context context) { return null; }
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {}
}
