/*
 * Shows the web page attached to a push. It is opened either by a notification tap, whose MDMData
 * extra also queues an open pixel, or directly while the app is in the foreground, with an
 * MDMWebView extra. setupView resolves one redirect of the page URL and appends the advertising id
 * on a background thread, then loads the result on the UI thread. Links whose URL does not contain
 * the resolved address go to an external viewer and close the activity. Back and close launch the
 * app's main entry before finishing.
 */
package br.com.quadevo.mdm.libs.android.notification.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMExecutorService;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;
import br.com.quadevo.mdm.libs.android.notification.MDMNotification;
import br.com.quadevo.mdm.libs.android.notification.R;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMWebView;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class MDMWebViewActivity extends AppCompatActivity {

    /**
     * Keeps setupView from running again while it is still in progress; it is reset at the end, so
     * later intents are handled again.
     */
    private Boolean setupData = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes setupView read the new notification's extras rather
        // than those of the original launch.
        setIntent(intent);

        setupView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupView();
    }

    @Override
    public void onBackPressed() {
        // Opens the host app's launch activity so leaving this screen returns to the app, not to
        // whatever was behind it.
        Intent i = getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        startActivity(i);
        finish();
    }

    public void close(View view) {
        this.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupView() {
        if (setupData) {
            return;
        }
        setupData = true;

        MDMWebView mdmWebView = null;
        // The MDMData extra is checked first, so it wins if both extras are present.
        if (MDMNotification.hasData(getIntent())) {

            MDMData mdmData = MDMNotification.extractData(getIntent());

            MDMNotification.processOpen(mdmData, null, getApplicationContext());

            mdmWebView = mdmData.getContent() != null ? mdmData.getContent().getWebView() : null;
        } else if (MDMNotification.hasWebView(getIntent())) {

            mdmWebView = MDMNotification.extractWebView(getIntent());
        }

        // With no page to show, the activity closes by opening the app instead.
        if (mdmWebView == null) {
            onBackPressed();
            return;
        }

        setContentView(R.layout.activity_web_view);
        TextView title = (TextView) findViewById(R.id.mbhWebViewTitle);
        title.setText(mdmWebView.getTitle());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        final WebView mWebview = (WebView) findViewById(R.id.mbhWebView);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        final String finalUrl = mdmWebView.getUrl();
        // The redirect lookup and advertising id are fetched off the main thread, since Android
        // forbids network access there; the WebView is set up again on the UI thread afterwards.
        MDMExecutorService.getInstance().execute(new MDMRunnable(MDMNotification.MODULE_NAME) {
            @Override
            public void run() {
                String expandedUrl = expandUrl(finalUrl);
                expandedUrl = appendAdIDtoUrl(expandedUrl);

                final String finalUrl = expandedUrl;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                // Addresses that contain the resolved URL, such as the same
                                // address with an extra query string, stay in the WebView; any
                                // other link is opened outside and this screen closes.
                                if (url != null && url.contains(finalUrl)) {
                                    return false;
                                }

                                final Intent intent = new Intent(Intent.ACTION_VIEW);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(url));

                                startActivity(intent);

                                finish();

                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                ProgressBar loader = findViewById(R.id.loader);
                                // The loader is hidden after each page finishes, including pages
                                // reached by links kept inside the WebView.
                                loader.setVisibility(View.INVISIBLE);
                            }
                        });

                        mWebview.loadUrl(finalUrl);
                    }
                });

            }
        });

        setupData = false;
    }

    /**
     * Redirects are disabled, so only the Location header of the first response is used, and a
     * chain of redirects resolves just one hop. Any failure is logged and the input URL is
     * returned unchanged.
     */
    public String expandUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            urlConnection.setInstanceFollowRedirects(false);
            String expandedURL = urlConnection.getHeaderField("Location");
            urlConnection.disconnect();
            if (expandedURL != null) {
                urlString = expandedURL;
            }
        } catch (Exception e) {
            LogHandler.logException(e, MDMNotification.MODULE_NAME, Log.INFO);
        }
        return urlString;
    }

    /**
     * Uri.Builder keeps any existing query parameters and encodes the advertising id when adding
     * it as "adid".
     */
    public String appendAdIDtoUrl(String url) {
        Uri uri = Uri.parse(url).buildUpon().appendQueryParameter(
            "adid", MDMCore.getAndroidAdvertisingId(getApplicationContext())
        ).build();

        return uri.toString();
    }
}
