/*
 * Static helpers for media files and bitmaps: classifying a file by extension, saving a bitmap to
 * the shared image store or to app-private storage, reading a photo's rotation from the media
 * store or from EXIF data, resizing, cropping, capturing an activity's window and looking up a
 * MIME type. The methods are independent and share no state except the public crop fields, which
 * the setCropArea overloads write and nothing here reads. Several helpers catch failures and
 * return null or 0, while the resize and crop helpers let exceptions propagate.
 */
package com.elvimex.mpi.elvimex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MediaHelper {
    private static final String TAG = Globals.SEARCH_STRING + MediaHelper.class.getSimpleName();
    private static final String DEFAULT_BUCKET = "ElviMex";
    private static final String[] supportedImageFileExtensions = new String[]{"jpg",
            "png", "gif", "jpeg", "bmp"};
    private static final String[] supportedVideoFileExtensions = new String[]{"mp4"};
    private static final String[] supportedAudioFileExtensions = new String[]{"wav", "3gp", "mp3", "flac", "m4a", "aac"};
    /**
     * Mutable crop state shared across the process; the square setCropArea writes mCropSize, the
     * rectangular one writes mCropWidth and mCropHeight, and neither clears the other's fields.
     */
    public static int mStartXCrop = 0;
    public static int mStartYCrop = 0;
    public static int mCropSize = 0;
    public static int mCropWidth = 0;
    public static int mCropHeight = 0;

    private MediaHelper() {

    }

    // 1 = image, 2 = video, 3 = audio, -1 = unsupported
    public static int getMediaTypeForFile(File file) {
        // Checked in the order image, video, audio, and the first match wins. Each test is a
        // lowercase suffix match without the dot, so "PHOTO.JPEG" matches "jpeg" and "clip.MP4" is
        // a video; jpeg needs its own entry because it does not end in jpg.
        if (isFileAnImage(file)) {
            return HTTPHelper.MEDIA_TYPE.IMAGE;
        } else if (isFileVideo(file)) {
            return HTTPHelper.MEDIA_TYPE.VIDEO;
        } else if (isFileAudio(file)) {
            return HTTPHelper.MEDIA_TYPE.AUDIO;
        } else {
            return -1;
        }
    }


    private static boolean isFileAnImage(File file) {
        for (String ext : supportedImageFileExtensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFileVideo(File file) {
        for (String ext : supportedVideoFileExtensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFileAudio(File file) {
        for (String ext : supportedAudioFileExtensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDataFromCamera(Intent data) {
        // A null intent counts as from the camera and a non-null intent with no action does not;
        // otherwise the action must equal ACTION_IMAGE_CAPTURE.
        return (data == null) ? true : (data.getAction() == null ? false
                : (data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)));
    }

    public static Uri savePublicBitmap(Context context, Bitmap bitmapObject, String title, Bitmap.CompressFormat format) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapObject.compress(format, 100, bytes);
        // insertImage stores the bitmap in the shared image store under title with no description
        // and returns null when the insert fails, which becomes a null Uri.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),bitmapObject, title, null);
        return path == null ? null : Uri.parse(path);
    }

    public static Uri savePrivateBitmap(Context context, Bitmap bitmapObject, String title) {
        try {
            // openFileOutput creates the file in getFilesDir(), so the File built below names the
            // same file, and an existing file of that name is replaced. A title containing a path
            // separator makes it throw, and like any failure here that returns null.
            FileOutputStream fos = context.openFileOutput(title, Context.MODE_PRIVATE);
            bitmapObject.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            File imageFile = new File(context.getFilesDir(), title);
            fos.close();
            return Uri.fromFile(imageFile);
        } catch (Exception e) {
        }
        return null;
    }

    public static void setCropArea(int startXCrop, int startYCrop, int cropSize) {
        mStartXCrop = startXCrop;
        mStartYCrop = startYCrop;
        mCropSize = cropSize;
    }

    public static void setCropArea(int startXCrop, int startYCrop, int cropWidth, int cropHeight) {
        mStartXCrop = startXCrop;
        mStartYCrop = startYCrop;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
    }

    public static int getCapturedImageOrientation(Context context, Uri uri) {
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(uri, null);
            // The Uri path is used directly as a file path, which suits file Uris; an unreadable
            // path throws, is caught, and yields 0.
            File imageFile = new File(uri.getPath());
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation tags map to degrees; normal, mirrored and transposed
            // orientations, and a missing tag, all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            Log.e(TAG, "Error getting rotation of image");
        }
        return rotate;
    }

    public static int GetRotateAngle(Context c, Uri uri) {
        // The media store's ORIENTATION column already holds degrees, so no EXIF mapping is needed
        // on this path.
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = c.getContentResolver().query(uri, projection, null, null, null);

        // A null cursor, as when no provider handles the Uri, falls back to the EXIF reader; an
        // empty result or a missing column returns 0 without that fallback.
        if (cursor == null) {
            return getCapturedImageOrientation(c, uri);
        }

        boolean hasRow = cursor.moveToFirst();

        int orientationColumnIndex = cursor.getColumnIndex(projection[1]);

        int orientation = (hasRow && orientationColumnIndex >= 0) ? cursor.getInt(orientationColumnIndex) : 0;
        cursor.close();

        return orientation;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean shouldRecycleInputtedBitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis has its own factor, so the aspect ratio is kept only if the targets share it:
        // 400x300 to 200x150 gives 0.5 and 0.5, while 400x300 to 200x200 gives 0.5 and about
        // 0.667.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

        // createBitmap can return the source itself when nothing changes, for example with an
        // identity matrix; recycling it then would destroy the returned bitmap, hence the identity
        // check.
        if (shouldRecycleInputtedBitmap && resizedBitmap != bitmap) {
            bitmap.recycle();
        }

        return resizedBitmap;
    }

    /**
     * The rectangle must lie inside the source: startXCrop + cropWidth may not exceed its width,
     * and likewise for height, or createBitmap throws IllegalArgumentException. For a 100x100
     * source, x 20 with width 90 reaches 110 and fails.
     */
    public static Bitmap cropImage(Bitmap bitmap, int startXCrop, int startYCrop, int cropWidth, int cropHeight, boolean shouldRecycleInputtedBitmap) {

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, startXCrop, startYCrop, cropWidth, cropHeight);

        // Same guard as in getResizedBitmap, since a crop covering the whole source can return the
        // source instance.
        if (shouldRecycleInputtedBitmap && resizedBitmap != bitmap) {
            bitmap.recycle();
        }

        return resizedBitmap;
    }

    public static Bitmap takeScreenshotOfView(Activity activity, Bitmap.CompressFormat compressFormat) {
        Bitmap bitmap = null;
        try {
            // create bitmap screen capture
            View v1 = activity.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // createBitmap makes an independent copy, which is needed because disabling the
            // drawing cache on the next line releases the cached bitmap.
            bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            // The ElviMex_temp directory is not created here. A failed write is swallowed, and
            // the captured bitmap is still returned; the result is null only when the capture
            // itself fails.
            File imageFile = new File(activity.getFilesDir() + File.separator + "ElviMex_temp" + File.separator + "screenshot_temp");

            // Written at quality 100 in the requested format, overwriting any earlier
            // screenshot_temp.
            FileOutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(compressFormat, 100, fout);
            fout.flush();
            fout.close();

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    public static String getMimeType(String url) {
        String type = null;
        // getFileExtensionFromUrl gives an empty string, not null, when there is no extension, and
        // the lookup then returns null; for "photos/cat.jpg" the extension jpg maps to image/jpeg.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
