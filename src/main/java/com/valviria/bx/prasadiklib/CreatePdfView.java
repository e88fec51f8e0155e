/*
 * Prints the page in a WebView into an A4 PDF file through Android's print framework, without the
 * system print dialog. The WebView's print adapter is driven by hand: onStart, then onLayout, and
 * once layout finishes the target file is opened and onWrite is called. Every ending step (layout
 * or write finished, failed or cancelled, or a thrown error) goes through one wrapper callback.
 * That wrapper moves the report to the main thread and uses a shared flag so the caller's callback
 * runs at most once. A write that leaves an empty file is reported as a failure.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import java.io.File;

/**
 * Prints the page shown in a WebView into a PDF file through Android's printing API (the WebView's
 * print adapter laid out and written straight into the file), and calls back once, on the main
 * thread, with the file's path or a failure.
 */
public class CreatePdfView {

    /**
     * Receives the result of createWebPrintJob on the main thread, with at most one of its two
     * methods called per job.
     */
    public interface Callback {
        void success(String thePdfFilePath);

        void failure();
    }

    /**
     * The file is theFileName inside theDirectory, and an existing file there is overwritten. The
     * method returns before the PDF exists, so the path is known only through theCallback.
     */
    public static void createWebPrintJob(final Activity theActivity, WebView theWebView, File theDirectory, String theFileName, final Callback theCallback) {
        final File pdfFile = new File(theDirectory, theFileName);
        // A one-element array so the anonymous classes below can change the flag; it is only read
        // and written inside the main-thread runnable, so the check-then-set needs no lock.
        final boolean[] isCalledBack = {false};
        // Reports once on the main thread, whichever step ends the job.
        final Callback onceCallback = new Callback() {
            @Override
            public void success(final String thePdfFilePath) {
                report(true);
            }

            @Override
            public void failure() {
                report(false);
            }

            private void report(final boolean isSuccess) {
                theActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCalledBack[0]) {
                            return;
                        }
                        isCalledBack[0] = true;
                        // A write reported as finished still counts as a failure when the file is
                        // missing or has zero bytes (File.length gives 0 for both).
                        if (isSuccess && pdfFile.length() > 0) {
                            theCallback.success(pdfFile.getAbsolutePath());
                        } else {
                            theCallback.failure();
                        }
                    }
                });
            }
        };

        try {
            // The result of mkdirs is not checked; a folder that cannot be made shows up later as
            // an exception from ParcelFileDescriptor.open, which is reported as a failure.
            theDirectory.mkdirs();
            // A4 paper, 600 by 600 dpi and no minimum margins; the "pdf" strings are only the
            // resolution's id and label.
            final PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();
            final PrintDocumentAdapter adapter = theWebView.createPrintDocumentAdapter(theFileName);
            // The adapter expects onStart before any layout call and onFinish after the job, which
            // close() sends.
            adapter.onStart();
            // A null old-attributes value marks this as the first layout; the trailing null is the
            // extras bundle.
            adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    try {
                        // MODE_TRUNCATE drops any bytes left from an earlier file of the same
                        // name, so the length check in report() sees only this write.
                        final ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pdfFile,
                                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // The descriptor is closed before reporting, so the file is
                                // complete when the caller reads it.
                                close(descriptor, adapter);
                                onceCallback.success(pdfFile.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor, adapter);
                                onceCallback.failure();
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(descriptor, adapter);
                                onceCallback.failure();
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                        onceCallback.failure();
                    }
                }

                @Override
                public void onLayoutFailed(CharSequence error) {
                    onceCallback.failure();
                }

                @Override
                public void onLayoutCancelled() {
                    onceCallback.failure();
                }
            }, null);
        } catch (Throwable e) {
            // No print adapter (no WebView renderer on this device): no PDF.
            e.printStackTrace();
            onceCallback.failure();
        }
    }

    /**
     * Errors while closing are only printed, so the caller is still told the result.
     */
    private static void close(ParcelFileDescriptor theDescriptor, PrintDocumentAdapter theAdapter) {
        try {
            theDescriptor.close();
            theAdapter.onFinish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
