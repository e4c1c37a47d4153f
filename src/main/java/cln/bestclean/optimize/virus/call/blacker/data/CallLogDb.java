/*
 * Keeps one row per blocked call with name, number, date text and an attempt count. BlockManager
 * inserts the rows, readers use queryCallLog, and deletions go by _id.
 */
package cln.bestclean.optimize.virus.call.blacker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The block log: one row per blocked call. The constructor only keeps the context (it runs in
 * field initialisers).
 */
public class CallLogDb extends SQLiteOpenHelper {
    private static final String TABLE = "calllog";

    public CallLogDb(Context context) {
        super(context, "blocklog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, number TEXT, date TEXT, attempt INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Oldest first; the Block Log tab walks it backwards. */
    public Cursor queryCallLog() {
        // Returns an open cursor that the caller must close.
        return getReadableDatabase().query(TABLE, new String[]{"_id", "name", "number", "date", "attempt"},
                null, null, null, null, "_id ASC");
    }

    /** Adds a blocked call; attempt counts the blocked calls from this number so far. */
    public long insertRecord(String name, String number, String date) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("date", date);
        // Counts the existing rows for the number before inserting, so the third blocked call from
        // one number gets 3. Deleting an earlier row lowers the count that the next call gets.
        values.put("attempt", DatabaseUtils.queryNumEntries(db, TABLE, "number = ?", new String[]{number}) + 1);
        return db.insert(TABLE, null, values);
    }

    public int deleteRecord(int id) {
        // Returns the number of rows removed, 0 when the id is unknown.
        return getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
