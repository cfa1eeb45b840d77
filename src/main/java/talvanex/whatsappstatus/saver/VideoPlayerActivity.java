/*
 * Plays the file named by the videoPath extra in a VideoView with standard media controls,
 * starting at once. The Save button stays only when index is -9, and a tap on it copies the path
 * through AppUtils.saveStory.
 */
package talvanex.whatsappstatus.saver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.utils.common.AppUtils;

/**
 * Plays "videoPath"; an "index" of -9 marks a status, which Save copies into the saved videos.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_player);
        final String videoPath = getIntent().getStringExtra("videoPath");
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);
        videoView.start();
        View save = findViewById(R.id.btnSave);
        // A missing index reads as 0, so Save is hidden unless the caller asked for it with -9.
        if (getIntent().getIntExtra("index", 0) != -9) {
            save.setVisibility(View.GONE);
        }
        // The listener is attached even when Save is hidden; a view that is gone receives no taps.
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.saveStory(VideoPlayerActivity.this, videoPath);
            }
        });
    }
}
