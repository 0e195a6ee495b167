/*
 * Lists the dialogue lines for the content id passed in the launching intent and plays their audio
 * one after another, holding playback during phone calls. onCreate loads DialogueDetail records as
 * a job on WorkThread's worker handler, and a job on its UI handler adds them to library, which
 * backs the adapter. A row tap sets playingIndex and calls play, which downloads the audio on the
 * worker thread and prepares the shared MediaPlayer on the UI thread. onPrepared starts the
 * player, and onCompletion and onError move playingIndex on and call play again. mediaPlayerState
 * and onPhoneCall are shared by these callbacks and the phone listener, and onDestroy releases the
 * player and stops listening.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DialogueActivity extends ActionBarActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	ListView dialogues;
	ArrayList<DialogueDetail> library = new ArrayList<DialogueDetail>();
	ArrayAdapter<DialogueDetail> viewAdapter;

	MediaPlayer mediaPlayer;
	/**
	 * Index in library of the line being played: the row click sets it, onCompletion and onError
	 * advance it, and play scrolls the list to it.
	 */
	int playingIndex;

	/**
	 * An idx at or past library.size() does nothing, and that is what ends the automatic run
	 * through the list. The player is built once and then reused. reset returns it to the idle
	 * state from whatever state it was in, so attaching the listeners and a later setDataSource
	 * are valid.
	 */
	void play(int idx) {
		if (idx < library.size()) {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			 // The audio value is read here on the UI thread, so the worker job never touches
			 // library.
			 final String audio = library.get(idx).audio;
			    // Two hops: the download blocks, so it runs as a job on the worker handler. The
			    // player is then driven from a second job on the UI handler, the thread that the
			    // player callbacks and the phone listener also use.
			    WorkThread.sWorkThread.mHandler
					.obtainMessage(
							-1,
							new Runnable() {
								public void run() {
									final String path = Utils.downloadAudio(
											DialogueActivity.this, audio);
									WorkThread.sWorkThread.mUIHandler
											.obtainMessage(-1, new Runnable() {
												public void run() {
													if (mediaPlayer == null) {
														return; // the screen has closed meanwhile
													}
													try {
														// a line chosen just before may hold the player: take it over
														mediaPlayer.reset();
														mediaPlayerState = MediaPlayerState.PREPARING;
														mediaPlayer.setDataSource(path);
														// prepareAsync returns at once; onPrepared fires
														// when the source is ready and decides whether to
														// start.
														mediaPlayer.prepareAsync();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											}).sendToTarget();
								}
							}).sendToTarget();
			dialogues.setSelection(playingIndex);
			// PREPARING is set before the download ends, so a call that arrives meanwhile neither
			// pauses nor restarts a player that has no source yet.
			mediaPlayerState = MediaPlayerState.PREPARING;
		}
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion,
	 * which would advance playingIndex a second time. The player is released and nulled so that
	 * play builds a fresh one. For example, with three lines, a failure on index 2 makes
	 * playingIndex 3, and play(3) does nothing.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e("MediaPlayer", "OnError(" + what + "," + extra);

		mediaPlayerState = MediaPlayerState.ERROR;
		this.mediaPlayer.release();
		this.mediaPlayer = null;

		// this dialogue would fail again: go on with the next one
		play(++playingIndex);

		return true;
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		// play the next dialogue until the end
		playingIndex++;

		// With five lines, finishing index 4 makes playingIndex 5, the check fails and playback
		// stops there.
		if (playingIndex < library.size()) {
			play(playingIndex);
		}
	}

	/**
	 * During a call the line stays PREPARED without starting; the listener's idle branch starts it
	 * when the call ends.
	 */
	public void onPrepared(MediaPlayer mp) {
		mediaPlayerState = MediaPlayerState.PREPARED;
		if (!onPhoneCall) {
			mediaPlayer.start();
			mediaPlayerState = MediaPlayerState.PLAYING;
		}
	}

	/**
	 * Holds one of the MediaPlayerState constants; the phone listener reads it to choose whether
	 * pause or start is legal on the player.
	 */
	int mediaPlayerState = MediaPlayerState.INIT;
	/**
	 * True from ringing or off-hook until idle; onPrepared checks it so that a line prepared
	 * during a call waits.
	 */
	boolean onPhoneCall = false;
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Disabling the list keeps taps from starting another line while the call lasts.
				dialogues.setEnabled(false);
				// pause the audio
				if (mediaPlayerState == MediaPlayerState.PLAYING) {
					// The state stays PLAYING after the pause, and that is how the idle branch
					// knows to resume.
					mediaPlayer.pause();
				}
				onPhoneCall = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				dialogues.setEnabled(true);
				// resume the audio
				switch (mediaPlayerState) {
				// PREPARED covers a line whose preparation finished during the call and that
				// onPrepared held back.
				case MediaPlayerState.PREPARED:
				case MediaPlayerState.PLAYING:
					mediaPlayer.start();
					mediaPlayerState = MediaPlayerState.PLAYING;
					break;
				default:
					break;
				}
				onPhoneCall = false;
				break;
			default:
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * The layout must be set before findViewById, and the adapter is bound to the same library
	 * list that the loader and play read.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialogue);

		final Intent intent = this.getIntent();

		setupActionBar(intent);

		dialogues = (ListView) findViewById(R.id.dialogues);

		// sniff the incoming phone call
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		dialogues.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		dialogues.setSelected(true);

		viewAdapter = new ArrayAdapter<DialogueDetail>(this,
				R.layout.dialogueview, library) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final Utils.ViewHolder holder = Utils.GetViewHolder(getContext(),
						convertView, parent, R.layout.dialogueview);

				final DialogueDetail item = this.getItem(position);


				final TextView soundmark = (TextView) holder
						.getView(R.id.soundmark);
				
				final TextView dialogues_y = (TextView) holder
						.getView(R.id.dialogues_y);
				final TextView dialogues_h = (TextView) holder
						.getView(R.id.dialogues_h);

				
				soundmark.setText(item.yinbiao);
				dialogues_y.setText(item.dialogue_n);
				dialogues_h.setText(item.dialogue_h);

				return holder.getConvertView();
			}
		};

		dialogues.setAdapter(viewAdapter);
		dialogues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// playingIndex is set before play, so play's scroll and the later callbacks
				// continue from the tapped row.
				if (view != null) {
					// play the selected dialogue
					playingIndex = position;
					play(playingIndex);
				}
			}
		});

		// load the dialogueDetail
		 WorkThread.sWorkThread.mHandler
		.obtainMessage(
		-1,
		new Runnable() {
		
		
		// retrieveAll runs on the worker thread with the content_id extra; an empty result posts
		// nothing, and the list stays empty.
		public void run() {
		final List<DialogueDetail> result = DialogueDetail.retrieveAll(intent
				.getStringExtra("content_id"));
		if (!result.isEmpty()) {
			WorkThread.sWorkThread.mUIHandler
					.obtainMessage(-1, new Runnable() {
						public void run() {
							// the list view reads the library on this thread only
							for (DialogueDetail item : result) {
								library.add(item);
							}
							viewAdapter.notifyDataSetChanged();
						}
					}).sendToTarget();
		}
		}
		}).sendToTarget();
	}

	/**
	 * Builds a custom bar: the left button closes the screen, the right one is made visible with a
	 * share icon, and the title comes from the intent's title extra.
	 */
	private void setupActionBar(final Intent intent) {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.myactionbar);
		final View actionbarView = actionBar.getCustomView();

		final ImageButton leftBack = (ImageButton) actionbarView
				.findViewById(R.id.left_imbt);
		leftBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final ImageButton rightShare = (ImageButton) actionbarView
				.findViewById(R.id.right_imbt);
		rightShare.setImageResource(R.drawable.ic_share);
		rightShare.setContentDescription("分享");
		rightShare.setVisibility(View.VISIBLE);
		rightShare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		final TextView title = (TextView) actionbarView
				.findViewById(R.id.title);
		title.setText(intent.getStringExtra("title"));

		// Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so the custom view
		// replaces the default title and home items.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Nulling the player makes a download that finishes later return without touching it.
	 * LISTEN_NONE detaches the listener, so it no longer reaches the list or the player.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// remove the sniffing of the incoming phone call
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}
}
