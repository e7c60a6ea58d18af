package com.pridevel;

import android.net.Uri;
import android.text.TextUtils;

/**
 * What a PrideVelContentProvider uri stands for: a table, or one row of it by _id, with the
 * defaults used when the caller gives none, or a raw query that replaces them all.
 */
public class TableHolder {

	private static final String ID_SELECTION = "_id=?";

	private final String tableName;
	private final Uri uri;
	private final Long id;
	private final String sql;
	private final String[] defaultColumns;
	private final String groupBy;
	private final String having;
	private final String defaultOrder;

	/**
	 * id may be null for the whole table. A non-null sql runs as-is for a query.
	 */
	public TableHolder(String tableName, Uri uri, Long id, String sql, String[] defaultColumns, String groupBy, String having, String defaultOrder) {
		this.tableName = tableName;
		this.uri = uri;
		this.id = id;
		this.sql = sql;
		this.defaultColumns = defaultColumns;
		this.groupBy = groupBy;
		this.having = having;
		this.defaultOrder = defaultOrder;
	}

	public String getTableName() {
		return tableName;
	}

	public Uri getUri() {
		return uri;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * The caller's projection, or the default columns when it gives none (null means all).
	 */
	public String[] getColumns(String[] projection) {
		return projection != null && projection.length > 0 ? projection : defaultColumns;
	}

	/**
	 * For a row holder the caller's selection is narrowed by "_id=?"; the row id is then the last
	 * argument of getSelectionArgs.
	 */
	public String getSelection(String selection) {
		if (id == null) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? ID_SELECTION : "(" + selection + ") AND " + ID_SELECTION;
	}

	public String[] getSelectionArgs(String selection, String[] selectionArgs) {
		if (id == null) {
			return selectionArgs;
		}
		int count = selectionArgs != null ? selectionArgs.length : 0;
		String[] args = new String[count + 1];
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, count);
		}
		args[count] = String.valueOf(id);
		return args;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public String getHaving() {
		return having;
	}

	/**
	 * The caller's sort order, or the default order when it gives none.
	 */
	public String getDefaultOrder(String sortOrder) {
		return TextUtils.isEmpty(sortOrder) ? defaultOrder : sortOrder;
	}
}
