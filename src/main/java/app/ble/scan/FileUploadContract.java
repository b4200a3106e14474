/*
 * Pairs an upload view with a Stoppable presenter. The view shows a status message with an
 * optional detail line and then the upload result. The presenter starts the upload and takes
 * activity results with their request and result codes.
 */
package app.ble.scan;

import android.content.Context;
import android.content.Intent;

public interface FileUploadContract {
    interface FileUploadView extends ContextProvider {
        void showDetailedStatus(boolean viewToShow, String message, String detail);

        void showStatus(boolean viewToShow, String message);

        void showUploadResult(String uploadResult);

        Context getActivity();
    }

    interface FileUploadPresenter extends Stoppable {
        void startUpload();

        void onActivityResultReceived(Intent data, int requestCode, String resultCode);
    }
}
