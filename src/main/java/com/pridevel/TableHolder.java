package com.pridevel;

import android.net.Uri;

/**
 * What a PrideVelContentProvider uri stands for: a table, or one row of it by _id, with the
 * defaults used when the caller gives none, or a raw query that replaces them all. It holds only
 * what PrideVelContentProvider calls; a provider's match returns one.
 */
public interface TableHolder {

	String getTableName();

	/** The uri an inserted row's id is appended to. */
	Uri getUri();

	/** SQL run as-is for a query, or null for a query of the table. */
	String getSql();

	/**
	 * The caller's projection, or the default columns when it gives none (null means all).
	 */
	String[] getColumns(String[] projection);

	/**
	 * For a row holder the caller's selection is narrowed by "_id=?"; the row id is then the last
	 * argument of getSelectionArgs.
	 */
	String getSelection(String selection);

	String[] getSelectionArgs(String selection, String[] selectionArgs);

	String getGroupBy();

	String getHaving();

	/**
	 * The caller's sort order, or the default order when it gives none.
	 */
	String getDefaultOrder(String sortOrder);
}
