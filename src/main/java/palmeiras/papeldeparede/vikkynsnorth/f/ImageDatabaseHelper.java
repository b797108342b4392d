package palmeiras.papeldeparede.vikkynsnorth.f;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A single table, bdimagens, holding one text value per row, at schema version 1.
 */
public class ImageDatabaseHelper extends SQLiteOpenHelper {

    public ImageDatabaseHelper(Context context) {
        super(context, "bdimagens", null, 1);
    }
    public boolean imageExists(String str) {
        // True when at least one row matches. Duplicates can exist, since the table has no
        // uniqueness rule.
        try (Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM bdimagens WHERE imagem = ?", new String[]{str})) {
            return cursor.getCount() > 0;
        }
    }

    public boolean insertImage(String str) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("imagem", str);
        // False only when insert reports -1. The same value can be stored more than once.
        return writableDatabase.insert("bdimagens", null, contentValues) != -1;
    }

    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE bdimagens (  id INTEGER PRIMARY KEY AUTOINCREMENT,  imagem TEXT);");
    }

    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        sQLiteDatabase.execSQL("DROP IF TABLE EXISTS bdimagens");
        onCreate(sQLiteDatabase);
    }
}
