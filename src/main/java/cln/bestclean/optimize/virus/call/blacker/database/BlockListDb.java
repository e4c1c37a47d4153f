/*
 * Owns the blocklist.db file and its schema. insert is the only write here and refuses duplicates;
 * the data package's subclass adds reads and deletes over the same TABLE.
 */
package cln.bestclean.optimize.virus.call.blacker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The block list: one table of blocked numbers. The constructor only keeps the context, since the
 * screens create it in field initialisers; the database opens on first use.
 */
public class BlockListDb extends SQLiteOpenHelper {
    protected static final String TABLE = "blocklist";

    public BlockListDb(Context context) {
        super(context, "blocklist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, number TEXT, normalized_number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns false when the number is empty or already listed (as it is or normalised). */
    public boolean insert(String name, String number, String normalizedNumber) {
        if (number == null || number.length() == 0) {
            return false;
        }
        // Without a normalised form, the number itself fills the column, so a lookup by either
        // form still finds the row.
        if (normalizedNumber == null) {
            normalizedNumber = number;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Each column is compared with its own argument. With a row ("+44201234", "0201234"),
        // inserting ("0044201234", "0201234") is refused because the normalised forms match.
        if (DatabaseUtils.queryNumEntries(db, TABLE, "number = ? OR normalized_number = ?",
                new String[]{number, normalizedNumber}) > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("normalized_number", normalizedNumber);
        return db.insert(TABLE, null, values) != -1;
    }
}
