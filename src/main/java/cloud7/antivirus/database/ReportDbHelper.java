/*
 * Stores antivirus scan history in one SQLite database: one row per scan in reports and one row
 * per detected item in threats, linked by report_id. A scan is saved by calling insertReport
 * first, then insertThreats with the returned row id. Reads turn cursor rows back into model
 * objects through readReport and readThreat. Deletion is a soft flag: rows get deleted = 1 and
 * stay in both tables. All timestamps come from currentTimestamp as UTC text, and both ordering
 * and the before-date cutoff rely on comparing that text.
 */
package cloud7.antivirus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReportDbHelper extends SQLiteOpenHelper {
    private static final String TAG = ReportDbHelper.class.getSimpleName();

    public ReportDbHelper(Context context) {
        // Version 8 is the schema version; when a stored database has a different version,
        // onUpgrade runs and every saved report and threat is discarded.
        super(context, "reportsDb", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reports(id INTEGER PRIMARY KEY AUTOINCREMENT,threats_found INT,threats_deleted INT,threats_ignored INT,scan_type INT,scan_path TEXT,scan_duration INT,file_count INT,deleted INT,created_at DATETIME,updated_at DATETIME)");
        db.execSQL("CREATE TABLE threats(id INTEGER PRIMARY KEY AUTOINCREMENT,report_id INTEGER,path TEXT,cause TEXT,archive_path TEXT,installed_app_package TEXT,malicious_score INT,action INT,deleted INT,created_at DATETIME,updated_at DATETIME)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped rather than migrated, so an upgrade loses all history and starts
        // empty.
        db.execSQL("DROP TABLE IF EXISTS reports");
        db.execSQL("DROP TABLE IF EXISTS threats");
        onCreate(db);
    }

    private static ReportDbHelper sInstance;

    /**
     * Synchronized so concurrent first callers share one helper, and with it one connection pool,
     * built from the application context.
     */
    public static synchronized ReportDbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportDbHelper(AVApplication.getContext());
        }
        return sInstance;
    }

    /**
     * Returns the new row id, which insertThreats needs as its reportId; SQLiteDatabase.insert
     * yields -1 if the row could not be written. Deleted and ignored counts start at 0 and are
     * later set by updateReportCounts.
     */
    public long insertReport(ScanReport scanReport) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("threats_found", scanReport.getIssuesCount());
        values.put("threats_deleted", 0);
        values.put("threats_ignored", 0);
        values.put("scan_type", scanReport.getScanType());
        values.put("scan_path", scanReport.getScanPath());
        values.put("scan_duration", scanReport.getScanDuration());
        values.put("file_count", scanReport.getFilesScanned());
        values.put("deleted", 0);
        values.put("created_at", currentTimestamp());
        values.put("updated_at", currentTimestamp());
        return db.insert("reports", null, values);
    }

    /**
     * Writes one threats row per list entry, all pointing at reportId, and returns 0 whatever
     * happens; an empty list writes nothing.
     */
    public long insertThreats(List<ThreatInfo> threats, long reportId) {
        SQLiteDatabase db = getWritableDatabase();
        for (ThreatInfo threatInfo : threats) {
            ContentValues values = new ContentValues();
            values.put("report_id", reportId);
            values.put("cause", threatInfo.getThreatName());
            values.put("path", threatInfo.getFilePath());
            values.put("archive_path", threatInfo.getParentPath());
            values.put("installed_app_package", threatInfo.getPackageName());
            values.put("malicious_score", threatInfo.getLevel());
            // ACT_NO_ACTION is also the value resetPendingThreats writes for pending rows.
            values.put("action", ThreatInfo.ACT_NO_ACTION);
            values.put("deleted", 0);
            values.put("created_at", currentTimestamp());
            values.put("updated_at", currentTimestamp());
            db.insert("threats", null, values);
        }
        // Runs after the loop, so every row is inserted before the database handle is closed.
        db.close();
        return 0;
    }


    public List<ScanReport> getAllReports() {
        List<ScanReport> reports = new ArrayList<>();
        // created_at holds fixed-width yyyy-MM-dd HH:mm:ss text, so sorting the text descending
        // puts the newest scan first. There is no filter on deleted, so soft-deleted reports are
        // included.
        String selectQuery = "SELECT * FROM reports " + "ORDER BY created_at DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ScanReport report = readReport(c);
                reports.add(report);
            } while (c.moveToNext());
        }
        c.close();
        return reports;
    }

    public ScanReport getLatestReport() {
        ScanReport scanReport = null;
        // LIMIT 1 with the same newest-first order returns at most the most recent report; null is
        // returned when the table is empty.
        String selectQuery = "SELECT * FROM reports " + "ORDER BY created_at DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            scanReport = readReport(c);
            c.close();
        } else {
            c.close();
        }
        return scanReport;
    }

    /**
     * Returns null when no row has this id; a soft-deleted report is still returned, with its
     * deleted flag set.
     */
    public ScanReport getReport(long id) {
        ScanReport scanReport = null;
        String selectQuery = "SELECT  * FROM reports WHERE id = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            scanReport = readReport(c);
            c.close();
        } else {
            c.close();
        }
        return scanReport;
    }

    /**
     * Returns an empty list when the report has no threats; rows flagged deleted are included.
     */
    public List<ThreatInfo> getThreats(long reportId) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ThreatInfo> threats = new ArrayList<>();
        String selectQuery = "SELECT  * FROM threats WHERE report_id = " + reportId;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ThreatInfo threat = readThreat(c);
                threats.add(threat);
            } while (c.moveToNext());
        }
        c.close();
        return threats;
    }

    /**
     * before is compared as text with created_at, so it must use the same UTC yyyy-MM-dd HH:mm:ss
     * form that currentTimestamp writes. The threats of each older report are flagged first, then
     * the reports themselves. The return value counts only report rows.
     */
    public int deleteReportsBefore(String before) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM reports WHERE created_at < ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{before});
        if (c.moveToFirst()) {
            do {
                deleteThreatsOfReport(c.getInt(c.getColumnIndex("id")));
            } while (c.moveToNext());
        }
        c.close();

        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return db.update("reports", values, "created_at < ?", new String[]{before});
    }

    /**
     * Flags only the report row; its threats keep deleted = 0 unless deleteThreatsOfReport is also
     * called.
     */
    public int deleteReport(long reportId) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return db.update("reports", values, "id = ?", new String[]{Long.toString(reportId)});
    }

    /**
     * Returns how many threat rows were flagged, which is 0 when the report has none.
     */
    public int deleteThreatsOfReport(long reportId) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return db.update("threats", values, "report_id = ?", new String[]{Long.toString(reportId)});
    }

    /**
     * resolution ACT_DELETE writes threats_deleted and any other value writes threats_ignored. The
     * count replaces the stored value rather than adding to it.
     */
    public int updateReportCounts(long reportId, int count, int resolution) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (resolution == ThreatInfo.ACT_DELETE) {
            values.put("threats_deleted", count);
        } else {
            values.put("threats_ignored", count);
        }
        values.put("updated_at", currentTimestamp());
        // The return value is the number of report rows changed: 1 for an existing id, 0
        // otherwise.
        return db.update("reports", values, "id = ?", new String[]{Long.toString(reportId)});
    }

    /**
     * Sets the stored action code of a single threat and refreshes updated_at; returns 0 if no row
     * has that id.
     */
    public int updateThreatAction(long threatId, int action) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("updated_at", currentTimestamp());
        return db.update("threats", values, "id = ?", new String[]{Long.toString(threatId)});
    }

    public int resetPendingThreats() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("action", ThreatInfo.ACT_NO_ACTION);
        values.put("updated_at", currentTimestamp());
        // Action 0 is what hasPendingThreat treats as pending. Those rows get ACT_NO_ACTION, the
        // same value insertThreats writes for new threats.
        int count = db.update("threats", values, "action = ?", new String[]{Long.toString(0L)});
        values = new ContentValues();
        values.put("threats_ignored", 0);
        values.put("updated_at", currentTimestamp());
        // A null where clause zeroes threats_ignored on every report, including soft-deleted ones,
        // and threats_deleted is left untouched.
        db.update("reports", values, null, null);
        // The count covers only the threat rows changed by the first update.
        return count;
    }

    /**
     * A new formatter is built on each call, and the US locale keeps the digits ASCII. UTC makes
     * every stored value comparable as plain text.
     */
    private String currentTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Expects a cursor positioned on a reports row holding every column, as the SELECT * queries
     * give; deleted is treated as true only when it equals 1.
     */
    private ScanReport readReport(Cursor c) {
        ScanReport scanReport = new ScanReport();
        scanReport.setId(c.getLong(c.getColumnIndex("id")));
        scanReport.setIssuesCount(c.getInt(c.getColumnIndex("threats_found")));
        scanReport.setDeletedCount(c.getInt(c.getColumnIndex("threats_deleted")));
        scanReport.setIgnoredCount(c.getInt(c.getColumnIndex("threats_ignored")));
        scanReport.setScanType(c.getInt(c.getColumnIndex("scan_type")));
        scanReport.setScanPath(c.getString(c.getColumnIndex("scan_path")));
        scanReport.setScanDuration(c.getInt(c.getColumnIndex("scan_duration")));
        scanReport.setFilesScanned(c.getInt(c.getColumnIndex("file_count")));
        scanReport.setDeleted(c.getInt(c.getColumnIndex("deleted")) == 1);
        scanReport.setScanDate(c.getString(c.getColumnIndex("created_at")));
        scanReport.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
        return scanReport;
    }

    private ThreatInfo readThreat(Cursor c) {
        ThreatInfo threat = new ThreatInfo();
        // The id is read as an int, while reports ids are read with getLong.
        threat.setId(c.getInt(c.getColumnIndex("id")));
        threat.setReportId(c.getInt(c.getColumnIndex("report_id")));
        threat.setThreatName(c.getString(c.getColumnIndex("cause")));
        threat.setFilePath(c.getString(c.getColumnIndex("path")));
        threat.setParentPath(c.getString(c.getColumnIndex("archive_path")));
        threat.setPackageName(c.getString(c.getColumnIndex("installed_app_package")));
        threat.setLevel(c.getInt(c.getColumnIndex("malicious_score")));
        threat.setAction(c.getInt(c.getColumnIndex("action")));
        // The threat's removed state comes from the soft-delete flag, with 1 meaning removed.
        threat.setRemoved(c.getInt(c.getColumnIndex("deleted")) == 1);
        threat.setCreatedAt(c.getString(c.getColumnIndex("created_at")));
        threat.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));

        return threat;
    }

    /**
     * Answers whether any stored threat for the same file, archive or app still has action 0. Rows
     * from every report count, including soft-deleted ones, so an earlier scan's unresolved entry
     * makes this return true.
     */
    public boolean hasPendingThreat(ThreatInfo threat) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "";
        String[] selectionArgs = null;
        // The column to match depends on the threat category
        if (threat.getCategory() == ThreatInfo.CAT_INFECTED_FILE) {
            selectQuery = "SELECT * FROM threats WHERE path = ? AND action = 0";
            // String.valueOf turns a null path into the text "null", so a null path matches only a
            // stored literal "null".
            selectionArgs = new String[]{String.valueOf(threat.getFilePath())};
        } else if (threat.getCategory() == ThreatInfo.CAT_INFECTED_ARCHIVE) {
            selectQuery = "SELECT * FROM threats WHERE archive_path = ? AND action = 0";
            // Archive threats are matched by the enclosing archive's path, so two different
            // entries inside one archive count as the same pending item.
            selectionArgs = new String[]{String.valueOf(threat.getParentPath())};
        } else if (threat.getCategory() == ThreatInfo.CAT_INFECTED_APP) {
            // This category and the next two match on the package name alone, so any pending row
            // for that package counts, whatever category it was stored under.
            selectQuery = "SELECT * FROM threats WHERE installed_app_package = ? AND action = 0";
            selectionArgs = new String[]{String.valueOf(threat.getPackageName())};
        } else if (threat.getCategory() == ThreatInfo.CAT_INFECTED_APP_CONTENT) {
            selectQuery = "SELECT * FROM threats WHERE installed_app_package = ? AND action = 0";
            selectionArgs = new String[]{String.valueOf(threat.getPackageName())};
        } else if (threat.getCategory() == ThreatInfo.CAT_APP) {
            selectQuery = "SELECT * FROM threats WHERE installed_app_package = ? AND action = 0";
            selectionArgs = new String[]{String.valueOf(threat.getPackageName())};
        }

        Cursor c = db.rawQuery(selectQuery, selectionArgs);
        boolean has = false;
        // One matching row is enough; the cursor is closed on both branches before returning.
        if (c.moveToFirst()) {
            has = true;
            c.close();
        } else {
            c.close();
        }

        return has;
    }


}
