/*
 * Records image strings in one SQLite table named bdimagens, inside a database of the same name at
 * version 1, so callers can store an image and later ask whether it was stored.
 */
package palmeiras.papeldeparede.vikkynsnorth.f;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImageDatabaseHelper extends SQLiteOpenHelper {

    public ImageDatabaseHelper(Context context) {
        super(context, "bdimagens", null, 1);
    }
    /**
     * Matches on exact text through a bound argument; try-with-resources closes the cursor.
     */
    public boolean imageExists(String image) {
        try (Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM bdimagens WHERE imagem = ?", new String[]{image})) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Adds a row even when the same image is already stored, so callers that want one row per
     * image must check imageExists first. Returns false when insert reports -1.
     */
    public boolean insertImage(String image) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("imagem", image);
        return writableDatabase.insert("bdimagens", null, contentValues) != -1;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bdimagens (  id INTEGER PRIMARY KEY AUTOINCREMENT,  imagem TEXT);");
    }

    /**
     * Runs only when the version passed to the constructor rises above the stored one; after its
     * statement it calls onCreate.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP IF TABLE EXISTS bdimagens");
        onCreate(db);
    }
}
