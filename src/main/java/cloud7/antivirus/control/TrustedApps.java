/*
 * Static set of this app's package name plus two fixed names, built at class load, so
 * AVApplication.getContext() must be ready by then.
 */
package cloud7.antivirus.control;

import cloud7.antivirus.AVApplication;

import java.util.Arrays;
import java.util.HashSet;

public class TrustedApps {
    public static HashSet<String> trustedPackages = new HashSet<String>(Arrays.asList(
            AVApplication.getContext().getPackageName(),
            "mobileshield.antivirus",
            "shieldsoftdev.litecleaner"
    ));
}
