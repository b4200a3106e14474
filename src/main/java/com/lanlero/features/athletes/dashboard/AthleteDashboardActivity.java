/*
 * Shows the athlete dashboard screen by inflating its layout, and offers a lookup that remembers
 * views found by id so that repeated requests skip findViewById.
 */
package com.lanlero.features.athletes.dashboard;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import app.ble.scan.BaseActivity;

import com.lanlero.hp.R;

public final class AthleteDashboardActivity extends BaseActivity {
    private HashMap viewCache3;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_athlete_dashboard);
    }

    /**
     * The map is created on first use. A null result is stored but reads back as a miss, so a
     * missing id is searched again on every call.
     */
    public View findViewCached(int i) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }
        View view = (View) this.viewCache3.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache3.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
