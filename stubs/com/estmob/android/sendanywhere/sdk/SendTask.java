/*
 * Stand-in for the file transfer SDK's SendTask (see Task): offers the files under a new six-digit
 * key and reports each file as the receiver takes it.
 */
package com.estmob.android.sendanywhere.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

public class SendTask extends Task {

    /** How long a key waits for its receiver. */
    static long waitForReceiverMillis = 10 * 60 * 1000;

    private final File[] files;

    public SendTask(Context context, File[] files) {
        super(context);
        this.files = files;
    }

    @Override
    void transfer() {
        File relay;
        String key;
        Random random = new Random();
        do {
            key = String.format("%06d", random.nextInt(1000000));
            relay = relay(key);
        } while (relay.exists());
        try {
            relay.mkdirs();
            FileWriter writer = new FileWriter(new File(relay, "files"));
            for (File file : files) {
                if (!file.isFile())
                    throw new IOException("No file " + file);
                writer.write(file.getAbsolutePath() + "\n");
            }
            writer.close();
        } catch (IOException e) {
            deleteRelay(relay);
            notifyListener(FINISHED, FINISHED_ERROR, null);
            return;
        }
        notifyListener(PREPARING, PREPARING_UPDATED_KEY, key);

        File taken = new File(relay, "taken");
        File done = new File(relay, "done");
        long deadline = System.currentTimeMillis() + waitForReceiverMillis;
        int reported = 0;
        try {
            while (true) {
                if (cancelled) {
                    notifyListener(FINISHED, FINISHED_CANCEL, null);
                    break;
                }
                List<String> takenPaths = taken.exists() ? Files.readAllLines(taken.toPath()) : java.util.Collections.<String>emptyList();
                for (; reported < takenPaths.size(); reported++) {
                    File file = new File(takenPaths.get(reported));
                    FileState state = new FileState(file, file.getName(), file.length());
                    state.transferSize = file.length();
                    notifyListener(TRANSFERRING, TRANSFERRING_PROGRESS, state);
                }
                if (done.exists()) {
                    notifyListener(FINISHED, Integer.parseInt(new String(Files.readAllBytes(done.toPath())).trim()), null);
                    break;
                }
                if (reported == 0 && !taken.exists() && System.currentTimeMillis() > deadline) {
                    notifyListener(ERROR, ERROR_NO_REQUEST_OR_KEY, null);
                    break;
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            notifyListener(FINISHED, FINISHED_ERROR, null);
        }
        deleteRelay(relay);
    }

    private static void deleteRelay(File relay) {
        File[] children = relay.listFiles();
        if (children != null)
            for (File child : children)
                child.delete();
        relay.delete();
    }
}
