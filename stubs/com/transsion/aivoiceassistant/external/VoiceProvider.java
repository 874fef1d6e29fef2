package com.transsion.aivoiceassistant.external;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the voice assistant app's provider, another app on the phone that cannot be had
 * here. It holds rows of type and showVoice added through insert(); a query returns the rows whose
 * type equals the selection, or every row for a null selection.
 */
public class VoiceProvider extends ContentProvider {
    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"type", "showVoice"});
        for (ContentValues row : mRows) {
            if (selection == null || selection.equals(row.getAsString("type"))) {
                cursor.addRow(new Object[] {row.get("type"), row.get("showVoice")});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mRows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
