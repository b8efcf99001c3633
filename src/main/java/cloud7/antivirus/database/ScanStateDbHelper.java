/*
 * Saves and restores an interrupted scan's state in its own SQLite database: the directory stack
 * still to be walked and the list of files or apps the user picked. saveStack and
 * saveSelectedFiles only add rows, so clearAll has to run before saving a fresh state, otherwise
 * the old and new entries pile up. loadStack and loadSelectedFiles rebuild FileItem objects
 * through readFile, which turns the two marker paths back into directory items. The save, load and
 * clear methods are synchronized on the single shared instance.
 */
package cloud7.antivirus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cloud7.antivirus.model.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

public class ScanStateDbHelper extends SQLiteOpenHelper {
    private static final String TAG = ScanStateDbHelper.class.getSimpleName();

    private static ScanStateDbHelper sInstance;

    private ScanStateDbHelper(Context context) {
        // Version 3 is the schema version; a mismatch sends the database through onUpgrade, which
        // drops saved state.
        super(context, "scanPrefsDb", null, 3);
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static ScanStateDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScanStateDbHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stack(id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,order_num INT,created_at DATETIME,updated_at DATETIME)");
        db.execSQL("CREATE TABLE selected_files(id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,installed_app INTEGER,created_at DATETIME,updated_at DATETIME)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS stack");
        db.execSQL("DROP TABLE IF EXISTS selected_files");
        onCreate(db);
    }

    public synchronized long saveStack(Stack<FileItem> fileStack) {
        SQLiteDatabase db = this.getWritableDatabase();
        FileItem[] array = new FileItem[fileStack.size()];
        // copyInto fills the array from the bottom of the stack up. For example, a stack holding
        // A, B, C with C on top is saved as A=0, B=1, C=2.
        fileStack.copyInto(array);
        int index = 0;
        for (FileItem fileItem : array) {
            ContentValues values = new ContentValues();
            values.put("path", fileItem.getPath());
            values.put("order_num", index);
            values.put("created_at", currentTimestamp());
            values.put("updated_at", currentTimestamp());
            db.insert("stack", null, values);
            index++;
        }
        // Always returns 0; the inserted row ids are not reported.
        return 0;
    }

    public synchronized long saveSelectedFiles(List<FileItem> selectedFiles) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (FileItem fileItem : selectedFiles) {
            ContentValues values = new ContentValues();
            values.put("path", fileItem.getPath());
            // The installed-app flag is stored as 1 or 0 because SQLite has no boolean type;
            // readFile reads it back as true only for 1.
            values.put("installed_app", fileItem.isInstalledApp() ? 1 : 0);
            values.put("created_at", currentTimestamp());
            values.put("updated_at", currentTimestamp());
            db.insert("selected_files", null, values);
        }
        return 0;
    }

    public synchronized Stack<FileItem> loadStack() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Pushing rows in ascending order_num rebuilds the saved order: A, B, then C, leaving C on
        // top as before. An empty table gives an empty stack.
        Cursor c = db.rawQuery("SELECT * FROM stack ORDER BY order_num ASC", null);
        Stack<FileItem> files = new Stack<>();
        if (c.moveToFirst()) {
            do {
                FileItem fileItem = readFile(c);
                files.push(fileItem);
            } while (c.moveToNext());
        }
        c.close();
        return files;
    }

    public synchronized List<FileItem> loadSelectedFiles() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM selected_files", null);
        List<FileItem> files = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                FileItem fileItem = readFile(c);
                files.add(fileItem);
            } while (c.moveToNext());
        }
        c.close();
        return files;
    }

    public synchronized int clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the combined number of rows removed from both tables.
        return db.delete("stack", null, null) + db.delete("selected_files", null, null);
    }

    private String currentTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // "ROOT_DIR" and "APPS_DIR" are placeholder entries rather than real file paths
    private FileItem readFile(Cursor c) {
        FileItem fileItem;
        if (c.getString(c.getColumnIndex("path")).equals("ROOT_DIR")) {
            fileItem = new FileItem();
            fileItem.setName("ROOT_DIR");
            fileItem.setPath("ROOT_DIR");
            fileItem.setDirectory(true);
        } else if (c.getString(c.getColumnIndex("path")).equals("APPS_DIR")) {
            fileItem = new FileItem();
            fileItem.setName("APPS_DIR");
            fileItem.setPath("APPS_DIR");
            fileItem.setDirectory(true);
        } else {
            fileItem = new FileItem();
            // The stack table has no installed_app column, so for those rows the index check below
            // skips the flag. isDirectory is checked against the file system at load time, so a
            // path that no longer exists loads as a non-directory.
            File file = new File(c.getString(c.getColumnIndex("path")));
            fileItem.setName(file.getName());
            fileItem.setPath(file.getAbsolutePath());
            if (c.getColumnIndex("installed_app") != -1) {
                fileItem.setInstalledApp(c.getInt(c.getColumnIndex("installed_app")) == 1);
            }
            fileItem.setDirectory(file.isDirectory());
        }
        return fileItem;
    }

}
