/*
 * Full-screen player for one video whose address arrives in the "url" extra. onCreate builds an
 * ExoPlayer only when that extra is present, shows a long toast on playback errors and starts
 * playing; without it the screen has an empty player and a working back button. onStart and onStop
 * resume and pause the view and player and remember whether playback should run. onDestroy
 * releases the player. The screen stays on only while the activity is in the foreground.
 */
package com.ns.dcjh.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ns.dcjh.R;

public class VideoPalyActivity extends AppCompatActivity {
    private PlayerView mPlayerView;
    private ImageView mBackView;
    /**
     * Null when no url was given; every later use checks for this.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * True so the first onStart plays; after that it holds the state saved in onStop.
     */
    private boolean mPlayWhenReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        mPlayerView = findViewById(R.id.player_view);
        mBackView = findViewById(R.id.player_back);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null && bundle.getString("url")!=null){
            String url = bundle.getString("url");
            mPlayer = new SimpleExoPlayer.Builder(this).build();
            mPlayerView.setPlayer(mPlayer);
            MediaItem mediaItem = MediaItem.fromUri(url);
            mPlayer.setMediaItem(mediaItem);
            // prepare starts loading the media; with playWhenReady true, playback begins once
            // enough has buffered.
            mPlayer.prepare();
            mPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    // Shows the toast on the main thread.
                    VideoPalyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoPalyActivity.this,
                                    "视频编码或格式有问题，请检查视频编码或格式，或请下载用系统相机查看", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            });
            mPlayer.setPlayWhenReady(true);
        }

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPalyActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view and the player are resumed and paused in onStart/onStop, so playback continues
        // while the activity is visible but not focused, and goes on as it was when it comes back.
        mPlayerView.onResume();
        if (mPlayer != null) {
            // Restores what onStop saved, so a video the user paused stays paused after the screen
            // comes back.
            mPlayer.setPlayWhenReady(mPlayWhenReady);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onPause();
        if (mPlayer != null) {
            // Read before pause(), because pause clears playWhenReady and the user's choice would
            // be lost.
            mPlayWhenReady = mPlayer.getPlayWhenReady();
            mPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // Frees the player's resources; it cannot be used after this.
            mPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
