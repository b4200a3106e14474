/*
 * Uploads one local JPEG to an Azure blob container on a background thread and reports the
 * resulting URL to a callback. Callers construct the task with the file path, user ID and
 * callback, then execute it with the container name as its single argument. doInBackground
 * forwards that name to uploadFile, and the returned URL reaches onPostExecute and then
 * deliverResult on the main thread. An upload failure is rethrown from the background thread, so
 * neither onPostExecute nor the callback runs.
 */
package app.ble.scan;

import android.os.AsyncTask;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageUploadTask extends AsyncTask {
    private final String filePath;
    private final String userId;
    private final UploadCallback listener;

    @Override
    public Object doInBackground(Object[] params) {
        // Kotlin's execute(vararg) passes an Object[], so the container name is copied into a String[].
        return uploadFile(new String[]{(String) params[0]});
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public ImageUploadTask(@NotNull String filePath, @NotNull String userID, @NotNull UploadCallback callback) {
        super();
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(userID, "userID");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.filePath = filePath;
        this.userId = userID;
        this.listener = callback;
    }

    @Nullable
    protected String uploadFile(@NotNull String[] p0) {
        try {
            Intrinsics.checkNotNullParameter(p0, "p0");
            String containerName = p0[0];
            // The account connection and the target container both come from ApiConfig. The
            // container is created on first use, and an existing one is left as is.
            CloudBlobContainer container = CloudStorageAccount.parse(ApiConfig.INSTANCE.getStorageConnectionString()).createCloudBlobClient().getContainerReference(ApiConfig.INSTANCE.getPatientImagesContainer());
            container.createIfNotExists();
            String filePath = this.filePath;
            // The millisecond timestamp keeps repeated uploads by one user from reusing a blob
            // name; for example, user abc uploading at time 123 writes abc_123.jpg.
            String blobName = this.userId + "_" + System.currentTimeMillis() + ".jpg";
            container.getBlockBlobReference(blobName).uploadFromFile(filePath);
            // The URL is assembled from the storage base URL, the container name passed to
            // execute, and the blob name.
            return ApiConfig.INSTANCE.getStorageBaseUrl() + containerName + File.separator + blobName;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected void deliverResult(@NotNull String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The AsyncTask base hook runs before the listener is notified, and the listener runs on
        // the main thread.
        super.onPostExecute(result);
        this.listener.onFileUploaded(result);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
