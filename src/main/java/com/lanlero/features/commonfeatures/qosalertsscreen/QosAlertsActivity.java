/*
 * Lists sensor alert messages and acts as the view side of a presenter that supplies those
 * messages and calls back when they change or when the connection drops. The presenter is built
 * with this activity during construction. onCreate sets the layout, tells the presenter the screen
 * was entered, then builds the toolbar and the list. The adapter exists only after the list is set
 * up, and from then on refreshAlerts pushes the presenter's current messages into it.
 */
package com.lanlero.features.commonfeatures.qosalertsscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.scan.BaseActivity;
import kotlin.jvm.internal.Intrinsics;
import app.ble.scan.QosAlertsAdapter;
import app.ble.scan.QosAlertsContracts;
import app.ble.scan.QosAlertsPresenterImpl;

import com.lanlero.hp.R;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public final class QosAlertsActivity extends BaseActivity implements QosAlertsContracts.QosAlertsView {
    private QosAlertsAdapter adapter;
    private HashMap viewCache;
    /**
     * Built during field initialization, before onCreate has set any layout, with this activity as
     * the view it reports back to.
     */
    private final QosAlertsContracts.QosAlertsPresenter presenter =
            ((QosAlertsContracts.QosAlertsPresenter) new QosAlertsPresenterImpl(this));

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qos_alerts);
        // onEnter runs before setupRecyclerView. Any refreshAlerts it triggers meets a null
        // adapter and is dropped, but the adapter reads the current messages when it is created.
        presenter.onEnter((Activity) getActivity());
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public void refreshAlerts() {
        QosAlertsAdapter qosAlertsAdapter = this.adapter;
        // The adapter stays null until setupRecyclerView runs, so an earlier refresh does nothing.
        if (qosAlertsAdapter != null) {
            qosAlertsAdapter.setItems(presenter.getSensorAlertMessages());
        }
    }

    @Override
    public void clearAlerts() {
        // Stops any progress display, then shows the connection-dropped message in a dialog. The
        // adapter's items are left unchanged here.
        hideProgress();
        Context appContext = getActivity();
        String string = getString(R.string.blue_ble_connection_dropped);
        Intrinsics.checkNotNull(string, "getString(R.string.blue_ble_connection_dropped)");
        showMessageDialog(appContext, string, true);
    }

    private final void setupRecyclerView() {
        // Orientation 1 is vertical, which matches the LinearLayoutManager's vertical default, so
        // dividers are drawn between rows.
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), 1);
        ((RecyclerView) findViewCached(R.id.qosList)).addItemDecoration(dividerDecoration);
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.qosList);
        Intrinsics.checkNotNull(recyclerView, "qosList");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Initial items come from the presenter, and later refreshes go through setItems in
        // refreshAlerts.
        this.adapter = new QosAlertsAdapter(presenter.getSensorAlertMessages(), getActivity());
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(R.id.qosList);
        Intrinsics.checkNotNull(recyclerView2, "qosList");
        recyclerView2.setAdapter(this.adapter);
    }

    private final void setupToolbar() {
        ConsensusTextView consensusTextView = (ConsensusTextView) findViewCached(R.id.screenTitle);
        Intrinsics.checkNotNull(consensusTextView, "screenTitle");
        consensusTextView.setText(getString(R.string.tp_sensor_alerts_title));
        CircleImageView circleImageView = (CircleImageView) findViewCached(R.id.ivUserProfile);
        Intrinsics.checkNotNull(circleImageView, "ivUserProfile");
        // INVISIBLE hides the profile image but keeps its space in the toolbar.
        circleImageView.setVisibility(4);
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewCached(R.id.ivBackButton);
        Intrinsics.checkNotNull(appCompatImageView, "ivBackButton");
        appCompatImageView.setVisibility(0);
        ((AppCompatImageView) findViewCached(R.id.ivBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Goes through onBackPressed rather than finish, so any back handling in the base
                // activity also applies.
                onBackPressed();
            }
        });
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    public Context getContext() {
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNull(applicationContext, "applicationContext");
        return applicationContext;
    }

    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
