package com.synelix.vume.activity;

import android.annotation.SuppressLint;

/**
 * The debug screen: an empty page that TestLoaderActivity_ gives its layout.
 */
@SuppressLint("Registered")
public class TestLoaderActivity extends BaseActivity {
}
