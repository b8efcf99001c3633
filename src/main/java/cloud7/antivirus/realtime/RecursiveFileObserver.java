package cloud7.antivirus.realtime;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cloud7.antivirus.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A FileObserver watches one directory only. This one walks the tree once, in startWatching, and
 * adds a DirectoryObserver for every directory found.
 */
public class RecursiveFileObserver
        extends FileObserver {
    public static int EVENT_MASK = 2120;
    public static final String TAG = RecursiveFileObserver.class.getSimpleName();
    String rootPath = null;
    int mask;
    private Handler handler;

    List<DirectoryObserver> observers;

    public RecursiveFileObserver(String path, Handler handler) {
        this(path, FileObserver.ALL_EVENTS);
        this.handler = handler;
    }

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        rootPath = path;
        this.mask = mask;
    }

    @Override
    public void startWatching() {
        // Calling start again while watching does nothing. stopWatching nulls the list, so the
        // next start walks the tree again.
        if (observers == null) {
            observers = new ArrayList<DirectoryObserver>();
            // stack for recursively traversing directories
            Stack<String> stack = new Stack<String>();
            stack.push(rootPath);
            while (!stack.empty()) {
                String parent = stack.pop();
                // add observer for the parent directory
                observers.add(new DirectoryObserver(parent, mask));
                // find subdirectories and add them to stack
                File path = new File(parent);
                File[] files = path.listFiles();
                // listFiles returns null for unreadable paths, and those are skipped.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                            stack.push(files[i].getPath());
                        }
                    }
                }
            }
            // start watching all observers
            for (int i = 0; i < observers.size(); i++) {
                observers.get(i).startWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        if (observers != null) {
            // stop all observers
            for (int i = 0; i < observers.size(); i++) {
                observers.get(i).stopWatching();
            }
            // Nulling the list lets a later startWatching rebuild it.
            observers.clear();
            observers = null;
        }
    }

    /**
     * Runs on FileObserver's background thread, so the work is handed to the handler.
     */
    @Override
    public void onEvent(int event, String path) {

        // Creation and writes are forwarded, only while the main activity is not resumed, so a
        // file is scanned again after its last write. The path is the full path built by
        // DirectoryObserver.
        if ((event == FileObserver.CREATE || event == FileObserver.MODIFY) && !MainActivity.resumed && handler != null) {
            Log.e(TAG, "onEvent: dispatched");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("uri", path);
            message.setData(bundle);
            // The interned path is the message's token, so the events of one file reach the
            // handler once, 1000 ms after the last of them, and other files' messages stay.
            message.obj = path.intern();
            handler.removeCallbacksAndMessages(message.obj);
            handler.sendMessageDelayed(message, 1000);

        }
    }


    private class DirectoryObserver
            extends FileObserver {
        private String path;

        public DirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String file) {
            // Names arrive relative to the watched directory. "/sdcard/Download" and "a.apk"
            // become "/sdcard/Download/a.apk".
            String newPath = path + "/" + file;
            RecursiveFileObserver.this.onEvent(event, newPath);
        }
    }

}
