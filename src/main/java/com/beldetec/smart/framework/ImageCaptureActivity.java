/*
 * Supports activities that capture a photo to external storage and load it back. createImageUri
 * picks a timestamped file under DCIM and stores its path for getImagePath.
 * requestCameraPermissions and cameraPermissionsGranted pair around the system permission request
 * through permissionRequestCode. After capture, fixImageOrientation reads the EXIF orientation
 * and, for 90, 180 or 270 degrees, calls rotateImage. rotateImage decodes a downsampled bitmap via
 * decodeSampledBitmap and writes it back over the same path. getPathFromUri chooses a
 * UriPathResolver method by API level.
 */
package com.beldetec.smart.framework;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.beldetec.smart.util.UriPathResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public abstract class ImageCaptureActivity extends BaseDrawerActivity{
    protected final int permissionRequestCode = 601;
    protected final int imageRequestCode = 602;
    private String imagePath;

    public Uri createImageUri() {
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image_" + new Date().getTime() + ".png");
        Uri imageUri = Uri.fromFile(file);
        // The path is stored as a side effect, so getImagePath returns null until this method has
        // run.
        imagePath = file.getAbsolutePath();
        Log.v("@@@@SET IMAGE PATH", imagePath);
        return imageUri;
    }

    public String getImagePath(){
        return imagePath;
    }

    /**
     * Below API 23 the method returns true at once. Otherwise, if any of the three permissions is
     * missing, it requests all three and returns false; the user's answer arrives later and is
     * checked with cameraPermissionsGranted.
     */
    public boolean requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA}
                        , permissionRequestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * True when a permission answer is the one to requestCameraPermissions and grants them all.
     */
    protected boolean cameraPermissionsGranted(int requestCode, int[] grantResults) {
        if (requestCode != permissionRequestCode || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public String rotateImage(int angle, String path){
        try {
            Bitmap bitmap = decodeSampledBitmap(path);
            Matrix matrix = new Matrix();
            // Only landscape bitmaps (width greater than height) are rotated, so 1000x750 at 90
            // degrees becomes 750x1000. A portrait or square bitmap is saved back unrotated.
            if(bitmap.getWidth() > bitmap.getHeight()){
                matrix.setRotate(angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Quality 100 JPEG overwrites the source file. On any exception the trace is
                // printed and the unchanged path is still returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public String getPathFromUri(Uri uri){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            return UriPathResolver.getPathBelowApi11(this, uri);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return UriPathResolver.getPathApi11To18(this, uri);
        }
        return UriPathResolver.getPathApi19(this, uri);
    }

    /**
     * EXIF orientations other than the three rotations, including normal and the flips, return the
     * path untouched, as does a failure to read the EXIF data.
     */
    public String fixImageOrientation(String path){
        try {
            ExifInterface exif = new ExifInterface(path);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees;
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90: rotationInDegrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotationInDegrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotationInDegrees = 270; break;
                case ExifInterface.ORIENTATION_NORMAL:
                default: return path;
            }
            return rotateImage(rotationInDegrees, path);
        } catch(Exception e){
            e.printStackTrace();
        }
        return path;
    }

    public Uri getUriFromPath(String path){
        File f = new File(path);
        return Uri.fromFile(f);
    }

    /**
     * Decodes in two passes: a bounds-only pass to learn the size, then a sampled decode. It
     * returns null if the file cannot be opened or read.
     */
    public Bitmap decodeSampledBitmap(String path) {
        Uri contentUri = getUriFromPath(path);
        try {
            InputStream input = getContentResolver().openInputStream(contentUri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, opts);
            input.close();
            int MAX_SIZE = 1024;
            double height = opts.outHeight;
            double width = opts.outWidth;
            int sampleSize = 1;
            // Power-of-two sample size so the larger side ends up near MAX_SIZE
            if (height > MAX_SIZE || width > MAX_SIZE) {
                // For a 4000x3000 image, 1024/4000 = 0.256 and log(0.256)/log(0.5) ≈ 1.97, which
                // rounds to 2, giving a sample size of 4 and a 1000x750 bitmap.
                sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(MAX_SIZE / (double) Math.max(height, width)) / Math.log(0.5d)));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = sampleSize;
            // The first stream was consumed by the bounds pass, so a fresh stream is opened for
            // the real decode.
            input = getContentResolver().openInputStream(contentUri);
            Bitmap b = BitmapFactory.decodeStream(input, null, o2);
            input.close();

            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
