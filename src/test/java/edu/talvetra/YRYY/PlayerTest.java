/*
 * Tests MusicPlayerActivity and DialogueActivity against Robolectric's ShadowMediaPlayer, whose
 * media info from HostSetup makes every source last SONG_MS, so moving the main looper's clock
 * with play() ends songs at chosen moments. The tests reach the player as a user does (start,
 * featured tab, tap a row) and then check its data source, playing state and indexes after clicks,
 * elapsed time, scheduled errors, downloads and TelephonyManager call states. failAsTheyPlay
 * replaces the media-info provider within one test, and setUpHost puts the plain one back before
 * each test.
 */
package edu.talvetra.YRYY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The music player and the dialogue lines: playback, lyrics, play modes, download and phone calls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends HostSetup {

    /**
     * position is the featured row tapped, which is also the index the player starts at; next()
     * builds the player from the Intent that tap started.
     */
    static MusicPlayerActivity openPlayer(int position) throws Exception {
        DefaultActivity activity = start();
        activity.featuredButton.performClick();
        settle();
        clickRow(activity, R.id.featuredMusic, position);
        return next(activity);
    }

    static void play(long ms) throws InterruptedException {
        // idleFor moves the main looper's clock and runs what falls due, such as
        // ShadowMediaPlayer's completion and error events; settle() then lets worker work those
        // events start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Gives the player media info for every source, the given ones failing as soon as they play. */
    static void failAsTheyPlay(DataSource... sources) {
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(SONG_MS, 0);
        // The error is due 1 ms into playback, so the first play() after such a source starts
        // raises it; every other source gets the normal info.
        failing.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // contains compares with DataSource.equals, so a source must be built the same way as the
        // player's for it to match.
        ShadowMediaPlayer.setMediaInfoProvider(source -> Arrays.asList(sources).contains(source)
                ? failing : new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
    }

    static DataSource source(MusicPlayerActivity player) {
        return shadowOf(player.mediaPlayer).getDataSource();
    }

    @Test
    public void playsChosenSongWithLyricsPauseNextAndPrevious() throws Exception {
        MusicPlayerActivity player = openPlayer(0);
        // Row 0 plays song11; the other tests rely on rows 0 to 3 playing song11 to song14.
        assertEquals(DataSource.toDataSource(LA + "/audio/song11.wav"), source(player));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("阿惹妞", player.<YiTextView>findViewById(R.id.title).getText().toString());
        assertEquals("吉克曲布", player.<YiTextView>findViewById(R.id.author).getText().toString());

        play(2500);
        // At 2500 ms the lyric timed at 2000 ms is current (UtilsTest's times are 500, 2000, 4000
        // and on), and the view shows it followed by the line at 4000 ms, each ended with a
        // newline.
        assertEquals("ꀉꃀꑌ\n月亮升起来\n", player.lrcs.getText().toString());
        // 2500 ms shows as 00:02, so the seconds are truncated, not rounded; the 10000 ms duration
        // shows as 00:10.
        assertEquals("00:02", player.currentDuration.getText().toString());
        assertEquals("00:10", player.duration.getText().toString());
        // The bar may differ from the clock by up to 100 ms.
        assertEquals(2500, player.progressBar.getProgress(), 100);

        // Play and pause act at once, with no settle, and the same button toggles both ways.
        player.btnPlayPause.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.btnPlayPause.performClick();
        assertTrue(player.mediaPlayer.isPlaying());

        player.btnNext.performClick();
        // settle() so the next song has been loaded and started before its source is read.
        settle();
        assertEquals("快乐的彝家", player.<YiTextView>findViewById(R.id.title).getText().toString());
        assertEquals(DataSource.toDataSource(LA + "/audio/song12.wav"), source(player));
        assertTrue(player.mediaPlayer.isPlaying());
        player.btnPrev.performClick();
        settle();
        assertEquals(0, player.playingIndex);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void playModeChoosesTheSongAfterOneEnds() throws Exception {
        MusicPlayerActivity player = openPlayer(1);
        // SONG_MS + 50 lets the opening song end; after that each SONG_MS ends exactly one more
        // song, since the next one starts at that completion.
        play(SONG_MS + 50);
        assertEquals(2, player.playingIndex); // sequential
        play(SONG_MS);
        assertEquals(3, player.playingIndex);
        play(SONG_MS);
        assertEquals(0, player.playingIndex); // back to the first after the last
        assertTrue(player.mediaPlayer.isPlaying());

        player.btnPlayMode.performClick(); // repeat one
        play(SONG_MS);
        assertEquals(0, player.playingIndex);
        assertEquals(DataSource.toDataSource(LA + "/audio/song11.wav"), source(player));

        player.btnPlayMode.performClick(); // random
        play(SONG_MS);
        // With four songs 111 % 4 = 3, so random mode must land on index 3 here.
        assertEquals(111 % 4, player.playingIndex);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void songThatFailsIsNotTriedAgain() throws Exception {
        // song13 and song14 are rows 2 and 3, the last two songs.
        failAsTheyPlay(DataSource.toDataSource(LA + "/audio/song13.wav"), DataSource.toDataSource(LA + "/audio/song14.wav"));
        MusicPlayerActivity player = openPlayer(2);
        play(100);
        // A failed song moves on as a finished one does.
        assertEquals(3, player.playingIndex); // the next song follows
        play(100);
        assertEquals(3, player.playingIndex); // and after the last one the player stops
        // Unlike a normal end of the last song, which wraps to index 0 in the play-mode test, a
        // failure there leaves no player and a disabled progress bar.
        assertNull(player.mediaPlayer);
        assertFalse(player.progressBar.isEnabled());
    }

    @Test
    public void downloadedSongPlaysFromItsLocalFile() throws Exception {
        MusicPlayerActivity player = openPlayer(2);
        // The download button is enabled while the song has no local file.
        assertTrue(player.btnDownLoad.isEnabled());
        player.btnDownLoad.performClick();
        settle();
        String local = Utils.audioLocalPath(player, LA + "/audio/song13.wav");
        // audioLocalPath gives "" when there is no local path, as for the refused paths in
        // UtilsTest, so a non-empty value means the download gave one.
        assertNotEquals("", local);

        // Going back and then forward loads row 2 again, which now plays from the local file with
        // the download button disabled.
        player.btnPrev.performClick();
        player.btnNext.performClick();
        settle();
        assertEquals(DataSource.toDataSource(local), source(player));
        assertFalse(player.btnDownLoad.isEnabled());
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void callPausesThePlayerAndIdleResumes() throws Exception {
        MusicPlayerActivity player = openPlayer(0);
        // setCallState sets the shadow TelephonyManager's call state and settles, so the player
        // has reacted before the assertions.
        setCallState(player, TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.mediaPlayer.isPlaying());
        assertFalse(player.btnPlayPause.isEnabled());
        setCallState(player, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mediaPlayer.isPlaying());
        assertTrue(player.btnPlayPause.isEnabled());

        // a song made ready during a call waits for its end
        setCallState(player, TelephonyManager.CALL_STATE_OFFHOOK);
        // Skipping during an off-hook call leaves the new song prepared but not started; only the
        // return to idle starts it.
        player.btnNext.performClick();
        settle();
        assertEquals(MusicPlayerActivity.EPrepared, player.mediaPlayerState);
        assertFalse(player.mediaPlayer.isPlaying());
        setCallState(player, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void dialogueLinePlaysThenTheNextAndACallPausesIt() throws Exception {
        DefaultActivity activity = start();
        // Row 0 of the start list opens DialogueActivity directly.
        clickRow(activity, R.id.articles, 0);
        DialogueActivity dialogue = next(activity);
        assertEquals(2, dialogue.dialogues.getCount());
        clickRow(dialogue, R.id.dialogues, 0);
        assertEquals(MediaPlayerState.PLAYING, dialogue.mediaPlayerState);
        // Dialogue lines play from a local copy of their audio, so the data source is the local
        // path, not the server URL.
        String line1 = Utils.audioLocalPath(dialogue, BE + "/audio/line1.wav");
        assertNotEquals("", line1);
        assertEquals(DataSource.toDataSource(line1), shadowOf(dialogue.mediaPlayer).getDataSource());

        setCallState(dialogue, TelephonyManager.CALL_STATE_RINGING);
        assertFalse(dialogue.mediaPlayer.isPlaying());
        // During a call the dialogue list is disabled as well as the audio paused.
        assertFalse(dialogue.dialogues.isEnabled());
        setCallState(dialogue, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(dialogue.mediaPlayer.isPlaying());

        play(SONG_MS);
        assertEquals(1, dialogue.playingIndex);
        assertEquals(DataSource.toDataSource(Utils.audioLocalPath(dialogue, BE + "/audio/line2.wav")),
                shadowOf(dialogue.mediaPlayer).getDataSource());
        assertTrue(dialogue.mediaPlayer.isPlaying());
        play(SONG_MS); // the last line ends: nothing follows
        // playingIndex moves past the last line to 2, equal to the row count, and no audio plays.
        assertEquals(2, dialogue.playingIndex);
        assertFalse(dialogue.mediaPlayer.isPlaying());
    }

    @Test
    public void dialogueAudioThatFailsOrComesLate() throws Exception {
        DefaultActivity activity = start();
        clickRow(activity, R.id.articles, 0);
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<DialogueActivity> controller = Robolectric.buildActivity(DialogueActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        DialogueActivity dialogue = controller.get();
        settle();
        DataSource line1 = DataSource.toDataSource(new File(Utils.getAudioDir(dialogue), "/audio/line1.wav").getPath());

        // a line that fails as it plays is not tried again: the next one follows
        failAsTheyPlay(line1);
        clickRow(dialogue, R.id.dialogues, 0);
        play(100);
        assertEquals(1, dialogue.playingIndex);
        assertTrue(dialogue.mediaPlayer.isPlaying());

        // as a phone's player, this one throws when it is used in the wrong state
        shadowOf(dialogue.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // of two lines tapped before the first one's audio has come, the last one plays
        shadowOf(dialogue.dialogues).performItemClick(0);
        shadowOf(dialogue.dialogues).performItemClick(1);
        settle();
        assertEquals(DataSource.toDataSource(Utils.audioLocalPath(dialogue, BE + "/audio/line2.wav")),
                shadowOf(dialogue.mediaPlayer).getDataSource());
        assertTrue(dialogue.mediaPlayer.isPlaying());

        // a line whose file can't be opened plays nothing, and the screen goes on
        ShadowMediaPlayer.addException(line1, new IOException("unreadable"));
        clickRow(dialogue, R.id.dialogues, 0);
        assertFalse(dialogue.mediaPlayer.isPlaying());

        // the screen closes while a line's audio is on its way
        shadowOf(dialogue.dialogues).performItemClick(1);
        controller.destroy();
        settle();
    }
}
