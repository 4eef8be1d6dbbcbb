/*
 * Runs an SqlQuery against a QueryDatabase and returns the resulting Cursor.
 */
package app.database.query

import database.QueryDatabase
import android.database.Cursor
import sqlite.SqlQuery

fun query(db: QueryDatabase, sqLiteQuery: SqlQuery): Cursor {
    return db.query(sqLiteQuery)
}
