/*
 * Describes one detected threat, decides what kind of item it is, renders labels for the UI, and
 * carries out the user's chosen action. getCategory derives the category from which of filePath,
 * parentPath and packageName are set and from level. getDisplayPath, getDescription,
 * getActionOptions and performAction all branch on that category. performAction either deletes a
 * file, directly or through a Storage Access Framework tree saved in shared preferences, or opens
 * the system uninstall screen. Either way it reports through ActionCallback. The object is
 * Parcelable, so it can travel between screens with its fields and cached values intact.
 */
package cloud7.antivirus.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.R;
import cloud7.antivirus.Refreshable;

import java.io.File;
import java.util.HashMap;

import lombok.SneakyThrows;

public class ThreatInfo implements Parcelable {

    private static final String TAG = ThreatInfo.class.getSimpleName();

    /**
     * Values held in action; getStatusText and performAction branch on them.
     */
    public static final int ACT_IGNORED = 0;
    public static final int ACT_DELETE = 1;
    public static final int ACT_UNINSTALL = 2;
    public static final int ACT_NO_ACTION = 5;

    /**
     * Values computed by getCategory and cached in category.
     */
    public static final int CAT_INFECTED_FILE = 1;
    public static final int CAT_INFECTED_ARCHIVE = 2;
    public static final int CAT_INFECTED_APP = 3;
    public static final int CAT_INFECTED_APP_CONTENT = 4;
    public static final int CAT_INFECTED_ARCHIVE_CONTENT = 5;
    public static final int CAT_APP = 6;

    private long id;
    private long reportId;
    private String label;
    private String message;
    private long lastSeen;
    /**
     * Holds one of the ACT_ codes; the default 0 equals ACT_IGNORED.
     */
    private int action;
    private int[] actionOptions;
    private boolean selected;
    private boolean removed;
    private String createdAt;
    private String updatedAt;
    /**
     * Cache written by getCategory; performAction reads this field directly.
     */
    private int category;
    private String threatName;
    private String filePath;
    private String parentPath;
    private String packageName;
    /**
     * Zero for the factory-built items, positive for app or archive content, -1 for a plain app;
     * getCategory relies on these ranges.
     */
    private int level;

    /**
     * With only filePath set and level 0, getCategory yields CAT_INFECTED_FILE.
     */
    public static ThreatInfo forFile(String name, String filePath) {
        return new ThreatInfo(name, filePath, null, null, 0);
    }

    /**
     * filePath plus parentPath at level 0 yields CAT_INFECTED_ARCHIVE.
     */
    public static ThreatInfo forArchiveEntry(String name, String filePath, String parentPath) {
        return new ThreatInfo(name, filePath, parentPath, null, 0);
    }

    /**
     * filePath plus packageName at level 0 yields CAT_INFECTED_APP.
     */
    public static ThreatInfo forPackage(String name, String filePath, String packageName) {
        return new ThreatInfo(name, filePath, null, packageName, 0);
    }

    /**
     * Rebuilds instances from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<ThreatInfo> CREATOR = new Creator<ThreatInfo>() {
        @Override
        public ThreatInfo createFromParcel(Parcel in) {
            return new ThreatInfo(in);
        }

        @Override
        public ThreatInfo[] newArray(int size) {
            return new ThreatInfo[size];
        }
    };

    public ThreatInfo(String threatName, String filePath, String parentPath, String packageName, int level) {
        this.threatName = threatName;
        this.filePath = filePath;
        this.parentPath = parentPath;
        this.packageName = packageName;
        this.level = level;
    }

    public ThreatInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }


    /**
     * Any action code outside the four listed returns an empty string.
     */
    public String getStatusText() {

        String status = "";
        if (action == ACT_NO_ACTION)
            status = AVApplication.getContext().getString(R.string.threat_model_no_action);
        else if (action == ACT_IGNORED)
            status = AVApplication.getContext().getString(R.string.threat_model_ignored);
        else if (action == ACT_DELETE)
            status = AVApplication.getContext().getString(R.string.threat_model_deleted);
        else if (action == ACT_UNINSTALL)
            status = AVApplication.getContext().getString(R.string.threat_model_uninstalled);

        return status;
    }

    /**
     * Every category pairs ACT_IGNORED with ACT_DELETE for file and archive items, or
     * ACT_UNINSTALL for app items; an unmatched category returns whatever array was stored before,
     * possibly null.
     */
    public int[] getActionOptions() {
        if (getCategory() == CAT_INFECTED_FILE)
            actionOptions = new int[]{ACT_IGNORED, ACT_DELETE};
        else if (getCategory() == CAT_INFECTED_ARCHIVE)
            actionOptions = new int[]{ACT_IGNORED, ACT_DELETE};
        else if (getCategory() == CAT_INFECTED_APP)
            actionOptions = new int[]{ACT_IGNORED, ACT_UNINSTALL};
        else if (getCategory() == CAT_INFECTED_APP_CONTENT)
            actionOptions = new int[]{ACT_IGNORED, ACT_UNINSTALL};
        else if (getCategory() == CAT_INFECTED_ARCHIVE_CONTENT)
            actionOptions = new int[]{ACT_IGNORED, ACT_DELETE};
        else if (getCategory() == CAT_APP)
            actionOptions = new int[]{ACT_IGNORED, ACT_UNINSTALL};

        return actionOptions;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRemoved(boolean remove) {
        this.removed = remove;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Recomputed on every call and cached. For example, filePath null, packageName set and level 3
     * gives CAT_INFECTED_APP_CONTENT. If no pattern matches, such as filePath and packageName both
     * set at level 2, the earlier cached value is returned: 0 for a new object, or the parcelled
     * value.
     */
    public int getCategory() {

        if (filePath != null && parentPath == null && packageName == null && level == 0) {

            category = CAT_INFECTED_FILE;

        } else if (filePath != null && parentPath != null && packageName == null && level == 0) {

            category = CAT_INFECTED_ARCHIVE;

        } else if (filePath != null && parentPath == null && packageName != null && level == 0) {

            category = CAT_INFECTED_APP;

        } else if (filePath == null && parentPath == null && packageName != null && level > 0) {

            category = CAT_INFECTED_APP_CONTENT;

        } else if (filePath == null && parentPath != null && packageName == null && level > 0) {

            category = CAT_INFECTED_ARCHIVE_CONTENT;

        } else if (filePath == null && parentPath == null && packageName != null && level == -1) {

            category = CAT_APP;

        }

        return category;
    }


    public String getThreatName() {
        return threatName == null ? AVApplication.getContext().getString(R.string.threat_model_unknown) : threatName;


    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    /**
     * Shortens a path to its last two segments and appends " (SD)" for storage outside the primary
     * emulated volume. For example, "/storage/emulated/0/Download/a.apk" becomes "Download/a.apk",
     * and "/storage/sdcard1/x/b.zip" becomes "x/b.zip (SD)". App categories show the app's label
     * instead.
     */
    public String getDisplayPath() {

        category = getCategory();


        String path = "";
        try {

            // A path with fewer than two segments, such as "a", makes the index negative; a null
            // path throws on split. Both cases fall back to the raw path.
            String[] pathSegments = getFilePath().split("/");
            path = pathSegments[pathSegments.length - 2] + "/" + pathSegments[pathSegments.length - 1];

        } catch (Exception e) {
            path = getFilePath();
        }

        String parentPath = "";
        try {

            String[] pathSegments = getParentPath().split("/");
            parentPath = pathSegments[pathSegments.length - 2] + "/" + pathSegments[pathSegments.length - 1];

        } catch (Exception e) {
            parentPath = getParentPath();
        }

        // The contains calls assume the matching path is non-null, which the category conditions
        // guarantee for each branch.
        if (category == CAT_INFECTED_FILE) {


            label = path
                                    + (getFilePath().contains("/storage/emulated/0/") ? ""
                                       : getFilePath().contains("/storage") ? " (SD)" : "");

        } else if (category == CAT_INFECTED_ARCHIVE)
            label = parentPath
                                    + (getParentPath().contains("/storage/emulated/0/") ? ""
                                       : getParentPath().contains("/storage") ? " (SD)" : "");
        else if (category == CAT_INFECTED_APP)
            label = getAppLabel();
        else if (category == CAT_INFECTED_APP_CONTENT)
            label = getAppLabel();
        else if (category == CAT_INFECTED_ARCHIVE_CONTENT)
            label = parentPath
                                    + (getParentPath().contains("/storage/emulated/0/") ? ""
                                       : getParentPath().contains("/storage") ? " (SD)" : "");
        else if (category == CAT_APP)
            label = getAppLabel();

        return label;
    }

    /**
     * Content categories append the numeric level to the text, so level 3 ends the message with
     * "3".
     */
    public String getDescription() {
        category = getCategory();
        if (category == CAT_INFECTED_FILE) message = AVApplication.getContext()
                        .getString(R.string.file_infected) + (getThreatName());
        else if (category == CAT_INFECTED_ARCHIVE)
                    message = AVApplication.getContext().getString(R.string.infected_inside_archive);
        else if (category == CAT_INFECTED_APP) message = AVApplication.getContext()
                        .getString(R.string.infected_inside_app);
        else if (category == CAT_INFECTED_APP_CONTENT)
                    message = AVApplication.getContext().getString(R.string.classified_as_malicious) + getLevel();
        else if (category == CAT_INFECTED_ARCHIVE_CONTENT)
                    message = AVApplication.getContext().getString(R.string.classified_as_malicious) + getLevel();
        else if (category == CAT_APP) message = AVApplication.getContext().getString(R.string.app_from_unknown_source);

        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Looks up the installed package; an uninstalled or unknown package yields the "unknown"
     * string.
     */
    public String getAppLabel() {

        ApplicationInfo ai;
        PackageManager pm = AVApplication.getContext().getPackageManager();
        try {
            ai = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        String label = (String) (ai != null ? pm.getApplicationLabel(ai)
                        : AVApplication.getContext().getString(R.string.threat_model_unknown));
        return label;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them; adding a field means
     * changing both methods together.
     */
    protected ThreatInfo(Parcel in) {
        id = in.readLong();
        reportId = in.readLong();
        label = in.readString();
        message = in.readString();
        lastSeen = in.readLong();
        action = in.readInt();
        actionOptions = in.createIntArray();
        selected = in.readByte() != 0;
        removed = in.readByte() != 0;
        createdAt = in.readString();
        updatedAt = in.readString();
        category = in.readInt();
        threatName = in.readString();
        filePath = in.readString();
        parentPath = in.readString();
        packageName = in.readString();
        level = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(reportId);
        dest.writeString(label);
        dest.writeString(message);
        dest.writeLong(lastSeen);
        dest.writeInt(action);
        dest.writeIntArray(actionOptions);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (removed ? 1 : 0));
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeInt(category);
        dest.writeString(threatName);
        dest.writeString(filePath);
        dest.writeString(parentPath);
        dest.writeString(packageName);
        dest.writeInt(level);
    }

    /**
     * Results arrive only through callback. ACT_NO_ACTION, and ACT_UNINSTALL with a non-app
     * category, return without calling it at all.
     */
    public void performAction(Context context, ActionCallback callback) {

        SharedPreferences sp = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        if (action == ACT_DELETE) {

            String path = "";
            // Uses the cached category field, so getCategory (or a method calling it) must have
            // run first or the value must have come from a parcel; otherwise path stays empty.
            if (category == CAT_INFECTED_FILE) {

                path = getFilePath();

            } else if (category == CAT_INFECTED_ARCHIVE) {

                path = getParentPath();

            } else if (category == CAT_INFECTED_ARCHIVE_CONTENT) {

                path = getParentPath();

            }

            boolean result = false;

            // The "empty" sentinel means no document tree has been granted yet; otherwise the
            // stored string is a tree URI whose root document becomes the starting point for the
            // search.
            String uriJson = sp.getString("selected_document_tree", "empty");
            Uri uri = null;

            if (!uriJson.equals("empty")) {

                Uri childUri = Uri.parse(uriJson);
                String dcId = DocumentsContract.getTreeDocumentId(childUri);
                uri = DocumentsContract.buildDocumentUriUsingTree(childUri, dcId);

            }

            // Files outside the primary external storage directory on Lollipop or later can't be
            // deleted through File, so they go through the saved document tree; everything else
            // uses File.delete.
            if (!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())
                        && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                // The context must implement Refreshable; the refresh is asked for before
                // reporting failure.
                if (uriJson.equals("empty")) {


                    ((Refreshable) context).refresh();

                    callback.onActionDone(false);

                } else if (uri != null && deleteViaTree(path, uri, context)) {

                    callback.onActionDone(true);

                } else {

                    // A tree that failed is forgotten, so the next attempt goes through the
                    // refresh branch instead of reusing it.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("selected_document_tree", "empty");
                    editor.commit();


                    callback.onActionDone(false);

                }

            } else {

                File file = new File(path);
                result = file.delete();
                callback.onActionDone(result);

            }

        } else if (action == ACT_UNINSTALL) {

            if (category == CAT_INFECTED_APP) {

                uninstallApk(packageName, callback);

            } else if (category == CAT_INFECTED_APP_CONTENT) {

                uninstallApk(packageName, callback);

            } else if (category == CAT_APP) {

                uninstallApk(packageName, callback);

            }

        } else if (action == ACT_IGNORED) {

            // Ignoring needs no work and always reports success.
            callback.onActionDone(true);

        }

    }

    /**
     * Success is reported as soon as the system uninstall screen is launched, not when the package
     * is actually removed.
     */
    private void uninstallApk(String applicationPackage, ActionCallback callback) {

        Intent intent = new Intent(Intent.ACTION_DELETE);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + applicationPackage));
        AVApplication.getContext().startActivity(intent);

        callback.onActionDone(true);

    }

    /**
     * SneakyThrows lets the checked exception from deleteDocument propagate without being
     * declared; a path not found in the tree returns false.
     */
    @SneakyThrows
    private boolean deleteViaTree(String path, Uri uri, Context context) {

        boolean result = false;
        Uri child = findDocument(path, uri, context);

        if (child != null) {

            result = DocumentsContract.deleteDocument(context.getContentResolver(), child);

        }

        return result;

    }

    /**
     * Walks the tree one path segment at a time. For "/storage/sdcard1/Download/a.zip", the
     * segments are "", "storage", "sdcard1", "Download" and "a.zip". The first lookup finds
     * "Download" among the root's children, and the next finds "a.zip" inside it. If any step
     * finds nothing, uri becomes null, later segments are skipped and null is returned.
     */
    private Uri findDocument(String path, Uri uri, Context context) {
        String[] split = path.split("\\/");
        // the first three segments ("", "storage", volume) belong to the tree root
        int fromThis = 3;
        for (int i = 0; i < split.length; i++) {
            if (i >= fromThis) {
                if (uri != null) {
                    Uri found = listChildDocuments(context, uri).get(split[i]);
                    if (found != null) {
                        Log.e(TAG, "findDocument: " + split[i] + " " + found);
                    }
                    uri = found;
                }
            }
        }
        return uri;
    }

    @SneakyThrows
    private HashMap<String, Uri> listChildDocuments(Context context, Uri uri) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri childrenUri = DocumentsContract
                                        .buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        Cursor c = null;
        HashMap<String, Uri> children = new HashMap<>();
        try {
            c = resolver.query(childrenUri,
                               new String[]{
                                               DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                               DocumentsContract.Document.COLUMN_DISPLAY_NAME
                               }, null,
                               null, null);
            while (c.moveToNext()) {
                final String documentId = c.getString(0);
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId);
                // Children sharing a display name overwrite each other, so only the last one
                // returned is kept.
                children.put(c.getString(1), documentUri);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed query: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return children;
    }

    /**
     * Invoked by performAction with whether the action is considered done.
     */
    public interface ActionCallback {

        void onActionDone(boolean result);

    }

}
