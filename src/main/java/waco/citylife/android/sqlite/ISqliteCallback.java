/*
 * Callback type for SQLite requests; it fixes ICallback's result type to Cursor.
 */
package waco.citylife.android.sqlite;

import android.database.Cursor;

import waco.citylife.android.fetch.ICallback;

public interface ISqliteCallback extends ICallback<Cursor> {

}
