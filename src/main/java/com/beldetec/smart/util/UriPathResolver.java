/*
 * Every public method ends in getDataColumn, which returns a file Uri's own path and otherwise
 * asks the content resolver for the DATA column of the first matching row. The two pre-19 methods
 * pass the Uri through unchanged. getPathApi19 may first turn a document Uri into a media-store or
 * downloads Uri, with its own selection.
 */
package com.beldetec.smart.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked content Uri into a file path. A file Uri gives its own path; a media Uri is
 * looked up in the media store; from API 19 a document Uri of external storage or of the media
 * provider is resolved first. Null when nothing is found.
 */
public class UriPathResolver {

    public static String getPathBelowApi11(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    public static String getPathApi11To18(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathApi19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id such as "image:42" splits into the type "image" and the row id "42";
            // an id without a colon gives one part.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // For "primary:DCIM/a.jpg" this gives the external storage directory plus
                // "/DCIM/a.jpg". The volume part is not used, and an id without a colon gives the
                // directory with a trailing slash.
                return Environment.getExternalStorageDirectory() + "/" + (parts.length > 1 ? parts[1] : "");
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length > 1) {
                // Any type other than video or audio is looked up among the images.
                Uri contentUri = "video".equals(parts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(parts[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The whole document id is parsed as a number, so an id that is not numeric throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(DocumentsContract.getDocumentId(uri)));
                return getDataColumn(context, contentUri, null, null);
            }
        }
        // A Uri that is not a document, or whose authority matches none of the above, is queried
        // as it stands.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        // If the resolver returns no cursor, or the cursor has no rows, the result is null. A
        // result without the DATA column throws from getColumnIndexOrThrow, and the finally block
        // closes the cursor in every case.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
