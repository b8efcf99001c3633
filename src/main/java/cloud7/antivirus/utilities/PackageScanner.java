/*
 * Scores one installed package for risk. scan() reads the package info, application info and
 * installer from PackageManager and gathers the requested permissions. When a dex stream is
 * supplied, it also gathers the dex's method references whose defining class is in restrictedApis.
 * ThreatAnalyzer turns both into a score, and 10 is added when the app has no installer and is not
 * a system app. A ScanParams is returned even when a step throws; in that case it lacks the values
 * set at the end of the try block.
 */
package cloud7.antivirus.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import cloud7.antivirus.control.ScanParams;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.dexbacked.reference.DexBackedMethodReference;

public class PackageScanner
{
    private static final String TAG = PackageScanner.class.getSimpleName();
    private ThreatAnalyzer analyzer;

    private List<String> permissions;
    /**
     * Class descriptors in dex form, all lowercase; a method reference counts only if its
     * lowercased defining class equals one of these strings exactly.
     */
    private static HashSet<String> restrictedApis = new HashSet<>();

    static
    {
        restrictedApis.add("landroid/net/uri;");
        restrictedApis.add("landroid/telephony/telephonymanager;");
        restrictedApis.add("landroid/location/locationmanager;");
        restrictedApis.add("landroid/location/location;");
        restrictedApis.add("landroid/telephony/smsmanager;");

        restrictedApis.add("ljava/net/urlencoder;");
        restrictedApis.add("ljava/net/uri;");
        restrictedApis.add("ljava/net/httpurlconnection;");
        restrictedApis.add("landroid/telephony/smsmanager;");
        restrictedApis.add("landroid/content/contentresolver;");
        restrictedApis.add("landroid/database/cursor;");
        restrictedApis.add("ljava/io/bufferedreader;");
        restrictedApis.add("landroid/content/pm/packagemanager;");
        restrictedApis.add("ljava/net/inetaddress;");
    }

    private List<DexBackedMethodReference> dexMethods;
    /**
     * Stays null when no dex stream is given. ThreatAnalyzer treats a null set as matching
     * nothing, so the API rules then add 0.
     */
    private HashSet<String> apiCalls;

    private final InputStream dexStream;

    private final InputStream secondaryStream;
    private Context context;
    private String packageName;
    private PackageInfo packageInfo;
    private ApplicationInfo applicationInfo;
    private String installerPackage;
    private PackageManager packageManager;

    public PackageScanner(Context context, String packageName, InputStream dexStream, InputStream secondaryStream)
    {
        this.context = context;
        this.packageName = packageName;
        permissions = new ArrayList<>();
        dexMethods = new ArrayList<>();

        this.dexStream = dexStream;
        this.secondaryStream = secondaryStream;
    }

    /**
     * Call once per instance: permissions are appended to the same list on every call, and the dex
     * stream has already been read by the first call.
     */
    public ScanParams scan()
    {
        packageManager = context.getPackageManager();

        ScanParams params = new ScanParams();

        try
        {
            //collect package information to be processed
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            installerPackage = packageManager.getInstallerPackageName(packageName);

            //parse or collect what's useful in these packages
            collectPermissions(packageInfo);

            if (dexStream != null)
            {
                collectApiCalls();
            }

            analyzer = new ThreatAnalyzer(permissions, apiCalls);
            int score = analyzer.score();
            // For example, if the analyzer returns 8, there is no installer and FLAG_SYSTEM is
            // clear, the score becomes 18. setNoInstaller below is set from the installer check
            // alone, including for system apps.
            if (installerPackage == null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
            {
                // application is installed manually
                score += 10;
            }

            params.setLabel(applicationInfo.loadLabel(packageManager).toString());
            params.setPackageName(packageInfo.packageName);
            params.setScore(score);
            params.setNoInstaller(installerPackage == null);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The package is not installed, so the returned params carry none of the values set
            // above.
            Log.e(TAG, "scan: Name not found: " + packageName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Only permissions that resolve to a PermissionInfo on this device are kept; a requested
     * permission that no installed package defines throws NameNotFoundException and is skipped.
     */
    private void collectPermissions(PackageInfo packageInfo)
    {
        PermissionInfo permissionInfo;

        if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0)
        {
            for (String permission : packageInfo.requestedPermissions)
            {
                try
                {
                    permissionInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);

                    permissions.add(permissionInfo.name);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void collectApiCalls()
    {
        try
        {
            // Reads the whole dex and takes its method section, which lists every method the code
            // references, including framework methods it calls, not only the ones it defines.
            dexMethods = DexBackedDexFile.fromInputStream(Opcodes.getDefault(), new BufferedInputStream(dexStream)).getMethodSection();

            // Entries take the form getName() + ":" + getDefiningClass(), lowercased whole, the same
            // form ThreatAnalyzer call patterns are written in.
            apiCalls = new HashSet<>();

            for (DexBackedMethodReference method : dexMethods)
            {
                // A defining class such as "Landroid/telephony/TelephonyManager;" lowercases to a
                // restrictedApis entry, and getDeviceId on it becomes the key
                // "getdeviceid:landroid/telephony/telephonymanager;".
                String onClass = method.getDefiningClass().toLowerCase();
                if (restrictedApis.contains(onClass))
                {
                    apiCalls.add((method.getName() + ":" + method.getDefiningClass()).toLowerCase());
                }
            }
        }
        catch (Exception e)
        {
            // On failure, apiCalls is either still null or only partly filled, and scan() goes on
            // scoring with whatever it holds.
            Log.e(TAG, "handleApiCalls: error, no methods added");
        }
    }
}
