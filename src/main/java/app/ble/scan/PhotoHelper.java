/*
 * Writes bitmaps to timestamped JPEG files in a hidden photo folder on external storage, and reads
 * images back as downsampled, orientation-corrected bitmaps. saveBitmap gets a fresh path from
 * createImageFile, compresses the bitmap into it and returns the absolute path. loadBitmap decodes
 * the bounds first, picks a power-of-two sample size from calculateInSampleSize, decodes the
 * image, then rotates it according to its EXIF orientation tag. getPathFromUri resolves a content
 * URI to a file path through the media store's data column.
 */
package app.ble.scan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhotoHelper {

    public static final PhotoHelper INSTANCE=new PhotoHelper();
    /**
     * Target size for downsampling: sampling stops before either halved dimension, divided by the
     * sample size, drops below 500 pixels.
     */
    private static int reqWidth = 500;
    private static int reqHeight = 500;
    /**
     * Screenshots are downsampled only when wider than 5312 or taller than 2988 pixels.
     */
    private static int limitWidth = 5312;
    private static int limitHeight = 2988;


    private PhotoHelper() {
    }

    @NotNull
    public final File createImageFile() {
        File root = Environment.getExternalStorageDirectory();
        Intrinsics.checkNotNullExpressionValue(root, "root");
        // Every call uses the same folder and creates it if it is absent. The file itself is only
        // named here, not created.
        File myDir = new File(root.getAbsolutePath() + "/acmehealth/.photo");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // Naming by the current millisecond gives each photo a distinct name unless two calls fall
        // within the same millisecond.
        String timeOfPhotoMillis = String.valueOf(System.currentTimeMillis());


        String cameraOutputFileName = myDir.getAbsolutePath() + "/" + timeOfPhotoMillis + ".jpg";
        return new File(cameraOutputFileName);
    }


    public static  String saveBitmap(PhotoHelper photoHelper, Bitmap bitmap,boolean b, int i, Object obj) {
        // Bit 2 of i marks b as omitted, in which case b falls back to false before the instance
        // overload runs.
        if ((i & 2) != 0) {
            b = false;
        }
        return photoHelper.saveBitmap(bitmap, b);
    }

    /**
     * Kotlin-style call with shouldSave left at its default, false.
     */
    @NotNull
    public final String saveBitmap(@NotNull Bitmap bitmap) {
        return saveBitmap(bitmap, false);
    }

    @NotNull
    public final String saveBitmap(@NotNull Bitmap bitmap,boolean shouldSave) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        File outputFile2 = createImageFile();
        String filePath="";
        try {
            FileOutputStream fOut = new FileOutputStream(outputFile2);

            // Quality is 100 when shouldSave is true and 50 otherwise, trading file size for
            // detail.
            if (shouldSave) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            }



            fOut.close();
        } catch (IOException ioexception) {
            Logger orCreate = Logger.Companion.getOrCreate();
            String localizedMessage = ioexception.getLocalizedMessage();
            Intrinsics.checkNotNullExpressionValue(localizedMessage, "ioexception.localizedMessage");
            orCreate.error("#####", localizedMessage);
            // On a write failure the error is logged and an empty string is returned instead of a
            // path, so callers should treat an empty result as failure.
            return filePath;
        }
        filePath=outputFile2.getAbsolutePath();

        Intrinsics.checkNotNullExpressionValue(filePath, "outputFile.absolutePath");
        return filePath;
    }

    @NotNull
    public final String getPathFromUri(@NotNull Uri uri, @NotNull Context activity) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(activity, "activity");
        String filePath;
        filePath = "";
        // _data is the media store column that holds the file's absolute path.
        String[] filePathColumn = {"_data"};
        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                String columnValue = cursor.getString(columnIndex);
                // An empty string results when the query yields no cursor, no rows or a null
                // value. The cursor is closed after reading.
                filePath = columnValue != null ? columnValue : "";
                Intrinsics.checkNotNullExpressionValue(filePath, "cursor.getString(columnIndex)");
            }
            cursor.close();
        }
        return filePath;
    }


    public static  Bitmap loadBitmap(PhotoHelper photoHelper, File file, boolean isScreenshot,int i, Object obj) {
        if ((i & 2) != 0) {
            isScreenshot = false;
        }
        return photoHelper.loadBitmap(file, isScreenshot);
    }

    /**
     * Kotlin-style call with isScreenshot left at its default, false.
     */
    @Nullable
    public final Bitmap loadBitmap(@NotNull File imageFilePath) {
        return loadBitmap(imageFilePath, false);
    }

    @Nullable
    public final Bitmap loadBitmap(@NotNull File imageFilePath,boolean isScreenshot) {
        Intrinsics.checkNotNullParameter(imageFilePath, "imageFilePath");
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only reads the image dimensions into bmOptions without allocating
        // pixels, so the sample size can be chosen before the real decode.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath.getAbsolutePath(), bmOptions);
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions,isScreenshot);
        bmOptions.inJustDecodeBounds = false;
        Bitmap bitmap2 = BitmapFactory.decodeFile(imageFilePath.getAbsolutePath(), bmOptions);

        try {
            // The EXIF orientation is read from the original file. Rotations of 90, 180 and 270
            // degrees are undone through ImageRotator, and any other tag value returns the bitmap
            // unrotated.
            int orientation = new ExifInterface(imageFilePath.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                return bitmap2;
            }
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap2 = ImageRotator.rotate(bitmap2, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap2 = ImageRotator.rotate(bitmap2, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return ImageRotator.rotate(bitmap2, 270);
                default:
                    return bitmap2;
            }
        } catch (Exception e) {
            Log.e("####", "" + e.getMessage());
            // If the EXIF data cannot be read, the decoded bitmap is discarded and null is
            // returned.
            bitmap2 = null;
        }
        return bitmap2;
    }


    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay at or above 500.
     * Example: a 4000x3000 photo halves to 2000x1500. Both dimensions hold at sizes 1 and 2, but
     * at 4 the height is 375, so 4 is returned and the decode is about 1000x750. A 1080x2400
     * screenshot is under both limits and keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,boolean isScreenshot) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (isScreenshot) {
            if(width>limitWidth || height>limitHeight) {
                int halfHeight = height / 2;
                int halfWidth = width / 2;
                while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
                    inSampleSize *= 2;
                }
            }
        } else {
            if (width > reqWidth || height > reqHeight) {
                int halfHeight = height / 2;
                int halfWidth = width / 2;
                while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
                    inSampleSize *= 2;
                }
            }
        }
        return inSampleSize;
    }
}
