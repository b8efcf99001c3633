package cloud7.antivirus;

public class Permissions {

    public enum ManifestPermission {
        /**
         * Names are matched case-insensitively against the last dotted segment of each requested
         * permission in InstalledAppRepository.isDangerousPermission. A match in this enum or in
         * DangerousPermission lets the permission be loaded, so renaming or removing a constant
         * changes which permissions are listed and ranked.
         */
        ACCESS_LOCATION_EXTRA_COMMANDS, ACCESS_NETWORK_STATE, ACCESS_NOTIFICATION_POLICY, ACCESS_WIFI_STATE, BLUETOOTH, BLUETOOTH_ADMIN, BROADCAST_STICKY,
        CHANGE_NETWORK_STATE, CHANGE_WIFI_MULTICAST_STATE, CHANGE_WIFI_STATE, DISABLE_KEYGUARD, EXPAND_STATUS_BAR, GET_PACKAGE_SIZE, INSTALL_SHORTCUT, KILL_BACKGROUND_PROCESSES,
        MODIFY_AUDIO_SETTINGS, NFC, READ_SYNC_SETTINGS, READ_SYNC_STATS, RECEIVE_BOOT_COMPLETED, REORDER_TASKS, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        REQUEST_INSTALL_PACKAGES, SET_ALARM, SET_TIME_ZONE, SET_WALLPAPER, SET_WALLPAPER_HINTS, TRANSMIT_IR, UNINSTALL_SHORTCUT, USE_FINGERPRINT,
        VIBRATE, WAKE_LOCK, WRITE_SYNC_SETTINGS, BILLING,READ_PROFILE, WRITE_PROFILE, READ_SOCIAL_STREAM, WRITE_SOCIAL_STREAM,
        READ_USER_DICTIONARY, WRITE_USER_DICTIONARY, WRITE_SMS, READ_HISTORY_BOOKMARKS, WRITE_HISTORY_BOOKMARKS, AUTHENTICATE_ACCOUNTS, MANAGE_ACCOUNTS,
        USE_CREDENTIALS, SUBSCRIBED_FEEDS_READ, SUBSCRIBED_FEEDS_WRITE, FLASHLIGHT
    }

    /**
     * Matched the same way as ManifestPermission; only the constant names count, not the order or
     * the comments.
     */
    public enum DangerousPermission {
        // Provide access to the internet.
        INTERNET,

        // Allow application to read the user's calendar data.
        READ_CALENDAR,

        // Allow application to write the user's calendar data.
        WRITE_CALENDAR,

        // Required to be able to access the camera device.
        CAMERA,

        // Allow an application to read the user's contacts data.
        READ_CONTACTS,

        // Allow an application to write the user's contacts data.
        WRITE_CONTACTS,

        // Allows access to the list of accounts in the Accounts Service.
        GET_ACCOUNTS,

        //Allows an application to access fine (e.g. GPS) location.
        ACCESS_FINE_LOCATION,

        //Allows an application to access coarse (e.g. Cell-ID, WiFi) location.
        ACCESS_COARSE_LOCATION,

        //Allows an application to record audio.
        RECORD_AUDIO,

        //Allows read only access to phone state.
        READ_PHONE_STATE,

        //Allows an application to initiate a phone call without going through the Dialer user interface for the user to confirm the call.
        CALL_PHONE,

        //Allows an application to read the user's call log.
        READ_CALL_LOG,

        //Allows an application to write (but not read) the user's call log.
        WRITE_CALL_LOG,

        //Allows an application to add voicemails into the system.
        ADD_VOICEMAIL,

        //Allows an application to use SIP service.
        USE_SIP,

        //Allows an application to see the number being dialed during an outgoing call with the option to redirect the call to a different number or abort the call altogether.
        PROCESS_OUTGOING_CALLS,

        //Allows an application to access data from sensors that the user uses to measure what is happening inside his/her body, such as heart rate.
        BODY_SENSORS,

        //Allows an application to send SMS messages.
        SEND_SMS,

        //Allows an application to receive SMS messages.
        RECEIVE_SMS,

        //Allows an application to read SMS messages.
        READ_SMS,

        //Allows an application to receive WAP push messages.
        RECEIVE_WAP_PUSH,

        //Allows an application to receive MMS messages.
        RECEIVE_MMS,

        //Allows an application to read from external storage.
        READ_EXTERNAL_STORAGE,

        //Allows an application to write to external storage.
        WRITE_EXTERNAL_STORAGE
    }

    public interface StoreLinks {
        /**
         * Computed once, when this interface is first used, so the application context and the
         * package_name string must already be available then. The hl=en parameter is fixed and
         * does not follow the device language.
         */
        String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=" + AVApplication.getContext().getString(R.string.package_name) + "&hl=en";
    }
}
