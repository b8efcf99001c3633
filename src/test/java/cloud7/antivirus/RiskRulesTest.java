/*
 * Checks ThreatAnalyzer's scoring and the PackageScanner path that feeds it. ThreatAnalyzer takes
 * a permission list and a set of API call keys. The tests show that permission rules add up, that
 * an exact rule scores only when its permission set stands alone, and that an API combination
 * scores only when every call in it is present. The last test builds an in-memory dex with dexlib2
 * and installs a package in Robolectric's package manager. PackageScanner then reads the dex from
 * a stream, so the calls found there reach the same rules.
 */
package cloud7.antivirus;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cloud7.antivirus.utilities.PackageScanner;
import cloud7.antivirus.utilities.ThreatAnalyzer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.writer.io.MemoryDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RiskRulesTest {
    /**
     * Prefixes each short name, so "READ_SMS" becomes "android.permission.READ_SMS".
     */
    private static List<String> permissions(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add("android.permission." + name);
        }
        return list;
    }

    @Test
    public void permissionRulesAddUpAndExactRulesNeedTheirSetAlone() {
        // The three SMS permissions score 14 together. INTERNET alone scores 3, but adding CAMERA
        // drops the score to 0, since that rule needs INTERNET as the whole set; an empty list
        // scores 0.
        assertEquals(14, new ThreatAnalyzer(permissions("READ_SMS", "WRITE_SMS", "SEND_SMS"), null).score());
        assertEquals(3, new ThreatAnalyzer(permissions("INTERNET"), null).score());
        assertEquals(0, new ThreatAnalyzer(permissions("INTERNET", "CAMERA"), null).score());
        assertEquals(0, new ThreatAnalyzer(new ArrayList<String>(), null).score());
    }

    @Test
    public void anApiCombinationCountsOnlyWhenComplete() {
        // Keys are a lowercase method name and a lowercase type descriptor joined by a colon.
        // These seven calls are one short of the rule and score 0; adding movetoprevious completes
        // it and gives 5.
        HashSet<String> calls = new HashSet<>(Arrays.asList("parse:landroid/net/uri;", "query:landroid/content/contentresolver;",
                "movetonext:landroid/database/cursor;", "getcolumnindex:landroid/database/cursor;", "getstring:landroid/database/cursor;",
                "close:landroid/database/cursor;", "movetolast:landroid/database/cursor;"));
        assertEquals(0, new ThreatAnalyzer(new ArrayList<String>(), calls).score());
        calls.add("movetoprevious:landroid/database/cursor;");
        assertEquals(5, new ThreatAnalyzer(new ArrayList<String>(), calls).score());
    }

    /** A dex that defines the methods, so its method section names them as calls would. */
    private static byte[] dex(String... methods) throws Exception {
        // LinkedHashMap groups methods by declaring type in first-seen order, so each type becomes
        // exactly one class definition.
        java.util.Map<String, List<ImmutableMethod>> byClass = new java.util.LinkedHashMap<>();
        for (String method : methods) {
            // Each argument has the form "Ltype;->name"; splitting on "->" yields the type
            // descriptor and the method name.
            String[] parts = method.split("->");
            // Public native methods with no parameters and a void return need no code body, yet
            // still appear in the dex's method section.
            byClass.computeIfAbsent(parts[0], type -> new ArrayList<>()).add(new ImmutableMethod(parts[0], parts[1], null, "V",
                    AccessFlags.PUBLIC.getValue() | AccessFlags.NATIVE.getValue(), null, null, null));
        }
        List<ClassDef> classes = new ArrayList<>();
        for (java.util.Map.Entry<String, List<ImmutableMethod>> type : byClass.entrySet()) {
            classes.add(new ImmutableClassDef(type.getKey(), AccessFlags.PUBLIC.getValue(), "Ljava/lang/Object;", null, null, null, null, type.getValue()));
        }
        MemoryDataStore store = new MemoryDataStore();
        // DexPool serializes the classes into the memory store, and getData returns the bytes
        // handed to PackageScanner.
        DexPool.writeTo(store, new ImmutableDexFile(Opcodes.getDefault(), classes));
        return store.getData();
    }

    @Test
    public void thePackageScannerMatchesMixedCaseCallsToTheRules() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.spy";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The package is installed with an installer name in the shadowed package manager under
        // the same name passed to PackageScanner below.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(info.packageName, "com.android.vending");

        // The descriptors keep their mixed case, so a score of 5 shows the scanner turns them into
        // the lowercase keys the rules match.
        byte[] spy = dex("Landroid/telephony/TelephonyManager;->getDeviceId", "Landroid/location/LocationManager;->getLastKnownLocation",
                "Landroid/location/Location;->getLatitude", "Landroid/location/Location;->getLongitude",
                "Landroid/telephony/SmsManager;->sendTextMessage", "Landroid/net/Uri;->parse",
                "Landroid/location/LocationManager;->getBestProvider");
        assertEquals(5, new PackageScanner(RuntimeEnvironment.getApplication(), "com.example.spy", new ByteArrayInputStream(spy), null).scan().getScore());
    }
}
