/*
 * Receives the URL string of a file once ImageUploadTask finishes uploading it.
 */
package app.ble.scan;

import org.jetbrains.annotations.NotNull;

public interface UploadCallback {
    void onFileUploaded(@NotNull String url);
}
