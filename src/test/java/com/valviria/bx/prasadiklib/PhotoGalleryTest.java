/*
 * Robolectric tests for two photo screens: the photo picker that returns images or sends them
 * under a key, and the wallet of received greetings. setUp points the common paths at the emulated
 * external storage and registers a media store provider that lists two small image files. Tests
 * either return a pick or camera shot through the result intent, or pair a send dialog and a
 * receive dialog through a six-character code. Grids create child views only after layout, so rows
 * are reached through laidOut. Asynchronous work is awaited with AppStart.runUntil.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valviria.brandmobilexpress.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Send photos (PhotoGallerySendPhotos) and the wallet (PhotoGalleryReceivePhotos). */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    /** The device's images, as the media store lists them: _id and _data. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Static so that setUp can fill it before Robolectric creates the provider instance. It is
         * cleared in every setUp because it outlives each test.
         */
        static final ArrayList<File> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and order and lists every image, with ids counting
         * from 100. The second image therefore has id 101, as the first test expects.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < images.size(); i++)
                cursor.addRow(new Object[]{100 + i, images.get(i).getAbsolutePath()});
            return cursor;
        }
        /**
         * The remaining operations do nothing and report no rows changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private File wallet;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetFileProviderRoots();
        // These common fields are assigned directly instead of through setCommonVariables, which
        // fixes the base folder and the wallet folder for each test.
        CommonUtils.MId = "device";
        CommonUtils.SDCardBasePath = Environment.getExternalStorageDirectory() + "/BrandXpress/v40";
        wallet = new File(Environment.getExternalStorageDirectory(), "SendAnywhere");
        CommonUtils.mySendAnyWhereFolderPath = wallet.getAbsolutePath();
        FakeMediaProvider.images.clear();
        // Two files with different contents, written before the provider is registered.
        FakeMediaProvider.images.add(photo(new File(Environment.getExternalStorageDirectory(), "DCIM/one.jpg"), 1));
        FakeMediaProvider.images.add(photo(new File(Environment.getExternalStorageDirectory(), "DCIM/two.jpg"), 2));
        // Registered under the media store authority, so the screens' image queries reach this
        // provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Creates any missing folders and writes three bytes, the last being content, so files made
     * with different numbers differ.
     */
    private static File photo(File file, int content) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) content});
        out.close();
        return file;
    }

    /** The bar of the screen's own fragment container (the wallet holds a second one). */
    private static void clickBarButton(Activity activity, int slot) {
        ((LinearLayout) activity.findViewById(R.id.frameLayoutContainer).findViewById(R.id.linearLayoutFragmentParent)).getChildAt(slot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A GridView creates its child views only when laid out, so without this, getChildAt would
     * return nothing.
     */
    private static GridView laidOut(Activity activity, int gridId) {
        GridView grid = activity.findViewById(gridId);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /**
     * With showCheckBox false a single tap returns the photo. With it true, taps select photos for
     * sending instead.
     */
    private static Intent sendPhotosIntent(boolean showCheckBox) {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoGallerySendPhotos.class)
                .putExtra("showCheckBox", showCheckBox)
                .putExtra(ImageDataListInfo.EXTRA, new ImageDataListInfo());
    }

    /** The wallet as DesktopGreetingsActivity opens it (request 112). */
    private Intent walletIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryReceivePhotos.class)
                .putExtra("showCheckBox", true).putExtra("myNoSelection", true)
                .putExtra("anyOneSelection", true).putExtra("maxSelection", 0)
                .putExtra("mySendAnyWhereFolderPath", CommonUtils.mySendAnyWhereFolderPath)
                .putExtra("headerText", "e - Greetings").putExtra("type", "Greetings")
                .putExtra(ImageDataListInfo.EXTRA, new ImageDataListInfo());
    }

    @Test
    public void aPickedPhotoComesBackInTheImageList() throws Exception {
        final PhotoGallerySendPhotos gallery = Robolectric.buildActivity(PhotoGallerySendPhotos.class, sendPhotosIntent(false)).setup().get();
        final GridView grid = gallery.findViewById(R.id.gridViewPhotogallery);
        // The images load asynchronously, so the test waits until both are in the adapter.
        assertTrue(AppStart.runUntil(() -> grid.getAdapter().getCount() == 2));

        // Tapping the second photo with check boxes off finishes the picker straight away.
        laidOut(gallery, R.id.gridViewPhotogallery).getChildAt(1).performClick();

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        ImageDataListInfo info = (ImageDataListInfo) shadowOf(gallery).getResultIntent().getSerializableExtra(ImageDataListInfo.EXTRA);
        // Paths and ids each come back with a trailing "|". The id is the provider's 100 plus the
        // index, here 101.
        assertEquals(FakeMediaProvider.images.get(1).getAbsolutePath() + "|", info.getImageList());
        assertEquals("101|", info.getImageId());
    }

    @Test
    public void aCameraPhotoComesBackWithItsFilePath() throws Exception {
        PhotoGallerySendPhotos gallery = Robolectric.buildActivity(PhotoGallerySendPhotos.class, sendPhotosIntent(false)).setup().get();
        // Bar slot 3 starts the camera with an output URI.
        clickBarButton(gallery, 3);

        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path begins with the "/external_files" root, and the rest is the file's path
        // under external storage. The test writes a real JPEG there, as a camera would.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files".length()));
        FileOutputStream out = new FileOutputStream(shot);
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, so the screen must use the output path it chose itself.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);

        ImageDataListInfo info = (ImageDataListInfo) shadowOf(gallery).getResultIntent().getSerializableExtra(ImageDataListInfo.EXTRA);
        assertEquals(shot.getAbsolutePath() + "|", info.getImageList());
        // Camera shots are kept under MyGallery in the base folder.
        assertTrue(shot.getPath().startsWith(CommonUtils.SDCardBasePath + "/MyGallery/"));
    }

    @Test
    public void aCameraPhotoAfterTheScreenWasRecreatedLeavesItOpen() throws Exception {
        org.robolectric.android.controller.ActivityController<PhotoGallerySendPhotos> controller =
                Robolectric.buildActivity(PhotoGallerySendPhotos.class, sendPhotosIntent(true)).setup();
        clickBarButton(controller.get(), 3);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // Recreating the screen between starting the camera and receiving its result makes the new
        // instance handle the result.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // With check boxes on, a camera result after recreation leaves the screen open rather than
        // finishing it.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void photosSentUnderAKeyAreReceivedIntoTheWallet() throws Exception {
        final PhotoGallerySendPhotos gallery = Robolectric.buildActivity(PhotoGallerySendPhotos.class, sendPhotosIntent(true)).setup().get();
        final GridView grid = gallery.findViewById(R.id.gridViewPhotogallery);
        assertTrue(AppStart.runUntil(() -> grid.getAdapter().getCount() == 2));
        // Selects the first photo, then bar slot 5 opens the send dialog.
        laidOut(gallery, R.id.gridViewPhotogallery).getChildAt(0).performClick();
        clickBarButton(gallery, 5);

        final Dialog sendDialog = ShadowDialog.getLatestDialog();
        final TextView code = sendDialog.findViewById(R.id.textViewSendAnyWhereSendDialogCode);
        // The key appears asynchronously. The test waits until it is six characters long.
        assertTrue(AppStart.runUntil(() -> code.getText().length() == 6));

        PhotoGalleryReceivePhotos myWallet = Robolectric.buildActivity(PhotoGalleryReceivePhotos.class, walletIntent()).setup().get();
        final GridView walletGrid = myWallet.findViewById(R.id.gridViewPhotogalleryReceivePhotos);
        // The wallet folder has no files yet.
        assertEquals(0, walletGrid.getAdapter().getCount());
        // Bar slot 2 opens the receive dialog, where the sender's key is entered.
        clickBarButton(myWallet, 2);
        Dialog receiveDialog = ShadowDialog.getLatestDialog();
        ((EditText) receiveDialog.findViewById(R.id.editTextSendAnyWhereSendDialogCode)).setText(code.getText());
        receiveDialog.findViewById(R.id.buttonSendAnyWhereSendDialogDone).performClick();

        final TextView received = receiveDialog.findViewById(R.id.textViewSendAnyWhereSendDialogMessage);
        final TextView sent = sendDialog.findViewById(R.id.textViewSendAnyWhereSendDialogMessage);
        // Both dialogs must report success before the file and grid are checked.
        assertTrue(AppStart.runUntil(() -> received.getText().toString().equals("Files received successfully.")
                && sent.getText().toString().equals("Files sent successfully.")));
        // The received file keeps its name in the wallet folder, and the wallet grid refreshes to
        // show it.
        assertTrue(new File(wallet, "one.jpg").isFile());
        assertEquals(1, walletGrid.getAdapter().getCount());
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        PhotoGalleryReceivePhotos myWallet = Robolectric.buildActivity(PhotoGalleryReceivePhotos.class, walletIntent()).setup().get();
        clickBarButton(myWallet, 2);
        Dialog receiveDialog = ShadowDialog.getLatestDialog();
        ((EditText) receiveDialog.findViewById(R.id.editTextSendAnyWhereSendDialogCode)).setText("123456");
        receiveDialog.findViewById(R.id.buttonSendAnyWhereSendDialogDone).performClick();

        final TextView message = receiveDialog.findViewById(R.id.textViewSendAnyWhereSendDialogMessage);
        // An unknown key ends with the message asserted here.
        assertTrue(AppStart.runUntil(() -> message.getText().toString().equals("1203 - Invalid Key!")));
    }

    @Test
    public void theWalletDeletesAndSharesAGreeting() throws Exception {
        photo(new File(wallet, "first.jpg"), 1);
        photo(new File(wallet, "second.jpg"), 2);
        PhotoGalleryReceivePhotos myWallet = Robolectric.buildActivity(PhotoGalleryReceivePhotos.class, walletIntent()).setup().get();
        GridView grid = laidOut(myWallet, R.id.gridViewPhotogalleryReceivePhotos);
        assertEquals(2, grid.getAdapter().getCount());

        // Bar slot 1 enters delete mode, where tapping a greeting deletes its file.
        clickBarButton(myWallet, 1);
        // The grid's order is not assumed; the path of the tapped row is read from its path view.
        File doomed = new File(((TextView) grid.getChildAt(0).findViewById(R.id.textViewPhotoGalleryItemPath)).getText().toString());
        grid.getChildAt(0).performClick();
        assertFalse(doomed.exists());
        // Bar slot 5 leaves delete mode. The relaid grid shows the one greeting left.
        clickBarButton(myWallet, 5);
        grid = laidOut(myWallet, R.id.gridViewPhotogalleryReceivePhotos);
        assertEquals(1, grid.getAdapter().getCount());

        // Tap to select, then bar slot 4 shares.
        grid.getChildAt(0).performClick();
        clickBarButton(myWallet, 4);

        Intent share = shadowOf(myWallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // Shared through the application's content provider, not as a plain file path.
        assertTrue(stream.toString().startsWith("content://com.valviria.brandmobilexpress.provider/"));
        // Whichever of the two files was not deleted.
        File remaining = doomed.getName().equals("first.jpg") ? new File(wallet, "second.jpg") : new File(wallet, "first.jpg");
        // Sharing also leaves a copy in the WallateShare folder under the base folder.
        assertTrue(new File(CommonUtils.SDCardBasePath + "/WallateShare", remaining.getName()).isFile());
    }

    @Test
    public void aVideoGreetingIsListedOnceWhateverItsCompanionFiles() throws Exception {
        // A video greeting with its companion files, listed under the "Video Greetings" header.
        photo(new File(wallet, "party.dgjpg"), 1);
        photo(new File(wallet, "party.mp4.greeting"), 2);
        photo(new File(wallet, "party.mp4"), 3);
        PhotoGalleryReceivePhotos myWallet = Robolectric.buildActivity(PhotoGalleryReceivePhotos.class,
                walletIntent().putExtra("headerText", "Video Greetings")).setup().get();
        // The three files make one entry.
        assertEquals(1, ((GridView) myWallet.findViewById(R.id.gridViewPhotogalleryReceivePhotos)).getAdapter().getCount());
    }

    @Test
    public void afterThePreviewDeleteActsOnTheGridAgain() throws Exception {
        photo(new File(wallet, "first.jpg"), 1);
        photo(new File(wallet, "second.jpg"), 2);
        PhotoGalleryReceivePhotos myWallet = Robolectric.buildActivity(PhotoGalleryReceivePhotos.class, walletIntent()).setup().get();
        GridView grid = laidOut(myWallet, R.id.gridViewPhotogalleryReceivePhotos);
        // The second row's path is the greeting that must remain.
        String kept = ((TextView) grid.getChildAt(1).findViewById(R.id.textViewPhotoGalleryItemPath)).getText().toString();
        grid.getChildAt(0).performClick();
        laidOut(myWallet, R.id.gridViewPhotogalleryReceivePhotos); // the ticked grid is drawn, as on a phone
        // Bar slot 3 opens the preview pager on the ticked greeting.
        clickBarButton(myWallet, 3);
        assertEquals(android.view.View.VISIBLE, myWallet.findViewById(R.id.viewPagerPhotogalleryReceivePhotos).getVisibility());
        // Deleting the ticked greeting in the preview, then Back, shows the grid without it.
        clickBarButton(myWallet, 1);
        // In the preview, delete asks first; the positive button confirms.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back leaves the preview, and the grid must show only the remaining greeting.
        myWallet.onBackPressed();
        grid = laidOut(myWallet, R.id.gridViewPhotogalleryReceivePhotos);
        assertEquals(kept, ((TextView) grid.getChildAt(0).findViewById(R.id.textViewPhotoGalleryItemPath)).getText().toString());

        // Back on the grid, bar slot 1 enters delete mode again without a confirmation dialog, and
        // each row shows its delete icon.
        clickBarButton(myWallet, 1);
        assertFalse(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        grid = laidOut(myWallet, R.id.gridViewPhotogalleryReceivePhotos);
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imageViewPhotoGalleryItemDelete).getVisibility());
    }
}
