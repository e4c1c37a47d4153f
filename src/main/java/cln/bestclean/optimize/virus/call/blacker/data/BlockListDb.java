/*
 * Adds read and delete queries over the parent's blocklist table, through its protected TABLE name
 * and the same helper. Rows added by the parent's insert are therefore what these queries see.
 */
package cln.bestclean.optimize.virus.call.blacker.data;

import android.content.Context;
import android.database.Cursor;

/**
 * The block list as the Block List tab and the blocker read it: the same table as
 * {@link cln.bestclean.optimize.virus.call.blacker.database.BlockListDb}.
 */
public class BlockListDb extends cln.bestclean.optimize.virus.call.blacker.database.BlockListDb {

    public BlockListDb(Context context) {
        super(context);
    }

    /** Name then number, in the order they were added. */
    public Cursor queryContacts() {
        // Returns an open cursor that the caller must close.
        return getReadableDatabase().query(TABLE, new String[]{"name", "number"},
                null, null, null, null, "_id ASC");
    }

    /**
     * Deletes every row that holds both this name and this number, and returns how many were
     * removed. A row with the same number but a different name stays.
     */
    public int removeContact(String name, String number) {
        return getWritableDatabase().delete(TABLE, "name = ? AND number = ?", new String[]{name, number});
    }

    /** The listed name of a number, matched as it is or normalised; null when not listed. */
    public String findName(String number, String normalizedNumber) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name"},
                "number = ? OR normalized_number = ?", new String[]{number, normalizedNumber},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
