/*
 * Pairs a view that shows a list of provider models or an error message with a Stoppable
 * presenter. The presenter loads providers for a single string of provider ids.
 */
package app.ble.scan;

import com.lanlero.models.providerlist.ProviderListModel;

import java.util.List;

public interface ProviderListContract {
    interface ProviderListView extends LoggingContextProvider {
        void showProviders(List<ProviderListModel> providerList);

        void showError(String errorMessage);
    }

    interface ProviderListPresenter extends Stoppable {
        void loadProviders(String providerIds);
    }
}
