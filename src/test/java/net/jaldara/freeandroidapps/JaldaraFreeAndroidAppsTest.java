/*
 * Robolectric tests for the launcher activity, which shows a toolbar above a WebView that opens an
 * apps portal. Each test gets new field values, so it starts from a freshly set-up activity. The
 * tests check the portal load, the menu reload, and how the WebView client routes links. Plain
 * links stay in the WebView, while market links start an outside activity.
 */
package net.jaldara.freeandroidapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JaldaraFreeAndroidAppsTest {

    /**
     * Resolving the launch intent from the package manager also checks that the manifest exposes
     * this activity as the launcher.
     */
    private final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("net.jaldara.freeandroidapps");
    private final JaldaraFreeAndroidApps activity = Robolectric.buildActivity(JaldaraFreeAndroidApps.class, launcher).setup().get();
    private final WebView webView = activity.findViewById(R.id.webview);
    private final Toolbar toolbar = activity.findViewById(R.id.toolbar);

    private void assertPortalLoaded() {
        // The d parameter must be non-empty and hold no colon, space or hyphen.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("http://apps-portal.example/freeandroidapps/formobile.aspx\\?d=[^: -]+"));
        // The stored "last" key shows that a portal load also writes a preference.
        assertTrue(activity.getPreferences(0).contains("last"));
    }

    private Intent follow(String url) {
        // Only market: links may be intercepted; the result is null when no activity was started.
        assertEquals(url.startsWith("market:"), shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensPortalUnderToolbar() {
        assertEquals(launcher.getComponent(), activity.getComponentName());
        assertEquals("Jaldara Free Android Apps", toolbar.getTitle());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        assertPortalLoaded();
    }

    @Test
    public void menuReloadsPortal() {
        webView.loadUrl("about:blank");
        // Blanking the page and clearing preferences first means the assertion below can only pass
        // if the menu action reloads the portal and stores the key again.
        activity.getPreferences(0).edit().clear().commit();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertPortalLoaded();
    }

    @Test
    public void pageLinkStaysInWebView() {
        assertNull(follow("http://apps-portal.example/app"));
        assertEquals("http://apps-portal.example/app", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void storeLinkOpensStoreAppElseWebStore() {
        String link = "market://details?id=a";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=a"));
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).filterEquals(follow(link)));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // With activity checking on, only the web-store intent resolves, so the second follow must
        // fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(web.filterEquals(follow(link)));
    }
}
