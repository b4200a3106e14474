/*
 * Pairs a dashboard view that shows ProviderDashboardData or an error message with a presenter
 * that loads data and charts by type.
 */
package app.ble.scan;

import com.lanlero.models.providerdashboard.ProviderDashboardData;

public interface DashboardContract {
    interface View2 extends LoggingContextProvider {
        void showDashboardData(ProviderDashboardData providerDashboardData);

        void showError(String message);
    }

    interface Presenter extends Stoppable {
        void loadData();

        void loadChart(int type);
    }
}
