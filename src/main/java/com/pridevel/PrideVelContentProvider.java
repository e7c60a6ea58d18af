package com.pridevel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * This class is a type of {@link ContentProvider}. Four methods are
 * implemented so that this {@link ContentProvider} can be used as a super
 * class. You just need to extend this class and override 2 methods, done.
 */
public abstract class PrideVelContentProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		TableHolder th = this.match(uri);
		// The holder turns the caller's selection and arguments into the final where clause, so
		// delete, update and query filter the same way for one uri.
		return th != null ? getSQLiteOpenHelper().getWritableDatabase().delete(th.getTableName(), th.getSelection(selection), th.getSelectionArgs(selection, selectionArgs)) : 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		TableHolder th = this.match(uri);
		if (th == null) {
			return null;
		}
		long id = getSQLiteOpenHelper().getWritableDatabase().insert(th.getTableName(), null, values);
		// The new row id is appended to the holder's uri, not to the uri that was requested.
		return ContentUris.withAppendedId(th.getUri(), id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		TableHolder th = this.match(uri);
		// When match gives null the query returns null. When the holder has its own SQL, that SQL
		// runs as-is and the projection, selection, arguments and sort order passed in are
		// ignored.
		return (th != null ? (th.getSql() != null ? getSQLiteOpenHelper().getWritableDatabase().rawQuery(th.getSql(), null) : getSQLiteOpenHelper().getWritableDatabase().query(th.getTableName(), th.getColumns(projection), th.getSelection(selection), th.getSelectionArgs(selection, selectionArgs),
				th.getGroupBy(), th.getHaving(), th.getDefaultOrder(sortOrder))) : null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		TableHolder th = this.match(uri);
		return th != null ? getSQLiteOpenHelper().getWritableDatabase().update(th.getTableName(), values, th.getSelection(selection), th.getSelectionArgs(selection, selectionArgs)) : 0;
	}

	/**
	 * Override this method to get a SQLiteOpenHelper.
	 * 
	 * @return the helper used to open the database
	 */
	protected abstract SQLiteOpenHelper getSQLiteOpenHelper();

	/**
	 * Define Content Providers for tables here.
	 * 
	 * @param uri the requested content uri
	 * @return the table holder matching the uri
	 */
	protected abstract TableHolder match(Uri uri);

}
