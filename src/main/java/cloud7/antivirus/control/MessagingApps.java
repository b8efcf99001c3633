/*
 * Holds ten Android package names in a static HashSet built once when the class loads, so looking
 * up a package name takes constant expected time.
 */
package cloud7.antivirus.control;

import java.util.Arrays;
import java.util.HashSet;

public class MessagingApps {

    public static HashSet<String> messagingApps = new HashSet<String>(Arrays.asList(
            "com.viber.voip",
            "com.whatsapp",
            "com.skype.raider",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.facebook.lite",
            "com.instagram.android",
            "org.mozilla.firefox",
            "com.linkedin.android",
            "com.twitter.android"
    ));
}
