/*
 * Stand-in for the file transfer SDK's Task (com.estmob.android.sendanywhere.sdk), which no registry
 * here serves and whose service cannot be reached. It keeps the members the app calls and hands
 * files over on this machine: a SendTask leaves its file list in a relay folder under a new key,
 * and a ReceiveTask given that key copies the files into its folder. Listeners hear the SDK's state
 * and detail codes on the main thread.
 */
package com.estmob.android.sendanywhere.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public abstract class Task {

    // States and details, as the app's listeners read them.
    static final int PREPARING = 10;
    static final int TRANSFERRING = 100;
    static final int FINISHED = 1;
    static final int ERROR = 2;
    static final int PREPARING_UPDATED_KEY = 2571;
    static final int PREPARING_UPDATED_FILE_LIST = 2574;
    static final int TRANSFERRING_PROGRESS = 25600;
    static final int FINISHED_SUCCESS = 257;
    static final int FINISHED_CANCEL = 258;
    static final int FINISHED_ERROR = 259;
    static final int ERROR_NO_REQUEST_OR_KEY = 532;
    static final int ERROR_FILE_NO_DOWNLOAD_PATH = 533;
    static final int ERROR_SERVER = 553;

    private static String apiKey = "";

    public interface OnTaskListener {
        void onNotify(int state, int detailedState, Object obj);
    }

    /** One file of a transfer: where it is on this side, its name and how much of it has moved. */
    public static class FileState {
        private final Uri file;
        private final String pathName;
        private final long totalSize;
        long transferSize;

        FileState(File file, String pathName, long totalSize) {
            this.file = Uri.fromFile(file);
            this.pathName = pathName;
            this.totalSize = totalSize;
        }

        public Uri getFile() {
            return file;
        }

        public String getPathName() {
            return pathName;
        }

        public long getTransferSize() {
            return transferSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    protected final Context context;
    private OnTaskListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean cancelled = false;

    Task(Context context) {
        this.context = context;
    }

    public static void init(String key) {
        apiKey = key;
    }

    public void setOnTaskListener(OnTaskListener listener) {
        this.listener = listener;
    }

    /** The transfer runs on its own thread. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        }, getClass().getSimpleName()).start();
    }

    public void cancel() {
        cancelled = true;
    }

    abstract void transfer();

    void notifyListener(final int state, final int detailedState, final Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onNotify(state, detailedState, obj);
            }
        });
    }

    /** The relay folder of a key, shared by the senders and receivers of this machine's app. */
    File relay(String key) {
        return new File(new File(context.getApplicationContext().getFilesDir(), "SendAnywhereRelay"), key);
    }
}
