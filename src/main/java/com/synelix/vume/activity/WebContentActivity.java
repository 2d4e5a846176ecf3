/*
 * Loads webContentUrl into a WebView with JavaScript enabled and shows progress and errors in its
 * own views. It closes once navigation reaches a URL that matches finishUrlPattern. initWebContent
 * must run after the views and fields are set; it either restores the error page or starts the
 * load.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Shows one web page under a title. Navigating to a URL that matches the finish pattern closes the
 * screen; a page that fails to load shows the error view with a retry button, and that state
 * survives recreation.
 */
@SuppressLint("Registered")
public class WebContentActivity extends BaseActivity {

    protected String title;
    protected String webContentUrl;
    protected String finishUrlPattern;
    /**
     * Changed only through showError, so it always matches whether the error layout is visible.
     */
    protected boolean loadingError;

    protected TextView titleView;
    protected ViewGroup errorLayout;
    protected ProgressBar loadingProgressBar;
    protected WebView webContentView;

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebContent() {
        titleView.setText(title);
        webContentView.getSettings().setJavaScriptEnabled(true);
        webContentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading a matching URL, since the screen
                // is closing anyway.
                return finishIfMatches(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check is repeated here because a page started by loadUrl does not pass
                // through shouldOverrideUrlLoading.
                if (!finishIfMatches(url)) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingProgressBar.setVisibility(View.GONE);
                // With no title given, the page's own title is shown once the page has loaded.
                if (title == null) {
                    titleView.setText(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on subresources, such as an image, are ignored; only a failure of the
                // main page shows the error view.
                if (request.isForMainFrame()) {
                    showError(true);
                }
            }
        });
        if (loadingError) {
            showError(true);
        } else {
            load();
        }
    }

    protected void onCloseClick() {
        finish();
    }

    protected void onRetryClick() {
        load();
    }

    private void load() {
        // Clears the error first, then shows the progress bar and loads the same URL again.
        showError(false);
        loadingProgressBar.setVisibility(View.VISIBLE);
        webContentView.loadUrl(webContentUrl);
    }

    private void showError(boolean error) {
        loadingError = error;
        errorLayout.setVisibility(error ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the WebView's layout space while the error view is showing.
        webContentView.setVisibility(error ? View.INVISIBLE : View.VISIBLE);
        if (error) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    private boolean finishIfMatches(String url) {
        // find matches anywhere in the URL, so the pattern done matches any URL containing done. A
        // null pattern never finishes the screen, and the pattern is compiled again on every call.
        if (finishUrlPattern != null && url != null && Pattern.compile(finishUrlPattern).matcher(url).find()) {
            finish();
            return true;
        }
        return false;
    }
}
