package com.selvoza.typography.cropper;

import android.support.v7.app.AppCompatActivity;

public class CropImageActivity extends AppCompatActivity {
}
