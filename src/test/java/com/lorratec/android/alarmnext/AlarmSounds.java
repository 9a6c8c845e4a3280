package com.lorratec.android.alarmnext;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Gives Robolectric's device alarm sounds, as a phone has: a media provider that lists them by
 * title, and a media player that can play them.
 */
public class AlarmSounds extends ContentProvider {
    private static String[] sTitles = {};

    /** Installs sounds with these titles and returns their URIs, in order. */
    public static Uri[] install(String... titles) {
        sTitles = titles;
        Robolectric.setupContentProvider(AlarmSounds.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Uri[] uris = new Uri[titles.length];
        for (int i = 0; i < titles.length; i++) {
            uris[i] = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, i + 1);
        }
        return uris;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < sTitles.length; i++) {
            long id = i + 1;
            if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != id) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int col = 0; col < projection.length; col++) {
                String name = projection[col];
                // RingtoneManager asks for its base URI as a quoted constant column.
                row[col] = name.equals(MediaStore.Audio.Media._ID) ? (Object) id
                        : name.startsWith("\"") ? name.replace("\"", "") : sTitles[i];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/ogg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
