/*
 * Builds MP4 segments that each hold one AAC track made from generated ADTS frames, merges them
 * with VideoMergerNext and checks the merged track. merge blocks on a coroutine until
 * mergeVideosWithProgress returns. The listener appends the output File or the Exception to the
 * shared results list, so a test reads results only after merge has returned. Segment files are
 * written to the application's cache directory.
 */
package com.ns.dcjh.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ns.dcjh.utils.VideoMergerNext;

@RunWith(RobolectricTestRunner.class)
public class VideoMergerNextTest {
    /**
     * The Robolectric application's cache directory; the .aac sources and .mp4 segments are
     * written here under the names given to segment.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * Each listener callback appends one entry in call order: a File on completion, an Exception
     * on error. Tests check its size and type to tell which callback ran.
     */
    private final List<Object> results = new ArrayList<>();

    /** An MP4 segment with an AAC track of `frames` ADTS frames (44.1 kHz, 1024 samples each). */
    private Uri segment(String name, int frames, int payload) throws Exception {
        File aac = new File(dir, name + ".aac");
        try (FileOutputStream out = new FileOutputStream(aac)) {
            // The ADTS frame length counts the 7-byte header plus the payload, so payload 4 gives
            // 11.
            int len = 7 + payload;
            for (int i = 0; i < frames; i++) {
                // The 13-bit length is spread over three bytes: its bits above 11 go into the low
                // bits of the fourth byte, bits 3 to 10 fill the fifth, and the low 3 bits sit at
                // the top of the sixth. For len 11 that gives 0, 1 and 0x7F.
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | len >> 11), (byte) (len >> 3),
                        (byte) ((len & 7) << 5 | 0x1F), (byte) 0xFC});
                // The payload is all zeros because only its length matters; the merged samples are
                // later checked against these sizes.
                out.write(new byte[payload]);
            }
        }
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(aac)));
        File mp4 = new File(dir, name + ".mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            // Muxes the single-track movie into a standalone MP4 written through the file channel.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return Uri.fromFile(mp4);
    }

    private void merge(Uri... uris) throws Exception {
        // The lambda hands the coroutine's continuation to the suspend merge call as its last
        // argument, and runBlocking waits for it, so results is filled once this returns.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                new VideoMergerNext(RuntimeEnvironment.getApplication()).mergeVideosWithProgress(Arrays.asList(uris),
                        new VideoMergerNext.Listener() {
                            public void onCompleted(File outputFile) { results.add(outputFile); }
                            public void onError(Exception exception) { results.add(exception); }
                        }, cont));
    }

    @Test
    public void joinsSegmentsInOrder() throws Exception {
        merge(segment("a", 10, 4), segment("b", 20, 9));
        Track track = MovieCreator.build(((File) results.get(0)).getPath()).getTracks().get(0);
        // 10 + 20 frames of 1024 samples each give 30720, in units of the track's 44100 timescale.
        assertEquals(30 * 1024, track.getDuration());
        assertEquals(44100, track.getTrackMetaData().getTimescale());
        // Index 9 is the last frame of the first segment and index 10 the first of the second. The
        // payload sizes 4 and 9 prove the segments were joined in the order given.
        assertEquals(4, track.getSamples().get(9).getSize());
        assertEquals(9, track.getSamples().get(10).getSize());
    }

    @Test
    public void missingSegmentIsAnError() throws Exception {
        // The second URI points to a file that is never created.
        merge(segment("a", 2, 4), Uri.fromFile(new File(dir, "none.mp4")));
        // Exactly one entry means onError ran and onCompleted did not run as well.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof Exception);
    }
}
