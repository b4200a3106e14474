/*
 * Shows the user's health providers in a vertical list and lets them pick one, saving the choice
 * to the user and HP secure preferences. onCreate reads the "isFromLogin" extra and the stored
 * provider id, wires the views and adapter, then asks the presenter for providers by user id. The
 * presenter answers through showProviders, showError or setName. Adapter taps arrive in
 * onProviderSelected, which only updates selectedProviderId, and nothing is saved until the done
 * button is pressed. After login the done button needs a positive id and moves on to the
 * dashboard; otherwise it saves and closes.
 */
package com.lanlero.features.healthprovider.providerlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.hp.R;
import com.lanlero.models.providerlist.ProviderListModel;
import com.lanlero.shared.customviews.buttons.ConsensusButton;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import app.ble.scan.BaseActivity;
import app.ble.scan.ProviderListAdapter;
import app.ble.scan.ProviderListContract;
import app.ble.scan.ProviderListPresenter;
import app.ble.scan.ProviderSelectionListener;

public final class ChooseProviderActivity extends BaseActivity implements ProviderListContract.ProviderListView, ProviderSelectionListener {
    @org.jetbrains.annotations.NotNull()
    public static final Companion companion = new Companion();
    /**
     * Set from the "isFromLogin" intent extra, false when absent; it decides whether the back
     * button shows and what the done button requires.
     */
    private boolean fromLogin;
    private ProviderListAdapter readinessAdapter;
    private HashMap<Integer, View> _$_findViewCache;
    private final String tag = ChooseProviderActivity.class.getSimpleName();
    private final ProviderListContract.ProviderListPresenter presenter = new ProviderListPresenter(this);
    /**
     * Holds the provider to save. It starts at -1, takes the stored id in onCreate, then takes
     * each later tap from the adapter; on the login path, zero or below counts as no choice.
     */
    private int selectedProviderId = -1;

    @Override
    public void onCreate(@org.jetbrains.annotations.Nullable()
    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_provider);
        fromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        // Both values are read before setupViews and fetchProviders, because the done handler and
        // showProviders rely on fromLogin and selectedProviderId.
        selectedProviderId = getUserSecurePreferences().getProviderId();
        setupViews();
        setupRecyclerView();
        fetchProviders();
    }

    private final void setupViews() {
        String title = getString(R.string.select_provider_title);
        ConsensusTextView screenTitle = (ConsensusTextView) _$_findCachedViewById(R.id.screenTitle);
        screenTitle.setText(title);
        CircleImageView userProfile = (CircleImageView) _$_findCachedViewById(R.id.ivUserProfile);
        userProfile.setVisibility(View.INVISIBLE);
        // After login there is no back button, so the only way on is a valid pick followed by
        // done.
        if (!fromLogin) {
            AppCompatImageView backButton = (AppCompatImageView) _$_findCachedViewById(R.id.ivBackButton);
            backButton.setVisibility(View.VISIBLE);
            ((AppCompatImageView) _$_findCachedViewById(R.id.ivBackButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChooseProviderActivity.this.finish();
                }
            });
        }
        ConsensusButton doneButton = (ConsensusButton) _$_findCachedViewById(R.id.resetTPButton);
        doneButton.setText(getString(R.string.button_done));
        ConsensusButton doneButton1 = (ConsensusButton) _$_findCachedViewById(R.id.resetTPButton);
        doneButton1.setVisibility(View.VISIBLE);
        ((ConsensusButton) _$_findCachedViewById(R.id.resetTPButton))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (fromLogin) {
                    // Coming from login, a provider must be chosen before going on
                    if (selectedProviderId <= 0) {
                        String message = getString(R.string.select_provider_message);
                        showMessageDialog(ChooseProviderActivity.this, message, true);
                    } else {
                        getUserSecurePreferences().setProviderId(selectedProviderId);
                        // Also records the provider id together with the user id, as text, in the
                        // HP preferences.
                        getHpSecurePreferences().setMidLevelValue(selectedProviderId,
                                String.valueOf(getUserSecurePreferences().getUserId()));
                        navigateToDashboard();
                    }
                } else {
                    // Outside login the current id is saved as it stands, whether or not a row was
                    // tapped, and the screen closes back to its caller.
                    getUserSecurePreferences().setProviderId(selectedProviderId);
                    getHpSecurePreferences().setMidLevelValue(selectedProviderId,
                            String.valueOf(getUserSecurePreferences().getUserId()));
                    ChooseProviderActivity.this.finish();
                }
            }
        });
    }

    private final void navigateToDashboard() {
        startActivity(new Intent(this, ProviderDashboardActivity.class));
        // Finishing here removes the picker, so pressing back from the dashboard does not return
        // to it.
        finish();
    }

    private final void setupRecyclerView() {
        this.readinessAdapter = new ProviderListAdapter();
        // Registers this activity so that adapter taps reach onProviderSelected.
        readinessAdapter.setSelectionListener(this);
        ((RecyclerView) _$_findCachedViewById(R.id.providerListRecyclerView)).setHasFixedSize(true);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.providerListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView recyclerView1 = (RecyclerView) _$_findCachedViewById(R.id.providerListRecyclerView);
        recyclerView1.setAdapter(readinessAdapter);
    }

    private final void fetchProviders() {
        showProgress(false);
        // The presenter replies through showProviders, showError or setName, and each of
        // them hides the progress shown above.
        presenter.loadProviders(getUserSecurePreferences().getUserId());
    }

    @Override
    public void onProviderSelected(int providerId) {
        getLogger().info(tag, "Selected provider id: " + providerId);
        this.selectedProviderId = providerId;
    }

    @Override
    public void showProviders(@org.jetbrains.annotations.NotNull()
    List<ProviderListModel> providerList) {
        // An empty list leaves the adapter unchanged, but progress is still hidden below.
        if (!providerList.isEmpty()) {
            for (ProviderListModel model : providerList) {
                // Flags the row whose id matches the saved or last chosen id, so the current
                // provider appears selected when the list arrives. For example, a stored id of 7
                // flags the model with provider ID 7.
                if (model.getProviderID() == selectedProviderId) {
                    model.setProviderSelected(true);
                }
            }
            readinessAdapter.setProviders(providerList);
        }
        hideProgress();
    }

    @Override
    public void showError(@org.jetbrains.annotations.NotNull()
    String errorMessage) {
        hideProgress();
        showMessageDialog(this, errorMessage, true);
    }

    @Override
    public void setName(@org.jetbrains.annotations.NotNull()
    String authExpireMessage) {
        hideProgress();
        // Shows the given message through the error dialog rather than the message dialog that
        // showError uses.
        showErrorDialog(this, authExpireMessage);
    }

    @org.jetbrains.annotations.NotNull()
    public Context getViewContext() {
        return this;
    }

    @org.jetbrains.annotations.NotNull()
    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        // The map is created on the first lookup. A missing entry, including a stored null, falls
        // back to findViewById, so an id absent from the layout is searched again on every call.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
