/*
 * Robolectric tests that reach the About and FAQ screens the way a user does: each clicks an item
 * and builds the next activity from the intent that the click started. The FAQ test checks the
 * loaded asset page and that its link target exists. It also checks that the WebView client keeps
 * a tapped link inside the same view.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlero.features.commonfeatures.faq.FAQActivity;
import com.lanlero.features.healthprovider.about.HPAboutActivity;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.healthprovider.profile.HPProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AccountAboutFaqTest {

    @Before
    public void setUp() {
        // Both screens are reached from signed-in screens, so each test starts with a session.
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
    }

    @Test
    public void aboutShowsTheAppVersion() {
        HPProfileActivity profile = AccountProfileTest.openProfile();
        profile.findViewById(R.id.itemAbout).performClick();
        HPAboutActivity about = Robolectric.buildActivity(HPAboutActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void faqLoadsTheProviderPageAndItsLinkOpensInTheSameWebView() throws Exception {
        ProviderDashboardActivity more = AccountProfileTest.openMoreTab();
        more.findViewById(R.id.itemFAQ).performClick();
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        WebView web = faq.findViewById(R.id.webView);
        assertEquals("file:///android_asset/hp/index.html", shadowOf(web).getLastLoadedUrl());

        // Reads the bundled pages directly, to confirm that the start page links to answers.html
        // by a relative path and that the target file is present.
        try (InputStream page = faq.getAssets().open("hp/index.html"); InputStream second = faq.getAssets().open("hp/answers.html")) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<a href=\"answers.html\">"));
            // read() returns -1 only for an empty stream, so this proves the file has content.
            assertTrue(second.read() >= 0);
        }
        Uri link = Uri.parse("file:///android_asset/hp/answers.html");
        // true means the client handled the tap itself; the next assert shows it loaded the link
        // into this WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap(link)));
        assertEquals(link.toString(), shadowOf(web).getLastLoadedUrl());
    }

    /** The request a WebView hands its client when a link on the page is tapped. */
    private static WebResourceRequest tap(Uri url) {
        // Describes a user tap on the main frame: a GET with a gesture, no redirect and no
        // headers.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
