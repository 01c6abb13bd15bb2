/*
 * Activity that shows the URL passed in the intent extra url inside a WebView, with a toolbar and
 * a progress bar, or hands Facebook links to an external viewer and closes. UrlWebViewClient keeps
 * every navigation inside the same WebView and hides the progress bar when a page finishes
 * loading.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.res.AppResources;
import com.baseActivity.BaseActivity;

public class WebViewOpen extends BaseActivity {
    private String url;
    private WebView webView;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.web_view);
        toolbar = (Toolbar) findViewById(AppResources.Id.toolbar);
        webView = (WebView) findViewById(AppResources.Id.webView);
        progressBar = (ProgressBar) findViewById(AppResources.Id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The layout may start with the toolbar hidden; it is made visible before being set as the
        // action bar.
        if (toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (getIntent() != null) {
            // The url extra must be present: a missing extra gives null, and the contains checks
            // below would then throw.
            url = getIntent().getStringExtra("url");

            if (url.contains("eventhub.example") || url.contains("requestdemo.typeform.com")) {
                toolbar.setTitle("Book your demo");
            } else {
                toolbar.setTitle(getString(AppResources.Strings.app_name));
            }
            // Facebook links leave this screen: a view intent carries the URL from
            // buildFacebookUrl, and the activity finishes.
            if (url.contains("www.facebook.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = buildFacebookUrl(getBaseContext(), url);
                intent.setData(Uri.parse(facebookUrl));
                startActivity(intent);
                this.finish();
            } else {
                // JavaScript and the client are set before loadUrl so that the first page already
                // uses them.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new UrlWebViewClient());
                webView.loadUrl(url);
                webView.setHorizontalScrollBarEnabled(false);
            }
        }
    }

    /*Building a facebook url*/
    private static String buildFacebookUrl(Context context, String pageUrl) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Picks the link form by comparing the installed app's version code with a threshold.
            // If that app is not installed, the plain page URL is returned and ACTION_VIEW opens
            // it in whatever handles web links.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + pageUrl;
            } else { //older versions of fb app
                return "fb://page/" + "Facebook";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return pageUrl; //normal web url
        }
    }

    public final class UrlWebViewClient extends WebViewClient {
        @Override public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads every navigation into this activity's webView field rather than the view
            // argument, and returns true so the system does not hand the link to another app.
            webView.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The bar is hidden after the first page finishes and never shown again, because
            // onPageStarted does not make it visible.
            progressBar.setVisibility(View.GONE);
        }
    }
}
