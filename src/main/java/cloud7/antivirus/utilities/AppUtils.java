/*
 * Static helpers used across the app: posting work to the application's handler, showing and
 * hiding the soft keyboard, turning UTC timestamp strings into local date or time text, formatting
 * millisecond durations, converting dp to pixels, counting CPU cores and capitalising strings. Two
 * LooperThread instances are started as soon as the class is loaded, because the LooperThread
 * constructor calls start(). The methods share no state apart from the lock used by runOnUiThread
 * and those two threads.
 */
package cloud7.antivirus.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cloud7.antivirus.AVApplication;

import java.io.File;
import java.io.FileFilter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils
{
    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Only runOnUiThread synchronizes on this lock, so concurrent callers of that method post one
     * at a time.
     */
    private static final Object lock = new Object();// making a object because of synchronization

    //These two are the main loopers thread
    public static LooperThread uiLooperThread = new LooperThread("uiLooperThread");
    /**
     * Both threads are created and started during class initialization. A post to either one
     * blocks the caller only until that thread has built its handler.
     */
    public static LooperThread scanLooperThread = new LooperThread("scanLooperThread");

    //Posts the runnable to the application's handler
    public static void runOnUiThread(Runnable runnable)
    {
        synchronized (lock)
        {
            // The post is asynchronous: the runnable runs later, on whatever thread owns
            // AVApplication's handler, and this method returns at once.
            AVApplication.getHandler().post(runnable);
        }
    }

    //hide the soft keyboard
    public static void hideKeyboard(View view)
    {
        // The view's window token tells the input method which window's keyboard to hide; flag 0
        // adds no extra condition.
        InputMethodManager imm = (InputMethodManager)AVApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)AVApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to stay open until the user closes it explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string as UTC and prints it as MM/dd/yyyy in the device's
     * zone, so a time close to midnight UTC can land on the previous or next local day. Input that
     * does not parse yields an empty string.
     */
    public static String formatDate(String date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getDefault());

        String output = "";
        try
        {
            output = format.format(dateFormat.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Same parsing as formatDate, but prints a 12-hour local time; for example 14:05:00 UTC on a
     * device two hours ahead prints "04:05 PM". Input that does not parse yields an empty string.
     */
    public static String formatTime(String date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
        format.setTimeZone(TimeZone.getDefault());

        String output = "";
        try
        {
            output = format.format(dateFormat.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds using integer division, so the rounding
     * mode never applies. For example, 3723000 ms gives 3723 s: second 3, minute 62 % 60 = 2, hour
     * 1, so the result is "01:02:03". Hours wrap at 24, so 25 hours prints as "01".
     */
    public static String formatDuration(long duration)
    {
        DecimalFormat formatter = new DecimalFormat("00");
        formatter.setRoundingMode(RoundingMode.HALF_DOWN);
        String second = formatter.format((duration / 1000) % 60);
        String minute = formatter.format((duration / (1000 * 60)) % 60);
        String hour = formatter.format((duration / (1000 * 60 * 60)) % 24);

        return hour + ":" + minute + ":" + second;
    }

    /**
     * Scales by densityDpi / 160, then rounds to whole pixels, returned as a float. For example,
     * 10 dp on a 480 dpi display gives 10 * 3 = 30. It uses the system resources, not a particular
     * context's.
     */
    public static float dpToPx(float dp)
    {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * From API 17 on, the runtime's processor count is used; older versions count the CPU entries
     * in sysfs instead.
     */
    public static int cpuCount()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return Runtime.getRuntime().availableProcessors();
        }
        else
        {
            return countCpuCores();
        }
    }

    /**
     * Counts entries such as cpu0 to cpu3 (giving 4) while skipping names like cpufreq that are
     * not followed by digits only. If the directory cannot be listed, listFiles returns null,
     * files.length throws, and the catch reports 1.
     */
    private static int countCpuCores()
    {
        // Private Class to display only CPU devices in the directory listing
        class CpuDirFilter implements FileFilter
        {
            @Override
            public boolean accept(File pathname)
            {
                // Check if filename is "cpu", followed by one or more digits
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }

        try
        {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;
        }
        catch (Exception e)
        {
            return 1;
        }
    }

    /**
     * A null or empty string gives "". Only the first character changes, so "scan" becomes "Scan",
     * while "Scan" or "SCAN" are returned unchanged.
     */
    public static String capitalize(String string)
    {
        if (string == null || string.length() == 0)
        {
            return "";
        }

        char first = string.charAt(0);
        if (Character.isUpperCase(first))
        {
            return string;
        }
        else
        {
            return Character.toUpperCase(first) + string.substring(1);
        }
    }
}
