/*
 * Robolectric tests of the tutorials screen against the app's local server. The first follows one
 * tutorial from the list through the download dialog to a finished file under Tutorial/English,
 * then checks the PlayerActivity intent that opens it through the FileProvider, the player's
 * result, the share intent and the switch to the Hindi list. The second breaks the Hindi list file
 * after the screen is up and expects an alert instead of a list.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valviria.brandmobilexpress.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Tutorials: the list, the download of a video from the server and its playing. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the server and forgets the FileProvider roots, so content URIs are
        // built against this test's storage.
        AppStart.startServer();
        AppStart.forgetFileProviderRoots();
        // A fixed MId is set directly instead of calling CommonUtils.createMId.
        CommonUtils.MId = "device";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aTutorialIsDownloadedAndPlayed() throws Exception {
        TutorialsActivity tutorials = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        GridView list = tutorials.findViewById(R.id.gridViewSelectTutorialsUrlList);
        // The English list holds exactly one tutorial.
        assertEquals(1, list.getAdapter().getCount());

        // A click on position 0, with no view, opens the download dialog.
        list.performItemClick(null, 0, 0);
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.buttonDialogVideoDownload).performClick();

        // runUntil keeps the app running until the download ends and the player is started.
        assertTrue(AppStart.runUntil(() -> AppStart.nextStarted(tutorials) != null));
        Intent play = shadowOf(tutorials).getNextStartedActivity();
        File video = new File(CommonUtils.SDCardBasePath + "/Tutorial/English/How-to-start.mp4");
        assertTrue(video.isFile());
        // No .tmp sibling of the video may remain once the player starts.
        assertFalse(new File(video.getPath() + ".tmp").exists());
        // The size must match the file under stubs/stubserver/content, resolved against the
        // working directory.
        assertEquals(new File("stubs/stubserver/content/Tutorials/How-to-start.mp4").length(), video.length());
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("content://com.valviria.brandmobilexpress.provider/external_files"
                + video.getPath().substring(Environment.getExternalStorageDirectory().getPath().length()), play.getDataString());

        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        VideoView videoView = player.get().findViewById(R.id.videoViewPlayer);
        assertEquals(play.getDataString(), shadowOf(videoView).getVideoURIString());
        // Back ends the player with RESULT_OK; the lookup's default of true makes a missing
        // AutoCloseApp extra fail the check.
        player.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player.get()).getResultCode());
        assertFalse(shadowOf(player.get()).getResultIntent().getBooleanExtra("AutoCloseApp", true));

        // Share sends a whole link; the Hindi list holds its own tutorial.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewTutorialShareImage).performClick();
        Intent share = shadowOf(tutorials).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("link: https://www.youtube.com/watch?v=Bx7hQ2tLw9c"));
        // Bar slot 5 switches the list to Hindi, after which row 0 shows the Hindi title.
        AppStart.clickBarButton(tutorials, 5);
        assertEquals("Shuruaat kaise karen", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewTutorialTitle)).getText().toString());
    }

    @Test
    public void aBrokenHindiListIsReportedNotFilledWithTheEnglishOne() throws Exception {
        TutorialsActivity tutorials = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        // Once the screen is up, the Hindi list file is cut after its opening bracket, so the
        // switch reads invalid JSON.
        java.nio.file.Files.write(new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlHi.json").toPath(), "{\"Tutorial\":[".getBytes());

        // The switch must show an alert rather than fall back to the English list.
        AppStart.clickBarButton(tutorials, 5);
        assertEquals("Unable to load Tutorials files, Please reinstall application.",
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
