/*
 * Shows an About screen. onCreate inflates the layout and configures a toolbar with the about
 * title, a hidden profile image and a back button that closes the screen. It then writes the app
 * version reported by DeviceUtils into a text view. Views are fetched through findViewCached,
 * which remembers findViewById results by id, so the layout must be set before either setup step.
 */
package com.lanlero.features.healthprovider.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.ble.scan.BaseActivity;
import app.ble.scan.DeviceUtils;
import kotlin.jvm.internal.Intrinsics;

import com.lanlero.hp.R;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public final class HPAboutActivity extends BaseActivity {
    private HashMap viewCache14;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_hpabout);
        setupToolbar();
        showAppVersion();
    }

    private final void showAppVersion() {
        TextView txtVersion = (TextView) findViewCached(R.id.txt_version);
        Intrinsics.checkNotNull(txtVersion, "txt_version");
        txtVersion.setText(DeviceUtils.getAppVersion(this));
    }

    private final void setupToolbar() {
        CircleImageView ivUserProfile = (CircleImageView) findViewCached(R.id.ivUserProfile);
        Intrinsics.checkNotNull(ivUserProfile, "ivUserProfile");
        // INVISIBLE rather than GONE, so the toolbar keeps the image's space.
        ivUserProfile.setVisibility(4);
        ConsensusTextView screenTitle = (ConsensusTextView) findViewCached(R.id.screenTitle);
        Intrinsics.checkNotNull(screenTitle, "screenTitle");
        screenTitle.setText(getString(R.string.item_about));
        AppCompatImageView ivBackButton = (AppCompatImageView) findViewCached(R.id.ivBackButton);
        Intrinsics.checkNotNull(ivBackButton, "ivBackButton");
        ivBackButton.setVisibility(0);
        ((AppCompatImageView) findViewCached(R.id.ivBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }

        });
    }

    /**
     * Creates the map on the first call. A null lookup is stored but reads back as a miss, so an
     * id absent from the layout is searched again every time.
     */
    public View findViewCached(int i) {
        if (this.viewCache14 == null) {
            this.viewCache14 = new HashMap();
        }
        View view = (View) this.viewCache14.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache14.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
