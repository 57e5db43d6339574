/*
 * Opens VideoPalyActivity through play_video_error and checks that its player pauses while another
 * screen covers it and plays again after back.
 */
package com.ns.dcjh.ui.activity;

import static org.junit.Assert.*;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ns.dcjh.R;
import com.ns.dcjh.runner.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** play_video_error: the player screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    @Test
    public void playbackStopsWhileHiddenAndGoesOnWhenBack() {
        AppDriver d = AppDriver.launchMain();
        d.post("{\"action\":\"play_video_error\",\"params\":{\"url\":\"https://v.example/a.mp4\"}}");
        VideoPalyActivity screen = d.find(VideoPalyActivity.class);
        // Takes the player from the screen's PlayerView so its play-when-ready flag can be
        // checked.
        Player player = ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        d.start(TestActivity.class.getName(), null); // another screen covers the player
        assertFalse(player.getPlayWhenReady());
        d.back();
        assertTrue(player.getPlayWhenReady());
    }
}
