/*
 * Shows a remote app-listing page in a WebView, reloads it from the settings menu item, and saves
 * the time of each load in this activity's preferences. onCreate and loadNew follow the same
 * steps: enable JavaScript, prefer cached content, load the page with a query value from
 * getcurrent, then call storeLastViewed. Link taps inside the page are routed by the WebViewClient
 * set in onCreate. Links with the market scheme leave the app, and all other links stay in the
 * view.
 */
package net.jaldara.freeandroidapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.DateFormat;
import java.util.Date;

public class JaldaraFreeAndroidApps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jaldara_free_android_apps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final WebView myWebView = findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.contains("market://")) {
                    view.loadUrl(url);
                    return false;
                } else {
                    // Open store links externally, falling back to the web store if no market app exists
                    try {
                        JaldaraFreeAndroidApps.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));

                    } catch (ActivityNotFoundException e) {
                        // Reached only when no installed activity can handle the market URI; the
                        // scheme prefix is swapped for the web store path so a browser can open
                        // it.
                        JaldaraFreeAndroidApps.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url.replace("market://", "http://play.google.com/store/apps/"))));
                    }
                    // Returning true tells the WebView that this navigation has been handled, so
                    // it does not try to load the market URI itself.
                    return true;
                }

            }
        });

        // Cached copies are used whenever they exist, even if stale, and the network is used only
        // when there is no cached copy.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The d parameter changes as the clock changes, so each load asks for a different URL.
        myWebView.loadUrl("http://apps-portal.example/freeandroidapps/formobile.aspx?d=" + getcurrent());
        storeLastViewed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jaldara_free_android_apps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item reloads the page and does not open a settings screen.
            loadNew();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Repeats the setup from onCreate except the WebViewClient, which stays in place from
     * onCreate.
     */
    public void loadNew() {
        final WebView myWebView = findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        myWebView.loadUrl("http://apps-portal.example/freeandroidapps/formobile.aspx?d=" + getcurrent());
        storeLastViewed();
    }

    private void storeLastViewed() {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // Overwrites the single "last" entry with the locale-formatted current date and time.
        editor.putString("last", DateFormat.getDateTimeInstance().format(new Date())).commit();

    }

    private String getcurrent(){
        // The text is locale-dependent; for a time part such as "3:04:05 PM", removing colons and
        // spaces gives "30405PM".
        return DateFormat.getDateTimeInstance().format(new Date()).replace(":","").replace(" ","").replace("-","");
    }

    private String LoadLastViewed() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Returns an empty string until storeLastViewed has run at least once.
        String last = prefs.getString("last", "");
        return last;

    }
}
