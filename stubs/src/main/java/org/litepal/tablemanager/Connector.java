/*
 * Stand-in for LitePal's tablemanager.Connector (LitePal is not served by any registry):
 * opens (creates) the application's database; the tables of the entity classes are made on
 * their first use (see org.litepal.crud.DataSupport).
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.litepal.LitePalApplication;

public class Connector {

    /** File name of the database in the application's database folder. */
    private static final String DATABASE_NAME = "litepal.db";

    private static SQLiteDatabase sDatabase;
    private static Context sDatabaseContext;
    private static final Set<String> sTables = new HashSet<>();

    private Connector() {
    }

    /** Opens the database of the running application, creating the file if needed. */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sDatabase == null || !sDatabase.isOpen() || sDatabaseContext != context) {
            // The file name is fixed here; LitePal takes the database name from litepal.xml.
            sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            sDatabaseContext = context;
            sTables.clear();
        }
        return sDatabase;
    }

    /**
     * The database with the table of an entity class made: createSql runs once per table name
     * and opened database.
     */
    public static synchronized SQLiteDatabase getDatabase(String table, String createSql) {
        SQLiteDatabase db = getDatabase();
        if (!sTables.contains(table)) {
            db.execSQL(createSql);
            sTables.add(table);
        }
        return db;
    }
}
