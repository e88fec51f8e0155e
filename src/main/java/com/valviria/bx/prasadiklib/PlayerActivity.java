package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the local video its caller hands over as the intent's data (a content Uri of the
 * FileProvider), full screen with Android's VideoView. The callers also pass content_id,
 * content_vdotype and content_type, which a local file does not need. Back or the end of the video
 * returns RESULT_OK with AutoCloseApp false, so the caller stays open.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        VideoView aVideoView = (VideoView) findViewById(R.id.videoViewPlayer);
        aVideoView.setMediaController(new MediaController(this));
        aVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPlayer();
            }
        });
        aVideoView.setVideoURI(getIntent().getData());
        aVideoView.start();
    }

    @Override
    public void onBackPressed() {
        finishPlayer();
    }

    private void finishPlayer() {
        Intent aIntent = new Intent();
        aIntent.putExtra("AutoCloseApp", false);
        setResult(RESULT_OK, aIntent);
        finish();
    }
}
