/*
 * Static helpers for camera photos. They build a timestamped file path in a public Pictures
 * subfolder, turn a file into a content URI through FileProvider, and ask the media scanner to
 * index a saved file so gallery apps can see it.
 */
package app.ble.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtils {

    public static void scanMediaFile(Context context, String currentphotoPath) {
        String[] paths = new String[]{currentphotoPath};
        // A null MIME type array lets the scanner infer the type from the file extension. The
        // completion callback does nothing.
        MediaScannerConnection.scanFile(
                context,
                paths,
                null,
                (path, uri) -> onScanCompleted(path, uri));
    }

    public static Uri getUriForFile(Context context, File file) {
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus .provider, otherwise the lookup fails.
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".provider", file);
    }

    public static File createPublicPhotoFile(){
        String albumName = "acmehealth";

        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                albumName);

        // Returns null when the folder is missing and cannot be created, so callers must check for
        // null.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.e("acmehealth", "Oops! Failed create " + "acmehealth" + " directory");
            return null;
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        // Only the File object is built and nothing is written to disk. Names resolve to the
        // second, so two calls within one second return the same path.
        return new File(storageDir.getPath() + File.separator
                + imageFileName + ".jpg");
    }

    private static void onScanCompleted(String path, Uri uri) {
        // Nothing to do once the scan has completed.
    }
}
