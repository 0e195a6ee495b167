/*
 * Plays a list of audio articles one at a time with a single MediaPlayer, showing cover art, a
 * progress bar, elapsed and total time, and three lines of lyrics around the current position.
 * onCreate loads the list through WorkThread's mHandler, finds the entry whose id matches the
 * intent's article_type_id and calls play back through mUIHandler. play resets the player,
 * prepares it asynchronously and disables the controls until onPrepared starts playback and
 * enables them again. onCompletion picks the next index by the play mode, onError skips ahead, and
 * a phone call pauses playback and locks the controls until the call state returns to idle. A
 * Runnable reposted every 100 ms keeps the play/pause icon, time labels, progress bar and lyrics
 * in step with the player.
 */
package edu.talvetra.YRYY;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    ImageView btnDownLoad;
    ImageView btnPrev;
    ImageView btnNext;
    ImageView btnPlayPause;
    ImageView btnPlayMode;
    ImageView imageView;
    TextView currentDuration;
    TextView duration;
    SeekBar progressBar;
    YiTextView lrcs;

    /**
     * Index into playModeImages and the case chosen in onCompletion: 0 advances and wraps, 1
     * repeats the same entry, 2 derives a new index arithmetically.
     */
    int playMode = 0;
    /**
     * Position in library of the entry being played; it is set to -1 while the list loads and
     * stays there when no id matches, in which case play is never called.
     */
    int playingIndex;
    int[] playModeImages = {
              R.drawable.ic_player_sequential
            , R.drawable.ic_player_oneloop
            , R.drawable.ic_player_random
    };

    /**
     * Entries in the order Article.retrieveAll returned them; filled once in onCreate and indexed
     * by playingIndex everywhere else.
     */
    ArrayList<Article> library = new ArrayList<Article>();

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("MediaPlayer", "OnError("+what+","+extra);
        // The failed player is released and dropped; play creates a fresh one when it finds the
        // field null.
        mediaPlayerState = EStopped;
        this.mediaPlayer.release();
        this.mediaPlayer = null;
        // this song would fail again: go on with the next one, and stop after the last
        if (playingIndex + 1 < library.size()) {
            play(++playingIndex);
        } else {
            progressBar.setEnabled(false);
        }
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not also
        // called for this failure.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        switch (playMode) {
            case 0: // Sequential
                // Example with 5 entries: index 4 becomes 5, which equals the size and wraps to 0.
                playingIndex++;
                if (playingIndex == library.size()){
                    playingIndex = 0;
                }
                play(playingIndex);
                break;
            case 1: // Repeat
                play(playingIndex);
                break;
            case 2: // Random
                // Example with index 3 and 10 entries: 3*5-111 gives -96, which is flipped to 96,
                // and 96 % 10 gives 6, so entry 6 plays next; the modulo keeps the result inside
                // the list.
                playingIndex = playingIndex*5 - 111;
                if (playingIndex < 0){
                    playingIndex *= -1;
                }
                playingIndex %= library.size();
                play(playingIndex);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayerState = EPrepared;
        // During a call the player is left prepared but not started; the phone listener starts it
        // when the call ends, because it treats EPrepared like EPlay.
        if (!onPhoneCall){
            mp.start();
            mediaPlayerState = EPlay;
            progressBar.setEnabled(true);
            btnPlayPause.setEnabled(true);
            btnNext.setEnabled(true);
            btnPrev.setEnabled(true);
        }
    }

    /**
     * Player states kept in mediaPlayerState, which gates pause and resume on the play button and
     * resuming after a call; the values only need to be distinct.
     */
    final static int EIdle      = -1;
    final static int EPreparing =  0;
    final static int EPrepared  =  1;
    final static int EPlay      =  2;
    final static int EPause     =  3;
    final static int EStopped   =  4;
    int mediaPlayerState = EIdle;

    MediaPlayer mediaPlayer;
    /**
     * Set while a call rings or is active; onPrepared checks it so that a track finishing
     * preparation during a call does not start.
     */
    boolean onPhoneCall = false;
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE:
                    progressBar.setEnabled(true);
                    btnPlayPause.setEnabled(true);
                    btnNext.setEnabled(true);
                    btnPrev.setEnabled(true);
                    switch (mediaPlayerState){
                        case EPrepared:
                        case EPlay:
                            mediaPlayer.start();
                            btnPlayPause.setImageResource(R.drawable.ic_player_pause);
                            mediaPlayerState = EPlay;
                            break;
                        default:
                            break;
                    }
                    onPhoneCall = false;
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    progressBar.setEnabled(false);
                    btnPlayPause.setEnabled(false);
                    btnNext.setEnabled(false);
                    btnPrev.setEnabled(false);
                    if (mediaPlayerState == EPlay) {
                        // The state stays EPlay after this pause, which is what lets the idle case
                        // resume playback once the call ends.
                        mediaPlayer.pause();
                    }
                    onPhoneCall = true;
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    Runnable timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music_player);

        // Polls the player through mUIHandler every 100 ms for the life of the activity; while no
        // player exists it only reposts itself, and onDestroy removes it.
        timerTask = new Runnable() {
            @Override
            public void run() {
                // The play icon is set first and replaced by the pause icon only while the player
                // reports playing, so a paused or preparing player shows play.
                btnPlayPause.setImageResource(R.drawable.ic_player_play);
                if (mediaPlayer == null){
                    WorkThread.sWorkThread.mUIHandler.postDelayed(this, 100);
                    return;
                }
                if (mediaPlayer.isPlaying()){
                    btnPlayPause.setImageResource(R.drawable.ic_player_pause);
                    int dur = mediaPlayer.getDuration();
                    int cur = mediaPlayer.getCurrentPosition();
                    progressBar.setMax(dur);
                    progressBar.setProgress(cur);
                    // Milliseconds shown as minutes and seconds, for example 125000 ms is 125 s,
                    // shown as 02:05.
                    currentDuration.setText(
                            String.format("%02d:%02d", cur / 1000 / 60, cur / 1000 % 60));
                    duration.setText(
                            String.format("%02d:%02d", dur / 1000 / 60, dur / 1000 % 60));

                    Article item = library.get(playingIndex);
                    // Lyrics arrive from the background step in play, so they can still be null
                    // for the first ticks of a track.
                    if (item.lrcContents != null){
                        List<LrcContent> lrcContents = item.lrcContents;
                        LrcContent key = new LrcContent();
                        key.setLrcTime(cur);
                        // The lyric list must be sorted by time for the binary search to work; the
                        // key carries only the current position.
                        int idx = Collections.binarySearch(
                                  lrcContents
                                , key
                                , new Comparator<LrcContent>() {
                                    @Override
                                    public int compare(LrcContent lrcContent, LrcContent t1) {
                                        return lrcContent.getLrcTime()-t1.getLrcTime();
                                    }
                                }
                        );
                        if (idx < 0){
                            // A miss returns minus the insertion point minus one, turned here into
                            // the index of the first line starting after the position. With lines
                            // at 0, 5000 and 10000 ms and position 7000, the search returns -3 and
                            // idx becomes 2, so the 5000 ms line is shown above the 10000 ms line;
                            // an exact hit at 5000 gives idx 1 and shows all three lines.
                            idx = 0-idx - 1;
                        }

                        if (!lrcContents.isEmpty()){
                            StringBuilder sb = new StringBuilder("");
                            if (idx > 0){
                                sb.append(lrcContents.get(idx-1).getLrcStr());
                            }
                            // idx equals the size when the position is past the last line's start;
                            // then only that last line is shown.
                            if (idx < lrcContents.size()){
                                sb.append("\n" + lrcContents.get(idx).getLrcStr());
                            }
                            if (idx+1 < lrcContents.size()){
                                sb.append("\n" + lrcContents.get(idx+1).getLrcStr());
                            }
                            lrcs.setText(sb.toString());
                        }

                    }
                }
                WorkThread.sWorkThread.mUIHandler.postDelayed(this, 100);
            }
        };

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        final String id = intent.getStringExtra("article_type_id");

        imageView = (ImageView)findViewById(R.id.image);
        duration = (TextView)findViewById(R.id.duration);
        currentDuration = (TextView)findViewById(R.id.currentDuration);

        progressBar = (SeekBar)findViewById(R.id.progressbar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only when the drag itself paused the player, so playback is resumed after the
            // seek; a player that was already paused stays paused.
            boolean isPaused;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    // Only moves made by the user seek; updates made by the polling Runnable
                    // arrive with fromUser false and are ignored here.
                    mediaPlayer.seekTo(progress);
                    seekBar.setProgress(progress);
                    if (isPaused){
                        mediaPlayer.start();
                        btnPlayPause.setImageResource(R.drawable.ic_player_pause);
                    }else{
                        btnPlayPause.setImageResource(R.drawable.ic_player_play);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    isPaused = true;
                }else{
                    isPaused = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnPlayPause = (ImageView)findViewById(R.id.playpause);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only in EPlay and EPause; while preparing, after an error or when stopped
                // the click does nothing.
                if (mediaPlayerState == EPlay) {
                    mediaPlayer.pause();
                    mediaPlayerState = EPause;
                    btnPlayPause.setImageResource(R.drawable.ic_player_play);
                }else if (mediaPlayerState == EPause){
                    mediaPlayer.start();
                    mediaPlayerState = EPlay;
                    btnPlayPause.setImageResource(R.drawable.ic_player_pause);
                }
            }
        });

        btnPrev = (ImageView)findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // play makes this button unclickable on the first entry.
                play(--playingIndex);
            }
        });
        btnNext = (ImageView)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(++playingIndex);
            }
        });
        btnPlayMode = (ImageView)findViewById(R.id.playmode);
        btnPlayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 0, 1, 2, 0 and shows the matching icon.
                playMode = ++playMode % 3;
                btnPlayMode.setImageResource(playModeImages[playMode]);
            }
        });

        // The controls stay disabled until the first track is prepared.
        progressBar.setEnabled(false);
        btnPlayPause.setEnabled(false);
        btnNext.setEnabled(false);
        btnPrev.setEnabled(false);

        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        btnDownLoad = (ImageView)findViewById(R.id.btnDownload);
        btnDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (library.isEmpty()){
                    return;
                }
                final Article playing = library.get(playingIndex);
                // The button stays disabled after starting the download; play enables it again
                // only for entries without a local copy.
                btnDownLoad.setEnabled(false);
                WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
                    @Override
                    public void run() {
                        Utils.downloadAudio(MusicPlayerActivity.this, playing.url);
                    }
                }).sendToTarget();
            }
        });
        btnDownLoad.setEnabled(false);

        lrcs = (YiTextView)findViewById(R.id.lycs);

        WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
            @Override
            public void run() {
                // Reset before the search so that no match leaves -1 and nothing plays; if several
                // entries match, the last one wins.
                playingIndex = -1;
                List<Article> result = Article.retrieveAll("4");
                int idx = -1;
                for (Article i : result){
                    library.add(i);
                    idx++;
                    if (i.id.compareTo(id) == 0){
                        playingIndex = idx;
                    }
                }
                if (playingIndex != -1){
                    WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable() {
                        @Override
                        public void run() {
                            play(playingIndex);
                        }
                    }).sendToTarget();
                }
            }
        }).sendToTarget();
        // Starts the polling loop; each run reposts itself.
        timerTask.run();
    }


    void play(int idx){
        final Article toPlay = library.get(idx);
        // Previous is made unclickable on the first entry and next on the last one.
        btnPrev.setClickable(idx != 0);
        btnNext.setClickable(idx+1 < library.size());

        try {
            // One player is reused across tracks; reset returns it to the idle state so a new data
            // source can be set, and the listeners are attached again each time.
            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            String localPath = Utils.audioLocalPath(this, toPlay.url);
            // An empty local path means there is no downloaded copy, so the URL is streamed and
            // downloading is allowed; otherwise the local file plays and the download button stays
            // off.
            if (localPath.compareTo("") == 0){
                btnDownLoad.setEnabled(true);
                mediaPlayer.setDataSource(this, Uri.parse(toPlay.url));
            }else{
                btnDownLoad.setEnabled(false);
                mediaPlayer.setDataSource(localPath);
            }
            mediaPlayer.prepareAsync();
            mediaPlayerState = EPreparing;
        }catch (Exception e){
            e.printStackTrace();
        }

        WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Utils.downloadBitmap(MusicPlayerActivity.this, toPlay.pic);
                // Lyrics are fetched once per entry and kept on the Article, so replaying an entry
                // reuses them, while the cover is downloaded on every play.
                if (toPlay.lrcContents == null){
                    toPlay.lrcContents = Utils.downloadLRC(toPlay.lrc);
                }
                WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                }).sendToTarget();
            }
        }).sendToTarget();
        ((YiTextView)findViewById(R.id.title)).setText(toPlay.title);
        ((YiTextView)findViewById(R.id.author)).setText(toPlay.author);
        lrcs.setText("");

        // The controls are disabled until onPrepared enables them for the new track.
        btnPlayPause.setClickable(true);
        btnPlayPause.setImageResource(R.drawable.ic_player_pause);
        progressBar.setEnabled(false);
        btnPlayPause.setEnabled(false);
        btnNext.setEnabled(false);
        btnPrev.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the polling Runnable from reposting itself after the
        // activity is gone.
        WorkThread.sWorkThread.mUIHandler.removeCallbacks(timerTask);
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            // LISTEN_NONE unregisters the call listener that onCreate registered.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }
}
