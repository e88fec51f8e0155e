/*
 * Stand-in for the file transfer SDK's ReceiveTask (see Task): takes the files offered under a key
 * into a folder. A name already there gets " (n)" before its last extension, as "x.mp4 (1).greeting".
 */
package com.estmob.android.sendanywhere.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

public class ReceiveTask extends Task {

    private final String key;
    private final File destDir;

    public ReceiveTask(Context context, String key, File destDir) {
        super(context);
        this.key = key;
        this.destDir = destDir;
    }

    @Override
    void transfer() {
        File relay = relay(key);
        File list = new File(relay, "files");
        File claimed = new File(relay, "claimed");
        try {
            if (key.isEmpty() || !list.exists() || !claimed.createNewFile()) {
                notifyListener(ERROR, ERROR_NO_REQUEST_OR_KEY, null);
                return;
            }
        } catch (Exception e) {
            notifyListener(ERROR, ERROR_NO_REQUEST_OR_KEY, null);
            return;
        }
        int result = FINISHED_SUCCESS;
        try {
            if (!destDir.isDirectory() && !destDir.mkdirs()) {
                result = FINISHED_ERROR;
                notifyListener(ERROR, ERROR_FILE_NO_DOWNLOAD_PATH, null);
                return;
            }
            List<String> sources = Files.readAllLines(list.toPath());
            FileState[] states = new FileState[sources.size()];
            for (int i = 0; i < states.length; i++) {
                File source = new File(sources.get(i));
                states[i] = new FileState(freeName(source.getName()), source.getName(), source.length());
            }
            notifyListener(PREPARING, PREPARING_UPDATED_FILE_LIST, states);

            for (int i = 0; i < states.length && !cancelled; i++) {
                File target = new File(states[i].getFile().getPath());
                InputStream in = new FileInputStream(sources.get(i));
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[64 * 1024];
                for (int len; !cancelled && (len = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, len);
                    states[i].transferSize += len;
                }
                in.close();
                out.close();
                if (cancelled) {
                    target.delete();
                    break;
                }
                notifyListener(TRANSFERRING, TRANSFERRING_PROGRESS, states[i]);
                FileWriter taken = new FileWriter(new File(relay, "taken"), true);
                taken.write(sources.get(i) + "\n");
                taken.close();
            }
            if (cancelled)
                result = FINISHED_CANCEL;
        } catch (Exception e) {
            result = FINISHED_ERROR;
        } finally {
            try {
                FileWriter done = new FileWriter(new File(relay, "done"));
                done.write(String.valueOf(result));
                done.close();
            } catch (Exception ignored) {
            }
        }
        notifyListener(FINISHED, result, null);
    }

    /** A name in destDir that is not taken yet. */
    private File freeName(String name) {
        File file = new File(destDir, name);
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        for (int n = 1; file.exists(); n++)
            file = new File(destDir, base + " (" + n + ")" + ext);
        return file;
    }
}
