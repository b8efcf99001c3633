/*
 * Computes a risk score from an app's requested permissions and the framework methods its code
 * references. score() rebuilds both rule lists on every call and sums their weights. Each
 * PermissionRule adds its weight when every permission in its set appears in the observed list; an
 * exact rule also needs the list to have the same size as the set. Each ApiCombination adds its
 * weight only when every one of its call keys is in the observed set. Call keys are lowercase
 * "method:descriptor" strings in the same form PackageScanner builds.
 */
package cloud7.antivirus.utilities;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ThreatAnalyzer
{
    private final static String TAG = ThreatAnalyzer.class.getSimpleName();

    /**
     * Both collections are kept by reference and read only when score() runs, so changes the
     * caller makes before then affect the result.
     */
    private final List<String> observedPermissions;
    private final HashSet<String> observedApiCalls;

    /**
     * The list holds requested permission names and the set holds "method:class" call keys. The
     * set may be null.
     */
    public ThreatAnalyzer(List<String> observedPermissions, HashSet<String> observedApiCalls)
    {
        this.observedPermissions = observedPermissions;
        this.observedApiCalls = observedApiCalls;
    }

    /**
     * For example, observed [INTERNET, WRITE_EXTERNAL_STORAGE] fails both exact single rules
     * (sizes 1 and 2 differ) but matches the non-exact pair rule, giving 5. Observed [INTERNET]
     * alone gets 3 from the exact INTERNET rule.
     */
    public int score()
    {
        int score = 0;
        for (PermissionRule permissionRule : buildPermissionRules())
        {
            score += permissionRule.score(observedPermissions);
        }
        for (ApiCombination apiCombination : buildApiRules())
        {
            score += apiCombination.matches(observedApiCalls);
        }
        return score;
    }

    /**
     * Single-permission rules weigh 3 and multi-permission rules weigh 5. A fresh set is made for
     * every rule because each PermissionRule keeps the set it was given, so adding to an earlier
     * one would change that rule. For example, an app requesting READ_SMS, WRITE_SMS, RECEIVE_SMS
     * and SEND_SMS scores 3 * 4 + 5 + 5 = 22.
     */
    private List<PermissionRule> buildPermissionRules()
    {
        List<PermissionRule> permissionRules = new ArrayList<>();

        HashSet<String> permissions = new HashSet<>();
        permissions.add("android.permission.READ_SMS");
        permissionRules.add(new PermissionRule(permissions, false, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.WRITE_SMS");
        permissionRules.add(new PermissionRule(permissions, false, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.RECEIVE_SMS");
        permissionRules.add(new PermissionRule(permissions, false, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.WRITE_CONTACTS");
        permissionRules.add(new PermissionRule(permissions, false, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.WRITE_APN_SETTINGS");
        permissionRules.add(new PermissionRule(permissions, false, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.WRITE_APN_SETTINGS");
        permissionRules.add(new PermissionRule(permissions, false, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.SEND_SMS");
        permissionRules.add(new PermissionRule(permissions, false, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.INTERNET");
        permissionRules.add(new PermissionRule(permissions, true, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionRules.add(new PermissionRule(permissions, true, 3));

        permissions = new HashSet<>();
        permissions.add("android.permission.WRITE_SMS");
        permissions.add("android.permission.RECEIVE_SMS");
        permissionRules.add(new PermissionRule(permissions, false, 5));

        permissions = new HashSet<>();
        permissions.add("android.permission.WRITE_SMS");
        permissions.add("android.permission.SEND_SMS");
        permissionRules.add(new PermissionRule(permissions, false, 5));

        permissions = new HashSet<>();
        permissions.add("android.permission.INTERNET");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionRules.add(new PermissionRule(permissions, false, 5));

        permissions = new HashSet<>();
        permissions.add("android.permission.INTERNET");
        permissions.add("android.permission.RECORD_AUDIO");
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.MODIFY_PHONE_STATE");
        permissionRules.add(new PermissionRule(permissions, false, 5));

        permissions = new HashSet<>();
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        permissions.add("android.permission.RECEIVE_BOOT_COMPLETED");
        permissions.add("android.permission.INTERNET");
        permissionRules.add(new PermissionRule(permissions, false, 5));

        permissions = new HashSet<>();
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.RECEIVE_BOOT_COMPLETED");
        permissions.add("android.permission.INTERNET");
        permissionRules.add(new PermissionRule(permissions, false, 5));

        permissions = new HashSet<>();
        permissions.add("android.permission.PROCESS_OUTGOING_CALLS");
        permissions.add("android.permission.RECORD_AUDIO");
        permissions.add("android.permission.INTERNET");
        permissionRules.add(new PermissionRule(permissions, false, 5));

        return permissionRules;
    }

    /**
     * All seven combinations weigh 5, and each list is fresh because ApiCombination keeps the list
     * it receives. The observed set only holds calls on classes listed in PackageScanner's
     * restrictedApis, so a combination can match only when all of its classes appear in that list.
     */
    private List<ApiCombination> buildApiRules()
    {
        List<ApiCombination> apiCombinations = new ArrayList<>();

        List<String> callPatterns = new ArrayList<>();
        callPatterns.add("getdeviceid:landroid/telephony/telephonymanager;");
        callPatterns.add("getlastknownlocation:landroid/location/locationmanager;");
        callPatterns.add("getlatitude:landroid/location/location;");
        callPatterns.add("getlongitude:landroid/location/location;");
        callPatterns.add("sendtextmessage:landroid/telephony/smsmanager;");
        callPatterns.add("parse:landroid/net/uri;");
        callPatterns.add("getbestprovider:landroid/location/locationmanager;");
        apiCombinations.add(new ApiCombination(callPatterns, 5));

        callPatterns = new ArrayList<>();
        callPatterns.add("encode:ljava/net/urlencoder;");
        callPatterns.add("getquery:ljava/net/uri;");
        callPatterns.add("connect:ljava/net/httpurlconnection;");
        callPatterns.add("geturl:ljava/net/httpurlconnection;");
        callPatterns.add("getheaderfield:ljava/net/httpurlconnection;");
        callPatterns.add("getbestprovider:landroid/location/locationmanager;");
        callPatterns.add("getlatitude:landroid/location/location;");
        callPatterns.add("getlongitude:landroid/location/location;");
        callPatterns.add("sendtextmessage:landroid/telephony/smsmanager;");
        apiCombinations.add(new ApiCombination(callPatterns, 5));

        callPatterns = new ArrayList<>();
        callPatterns.add("parse:landroid/net/uri;");
        callPatterns.add("query:landroid/content/contentresolver;");
        callPatterns.add("movetonext:landroid/database/cursor;");
        callPatterns.add("getcolumnindex:landroid/database/cursor;");
        callPatterns.add("getstring:landroid/database/cursor;");
        callPatterns.add("close:landroid/database/cursor;");
        callPatterns.add("movetolast:landroid/database/cursor;");
        callPatterns.add("movetoprevious:landroid/database/cursor;");
        apiCombinations.add(new ApiCombination(callPatterns, 5));

        callPatterns = new ArrayList<>();
        callPatterns.add("parse:landroid/net/uri;");
        callPatterns.add("encode:ljava/net/urlencoder;");
        callPatterns.add("openstream:ljava/net/url;");
        callPatterns.add("getdeviceid:landroid/telephony/telephonymanager;");
        callPatterns.add("getline1number:landroid/telephony/telephonymanager;");
        callPatterns.add("getnetworkcountryiso:landroid/telephony/telephonymanager;");
        callPatterns.add("getnetworkoperatorname:landroid/telephony/telephonymanager;");
        callPatterns.add("readline:ljava/io/bufferedreader;");
        callPatterns.add("hassystemfeature:landroid/content/pm/packagemanager;");
        apiCombinations.add(new ApiCombination(callPatterns, 5));

        callPatterns = new ArrayList<>();
        callPatterns.add("getlocalhost:ljava/net/inetaddress;");
        callPatterns.add("gethostname:ljava/net/inetaddress;");
        callPatterns.add("openstream:ljava/net/url;");
        callPatterns.add("getbyname:ljava/net/inetaddress;");
        callPatterns.add("equals:ljava/net/inetaddress;");
        callPatterns.add("hashcode:ljava/net/inetaddress;");
        callPatterns.add("parse:landroid/net/uri;");
        callPatterns.add("getdefault:landroid/telephony/smsmanager;");
        callPatterns.add("dividemessage:landroid/telephony/smsmanager;");
        callPatterns.add("sendtextmessage:landroid/telephony/smsmanager;");
        callPatterns.add("getdeviceid:landroid/telephony/telephonymanager;");
        callPatterns.add("listen:landroid/telephony/telephonymanager;");
        apiCombinations.add(new ApiCombination(callPatterns, 5));

        callPatterns = new ArrayList<>();
        callPatterns.add("encode:ljava/net/urlencoder;");
        callPatterns.add("<init>:ljava/net/uri;");
        callPatterns.add("hasaccuracy:landroid/location/location;");
        callPatterns.add("distanceto:landroid/location/location;");
        callPatterns.add("gettime:landroid/location/location;");
        callPatterns.add("getaccuracy:landroid/location/location;");
        callPatterns.add("getlatitude:landroid/location/location;");
        callPatterns.add("getlongitude:landroid/location/location;");
        callPatterns.add("getprovider:landroid/location/location;");
        callPatterns.add("requestlocationupdates:landroid/location/locationmanager;");
        callPatterns.add("<init>:landroid/location/location;");
        callPatterns.add("setaccuracy:landroid/location/location;");
        apiCombinations.add(new ApiCombination(callPatterns, 5));

        callPatterns = new ArrayList<>();
        callPatterns.add("encode:ljava/net/urlencoder;");
        callPatterns.add("<init>:ljava/net/url;");
        callPatterns.add("openconnection:ljava/net/url;");
        callPatterns.add("getline1number:landroid/telephony/telephonymanager;");
        callPatterns.add("getdefault:landroid/telephony/smsmanager;");
        callPatterns.add("sendtextmessage:landroid/telephony/smsmanager;");
        callPatterns.add("getdisplayoriginatingaddress:landroid/telephony/smsmessage;");
        callPatterns.add("getmessagebody:landroid/telephony/smsmessage;");
        callPatterns.add("createfrompdu:landroid/telephony/smsmessage;");
        apiCombinations.add(new ApiCombination(callPatterns, 5));

        return apiCombinations;
    }

    // helpers
    private class ApiCombination
    {
        /**
         * The rule's required call keys; the parameter of matches() with the same name is the
         * observed set, reached without "this".
         */
        private List<String> apis;
        private int weight;

        public ApiCombination(List<String> apis, int weight)
        {
            this.apis = apis;
            this.weight = weight;
        }

        /**
         * Stops at the first required key missing from the observed set and returns 0, so the set
         * must hold every key, in any order, for the weight to count. For example, six of the
         * first rule's seven keys give 0. A null or empty set also gives 0.
         */
        public int matches(HashSet<String> apis)
        {
            if (apis == null || apis.size() == 0) return 0;

            int remaining = this.apis.size();

            for (String api : this.apis)
            {
                if (apis.contains(api))
                {
                    remaining--;
                    continue;
                }

                return 0;
            }

            if (remaining == 0)
            {
                Log.e(TAG, "analyse: FOUND COMBINATION");
                return weight;
            }

            return 0;
        }
    }

    /**
     * A set of permissions that must all be requested. When exact is true, the app's list must
     * also have exactly as many entries as the set.
     */
    private class PermissionRule
    {
        private HashSet<String> permissions;
        private boolean exact;
        private int weight;

        public PermissionRule(HashSet<String> permissions, boolean exact, int weight)
        {
            this.permissions = permissions;
            this.exact = exact;
            this.weight = weight;
        }

        /**
         * Each observed entry found in the rule's set lowers remaining, so remaining reaches 0
         * once every rule permission has appeared. For example, exact rule {INTERNET} against
         * [INTERNET, CAMERA] reaches 0 but fails the size check and returns 0, while a non-exact
         * rule would return its weight.
         */
        public int score(List<String> permissions)
        {
            if (permissions == null || permissions.size() == 0) return 0;

            int remaining = this.permissions.size();
            for (String permission : permissions)
            {
                remaining = this.permissions.contains(permission) ? remaining - 1 : remaining;
            }

            if (remaining == 0)
            {
                if (!exact) return weight;
                if (this.permissions.size() == permissions.size())
                    return weight;
            }

            return 0;
        }
    }

}
