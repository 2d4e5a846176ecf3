/*
 * Builds a WebView in code instead of inflating a layout and loads the URL taken from the
 * arguments; a missing bundle, a null URL or an empty URL leaves the view blank. Setting a plain
 * WebViewClient keeps link navigation inside this view rather than handing it to another app.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.fragments.screens.ReactNativeFragment;

/**
 * Root of the Explore tab: shows the explore ("surfing") page given in the "shareUrlData"
 * argument; links open inside it.
 */
public class ExploreRootFragment extends ReactNativeFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() != null ? getArguments().getString("shareUrlData") : null;
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
