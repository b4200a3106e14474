package app.ble.scan;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates a decoded photo by the angle its EXIF orientation asks for.
 */
public final class ImageRotator {

    private ImageRotator() {
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
