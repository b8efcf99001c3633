package cloud7.antivirus.alarm;

import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.archive.UpdateListener;
import cloud7.archive.UpdateManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job that downloads database updates and then installs them from AVApplication.getEnginePath().
 */
public class UpdateDbJobService extends JobService {
    private static final String logTag = UpdateDbJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // The download is posted to AppUtils.uiLooperThread, so it runs after this method has
        // returned; true tells the dispatcher that the job goes on until jobFinished.
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().downloadUpdates(new UpdateListener() {
                    @Override
                    public void onProgress(String fileName, int bytesDownloaded, int totalBytes) {

                    }

                    @Override
                    public void onFinished(Exception error) {
                        Log.i(logTag, "onCompleted: ");
                        // The second argument true asks the dispatcher to reschedule this job.
                        jobFinished(jobParameters, true);
                        // Runs after jobFinished, from onFinished.
                        UpdateManager.getInstance().updateFromPath(AVApplication.getEnginePath());
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.e(logTag, "onStopJob: called");
        return true;
    }
}
