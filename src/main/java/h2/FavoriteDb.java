package h2;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Favourites and recently opened items in SQLite: favourite series in table "series" (id, series_title,
 * series_poster), recent items of any type in table "recent" (id, recent_title, recent_image, recent_type). Values
 * go in as parameters; a table name must be one of these two.
 */
public class FavoriteDb extends SQLiteOpenHelper {
    private static final Set<String> TABLES = new HashSet<>(Arrays.asList("series", "recent"));

    public FavoriteDb(Context context) {
        super(context, "favourite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series (id TEXT PRIMARY KEY, series_title TEXT, series_poster TEXT)");
        db.execSQL("CREATE TABLE recent (id TEXT, recent_title TEXT, recent_image TEXT, recent_type TEXT, PRIMARY KEY (id, recent_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /** Whether the item is among the favourites of its type (the type names the table). */
    public boolean isFavourite(String id, String type) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table(type), "id = ?", new String[] {id}) > 0;
    }

    public boolean isRecent(String id, String type) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "recent", "id = ? AND recent_type = ?", new String[] {id, type}) > 0;
    }

    public long insertFavourite(String table, ContentValues values, String nullColumnHack) {
        return getWritableDatabase().insertWithOnConflict(table(table), nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insertRecent(String table, ContentValues values, String nullColumnHack) {
        return getWritableDatabase().insertWithOnConflict(table(table), nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavourite(String id, String type) {
        getWritableDatabase().delete(table(type), "id = ?", new String[] {id});
    }

    private static String table(String name) {
        if (!TABLES.contains(name)) {
            throw new IllegalArgumentException("no such table: " + name);
        }
        return name;
    }
}
