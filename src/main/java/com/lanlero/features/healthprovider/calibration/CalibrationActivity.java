/*
 * Presents a calibration menu whose three rows each open a separate screen: device configuration,
 * dynamic calibration and static calibration. onCreate sets the layout, then configures the
 * toolbar, then attaches click listeners to the rows. The rows and toolbar views are found through
 * findViewCached, which remembers id lookups. The back button finishes this activity, which
 * returns to the screen that started it.
 */
package com.lanlero.features.healthprovider.calibration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.ble.scan.BaseActivity;
import kotlin.jvm.internal.Intrinsics;

import com.lanlero.features.commonfeatures.configuredevices.ConfigureDeviceActivity;
import com.lanlero.features.commonfeatures.dynamiccalibration.DynamicCalibrationActivity;
import com.lanlero.features.commonfeatures.staticcalibration.StaticCalibrationActivity;
import com.lanlero.hp.R;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public final class CalibrationActivity extends BaseActivity {
    private HashMap viewCache15;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_calibration);
        setupToolbar();
        setupMenuClicks();
    }

    private final void setupMenuClicks() {
        ((LinearLayout) findViewCached(R.id.itemConfigureDevice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(new Intent(getActivity(), ConfigureDeviceActivity.class));
            }


        });
        ((LinearLayout) findViewCached(R.id.itemDynamicCalibration)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(new Intent(getActivity(), DynamicCalibrationActivity.class));
            }


        });
        ((LinearLayout) findViewCached(R.id.itemStaticCalibration)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(new Intent(getActivity(), StaticCalibrationActivity.class));
            }


        });
    }

    private final void setupToolbar() {
        CircleImageView ivUserProfile = (CircleImageView) findViewCached(R.id.ivUserProfile);
        Intrinsics.checkNotNull(ivUserProfile, "ivUserProfile");
        // INVISIBLE hides the profile image while keeping its space in the layout.
        ivUserProfile.setVisibility(4);
        ConsensusTextView screenTitle = (ConsensusTextView) findViewCached(R.id.screenTitle);
        Intrinsics.checkNotNull(screenTitle, "screenTitle");
        screenTitle.setText(getString(R.string.calibration));
        AppCompatImageView ivBackButton = (AppCompatImageView) findViewCached(R.id.ivBackButton);
        Intrinsics.checkNotNull(ivBackButton, "ivBackButton");
        ivBackButton.setVisibility(0);
        ((AppCompatImageView) findViewCached(R.id.ivBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Calls finish directly, so this menu closes without going through onBackPressed.
                finish();
            }

        });
    }

    /**
     * Builds the map on first use. Because a stored null reads back as a miss, an id missing from
     * the layout is looked up again on every call.
     */
    public View findViewCached(int i) {
        if (this.viewCache15 == null) {
            this.viewCache15 = new HashMap();
        }
        View view = (View) this.viewCache15.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache15.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
