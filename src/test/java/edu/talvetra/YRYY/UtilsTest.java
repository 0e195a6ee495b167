package edu.talvetra.YRYY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the lists, the player and the downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends HostSetup {

    @Test
    public void lyricsTimedSortedAndNonTimeTagsSkipped() {
        // [ti:..] is skipped, one line has two times, one time has no text, and the file is not in time order
        List<LrcContent> lrc = Utils.downloadLRC(LA + "/lrc/song11.lrc");
        List<Integer> times = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (LrcContent line : lrc) {
            times.add(line.getLrcTime());
            texts.add(line.getLrcStr());
        }
        // Times come out in ascending order. The line with two times gives two entries, at 4000
        // and at 8000 ms.
        assertEquals(Arrays.asList(500, 2000, 4000, 6000, 8000), times);
        assertEquals(Arrays.asList("阿惹妞", "ꀉꃀꑌ", "月亮升起来", "", "月亮升起来"), texts);
    }

    @Test
    public void pathsLeavingTheirFolderAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // "" is the answer for a path that would leave its folder.
        assertEquals("", Utils.downloadAudio(context, LA + "/audio/../../../outside.wav"));
        assertEquals("", Utils.audioLocalPath(context, LA + "/../outside.wav"));
    }

    @Test
    public void failedRequestsLeaveEmptyLists() {
        // A 404 and a body that is not JSON both give an empty array instead of throwing.
        assertEquals(0, Utils.getRows(LA + "/app/missing.json").length());
        assertEquals(0, Utils.getRows(LA + "/lrc/song11.lrc").length());
        assertTrue(Utils.downloadLRC(LA + "/lrc/missing.lrc").isEmpty());
    }
}
