package com.selvoza.typography;

import android.support.v7.app.AppCompatActivity;

public class MessageActivity extends AppCompatActivity {
}
