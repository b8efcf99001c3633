/*
 * Serves scan reports and their threats from ReportDbHelper and carries out the actions chosen for
 * threats. Each operation posts its database work to AppUtils.uiLooperThread, and every one except
 * resetPendingThreats passes its result to a listener through AppUtils.runOnUiThread. Resolving
 * calls ThreatInfo.performAction, and only a successful action updates the threat's stored action
 * and, through recordResolution, the owning report's deleted or ignored count. Reports are deleted
 * either by their selected flag or by a UTC date cutoff.
 */
package cloud7.antivirus.control;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.R;
import cloud7.antivirus.database.ReportDbHelper;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;
import cloud7.antivirus.utilities.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreatRepository implements DataRepository {
    private static final String TAG = ThreatRepository.class.getSimpleName();
    /**
     * Supplied by the caller and used to run threat actions and build toasts.
     */
    private final Context context;

    public ThreatRepository(Context context) {
        this.context = context;
    }

    @Override
    public void loadLatestEntry(final EntryListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                // The report is handed over exactly as the helper returns it.
                final ScanReport report = ReportDbHelper.getInstance()
                        .getLatestReport();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEntry(report);
                    }
                });

            }
        });
    }

    /**
     * The listener receives whatever getReport returns for this id.
     */
    @Override
    public void loadEntry(final long id, final EntryListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                final ScanReport report = ReportDbHelper.getInstance()
                        .getReport(id);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEntry(report);
                    }
                });

            }
        });
    }

    @Override
    public void loadThreats(final long reportId, final ThreatListListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                final List<ThreatInfo> list = ReportDbHelper.getInstance()
                        .getThreats(reportId);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThreats(list);
                    }
                });

            }
        });
    }

    /**
     * Runs the threat's chosen action. On success it stores that action and bumps the report's
     * count; on failure it shows a short toast instead. The listener receives the threat's action
     * code, not the success flag.
     */
    @Override
    public void resolveThreat(final ThreatInfo threat, final ValueListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
               // Threats whose action is ACT_NO_ACTION are not acted on, but the listener still
               // receives the action value.
               if (threat.getAction() != ThreatInfo.ACT_NO_ACTION){
                   final ReportDbHelper reportDb = ReportDbHelper.getInstance();
                   // The database updates run inside the callback, on whichever thread
                   // performAction calls it back on.
                   threat.performAction(context, new ThreatInfo.ActionCallback() {
                       @Override
                       public void onActionDone(boolean success) {
                           Log.e(TAG, "onThreatResolved: item "+ success);
                           if (success){
                                   reportDb.updateThreatAction(threat.getId(), threat.getAction());
                                   recordResolution(reportDb, threat);

                           }else
                               Toast.makeText(context, R.string.unable_to_resolve_some_items, Toast.LENGTH_SHORT).show();
                       }
                   });
               }
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onValue(threat.getAction());
                    }
                });

            }
        });
    }

    /**
     * Applies each threat's chosen action, then passes the failure counter's value after the loop
     * to the listener, showing one toast if it is above 0. Example: with three threats, where one
     * is ACT_NO_ACTION, one succeeds and one reports failure, the counter ends at 1.
     */
    @Override
    public void resolveThreats(final List<ThreatInfo> threats, final ValueListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                // AtomicInteger lets the anonymous callback increment a counter declared in the
                // enclosing method, which a captured local int could not do.
                AtomicInteger failed = new AtomicInteger();
                 for (final ThreatInfo threat : threats){
                     if (threat.getAction() != ThreatInfo.ACT_NO_ACTION) {
                         // Only threats whose action is not ACT_NO_ACTION are attempted, and
                         // skipped ones never count as failures.
                         final ReportDbHelper reportDb = ReportDbHelper.getInstance();
                         threat.performAction(context, new ThreatInfo.ActionCallback() {
                             @Override
                             public void onActionDone(boolean success) {
                                 Log.e(TAG, "onThreatResolved: items " + success);
                                 if (success) {
                                     reportDb.updateThreatAction(threat.getId(), threat.getAction());
                                     recordResolution(reportDb, threat);
                                 } else failed.incrementAndGet();
                             }
                         });
                     }
                 }
                 if (failed.get() > 0)
                     Toast.makeText(context, R.string.unable_to_resolve, Toast.LENGTH_SHORT).show();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onValue(failed.get());
                    }
                });

            }
        });
    }

    /**
     * Looks the report up by the threat's report id. It adds one to the deleted count for
     * ACT_DELETE or to the ignored count for ACT_IGNORED, and other actions leave the counts
     * unchanged.
     */
    private void recordResolution(ReportDbHelper reportDb, ThreatInfo threat) {
        // Example: a report with a deleted count of 3 and an ACT_DELETE threat gives newCount 4,
        // which is passed to updateReportCounts together with the action code.
        ScanReport report = reportDb.getReport(threat.getReportId());
        int newCount = 0;
        if ( threat.getAction() == ThreatInfo.ACT_DELETE){
            newCount = report.getDeletedCount()+1;
        }else if ( threat.getAction() == ThreatInfo.ACT_IGNORED){
            newCount = report.getIgnoredCount()+1;
        }

        // Zero here means the action was neither ACT_DELETE nor ACT_IGNORED, so nothing is written.
        if (newCount > 0){
        reportDb.updateReportCounts(threat.getReportId(),  newCount, threat.getAction());}
    }

    @Override
    public void loadAllEntries(final EntryListListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                final List<ScanReport> list = ReportDbHelper.getInstance()
                        .getAllReports();

                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEntries(list);
                    }
                });

            }
        });

    }

    /**
     * Deletes only the reports whose selected flag is set, along with their threats. The listener
     * gets the sum of deleteReport's return values, and unselected reports are neither deleted nor
     * counted.
     */
    @Override
    public void deleteSelectedEntries(final List<ScanReport> list, final CountListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                ReportDbHelper reportDb = ReportDbHelper.getInstance();
                for (ScanReport report : list){
                if (report.isSelected()) {
                    count += reportDb.deleteReport(report.getId());
                    // Removing the threats as well leaves none pointing at a report id that no
                    // longer exists.
                    reportDb.deleteThreatsOfReport(report.getId());
                }}
                final int result = count;
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCount(result);
                    }
                });
            }
        });

    }

    /**
     * Removes reports older than the given number of days using a date-string cutoff, and passes
     * deleteReportsBefore's result to the listener.
     */
    @Override
    public void deleteEntriesOlderThan(final int days,final CountListener listener) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                // The cutoff is today minus days, formatted yyyy-MM-dd in UTC with ASCII digits as
                // the stored timestamps are, so days = 0 passes today's date.
                Calendar c = Calendar.getInstance();
                // Example: days = 30 moves the calendar back 30 days, crossing month and year
                // boundaries as needed, before the date is formatted.
                c.add(Calendar.DAY_OF_YEAR, -days);
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
                // Calendar.getInstance works in local time, so near midnight the UTC date
                // formatted here can differ from the local date by one day.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = simpleDateFormat.format(c.getTime());
                ReportDbHelper reportDb = ReportDbHelper.getInstance();
                final int result = reportDb.deleteReportsBefore( date);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCount(result);
                    }
                });

            }
        });

    }

    /**
     * No listener is called, so callers cannot tell when the reset has finished.
     */
    @Override
    public void resetPendingThreats() {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
          ReportDbHelper.getInstance().resetPendingThreats();
            }
        });

    }
}
