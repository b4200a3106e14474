/*
 * Opens the media player screen with a generated local WAV file and checks the ExoPlayer behind
 * its PlayerView. The player must load the intent's URI, play it on repeat, and return to idle
 * once the screen is closed and stopped. localMediaFile writes the file into the cache directory.
 * open passes its URI under the videoUri extra, and player reads the player back from the view.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.shared.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MiscPlayerActivityTest {

    /** A local media file: one second of 8 kHz mono 16-bit PCM silence in a WAV container. */
    private static Uri localMediaFile() throws IOException {
        // 8000 samples a second, one channel, 2 bytes a sample: 8000 × 1 × 2 = 16000 bytes, one
        // second of audio.
        int dataSize = 16000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte WAV header. The RIFF size is 36 + 16000 = 16036 (file length minus 8).
        // The fmt chunk is 16 bytes, format 1 is PCM, and there is 1 channel at 8000 Hz. The byte
        // rate is 8000 × 2 = 16000, the block align 2 and the sample size 16 bits. The data chunk
        // size comes last.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        File file = new File(ConsensusApplication.getInstance().getCacheDir(), "exercise.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            // Zero bytes are silence for signed 16-bit PCM.
            out.write(new byte[dataSize]);
        }
        return Uri.fromFile(file);
    }

    private static ActivityController<PlayerActivity> open(Uri uri) {
        Intent intent = new Intent(ConsensusApplication.getInstance(), PlayerActivity.class).putExtra("videoUri", uri);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static Player player(PlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.exoPlayerView)).getPlayer();
    }

    @Test
    public void playsTheLocalFileOfTheIntentOnRepeat() throws IOException {
        Uri uri = localMediaFile();
        Player player = player(open(uri).get());
        TestBackend.await(() -> {
            // The player's work is posted to the main looper. Advancing it in 10 ms steps lets
            // preparation progress; without this the state would never reach READY.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return player.getPlaybackState() == Player.STATE_READY;
        });
        assertEquals(uri, player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertNull(player.getPlayerError());
    }

    @Test
    public void closeButtonFinishesAndStopReleasesThePlayer() throws IOException {
        ActivityController<PlayerActivity> controller = open(localMediaFile());
        Player player = player(controller.get());
        // The player is already past idle before closing, so the later idle state shows the stop
        // released it.
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        controller.get().findViewById(R.id.closePlayer).performClick();
        assertTrue(controller.get().isFinishing());
        // Finishing alone runs no lifecycle callbacks under Robolectric. Pause and stop are driven
        // explicitly, and the looper is idled so the release posted by stop takes effect.
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
