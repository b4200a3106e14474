/*
 * Displays a help page from the app's bundled assets inside a WebView, under a toolbar with the
 * FAQ title and a back button that closes the screen. onCreate inflates the layout, then sets up
 * the toolbar, then loads the page. Both steps fetch views through findViewCached, which remembers
 * findViewById results by id, so the layout must be set first. A boolean intent extra picks which
 * of two asset pages is shown.
 */
package com.lanlero.features.commonfeatures.faq;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;

import app.ble.scan.BaseActivity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.ble.scan.Logger;
import kotlin.jvm.internal.Intrinsics;

import com.lanlero.hp.R;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public final class FAQActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache7;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_faq);
        setupToolbar();
        loadFaqPage();
    }

    private final void loadFaqPage() {
        // When the starting intent carries "ishpfaq" as true, the page under the hp asset folder
        // loads; if the extra is absent it defaults to false and the root index page loads.
        boolean booleanExtra = getIntent().getBooleanExtra("ishpfaq", false);
        try {
            WebView webView = (WebView) findViewCached(R.id.webView);
            Intrinsics.checkNotNull(webView, "webView");
            // The client is attached before loadUrl, so link clicks keep loading inside this same
            // WebView from the first page on.
            webView.setWebViewClient(new FaqWebViewClient());
            if (booleanExtra) {
                ((WebView) findViewCached(R.id.webView)).loadUrl("file:///android_asset/hp/index.html");
            } else {
                ((WebView) findViewCached(R.id.webView)).loadUrl("file:///android_asset/index.html");
            }
        } catch (Exception e) {
            // Any failure while finding the view or loading the page is logged with its message
            // and not rethrown, so onCreate still completes.
            Logger logger = getLogger();
            String localizedMessage = e.getLocalizedMessage();
            Intrinsics.checkNotNull(localizedMessage, "exception.localizedMessage");
            logger.error("####", localizedMessage);
        }
    }

    private final void setupToolbar() {
        ConsensusTextView consensusTextView = (ConsensusTextView) findViewCached(R.id.screenTitle);
        Intrinsics.checkNotNull(consensusTextView, "screenTitle");
        consensusTextView.setText(getString(R.string.title_activity_faq));
        CircleImageView circleImageView = (CircleImageView) findViewCached(R.id.ivUserProfile);
        Intrinsics.checkNotNull(circleImageView, "ivUserProfile");
        // INVISIBLE rather than GONE hides the profile image while keeping its space in the
        // toolbar layout.
        circleImageView.setVisibility(4);
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewCached(R.id.ivBackButton);
        Intrinsics.checkNotNull(appCompatImageView, "ivBackButton");
        appCompatImageView.setVisibility(0);
        ((AppCompatImageView) findViewCached(R.id.ivBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
    }

    /**
     * Remembers findViewById results by id in a map created lazily. A stored null reads back as a
     * miss and is looked up again.
     */
    public View findViewCached(int i) {
        if (this.viewCache7 == null) {
            this.viewCache7 = new HashMap();
        }
        View view = (View) this.viewCache7.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache7.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
