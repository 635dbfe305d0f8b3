/*
 * Receives EasyImage outcomes; only onImagesPicked must be overridden, because by default errors
 * just print a stack trace and cancels do nothing.
 */
package com.selvoza.typography.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
        e.printStackTrace();
    }

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
