/*
 * Stands in for the system media store in tests. insert adds image rows to one static list, query
 * returns them newest first or one by id, and the other operations do nothing. The list is shared
 * by every instance and cleared in onCreate, so a provider set up before each test starts empty.
 * Ids and modification dates both count up from 1 in insert order.
 */
package com.briririx.takeauto.multipic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test-only media store (authority "media"): image rows with _data, mime_type, date_modified. */
public class FakeMediaStore extends ContentProvider {
	static final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		rows.clear();
		return true;
	}

	/** A new row gets an id and, like the camera's, a file under Pictures when it names none. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		// Ids are the list size plus one, so the first row is 1 and the second 2; rows are never
		// removed, so ids stay unique.
		long id = rows.size() + 1;
		v.put(MediaStore.Images.Media._ID, id);
		if (!v.containsKey(MediaStore.Images.Media.DATA)) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// For example, row 3 with no path gets camera3.jpg under the public Pictures folder,
			// which is created if missing.
			v.put(MediaStore.Images.Media.DATA, new File(dir, "camera" + id + ".jpg").getAbsolutePath());
		}
		v.put(MediaStore.Images.Media.DATE_MODIFIED, id);
		rows.add(v);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	/** One row by id, or every row (newest first); the selection is not read. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		String last = uri.getLastPathSegment();
		for (int i = rows.size() - 1; i >= 0; i--) {
			ContentValues v = rows.get(i);
			// A numeric last segment selects the row with that id; any other URI, such as the
			// collection one, returns every row.
			if (last.matches("\\d+") && v.getAsLong(MediaStore.Images.Media._ID) != Long.parseLong(last)) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int j = 0; j < projection.length; j++) {
				// Columns the row lacks come out as null.
				row[j] = v.get(projection[j]);
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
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
