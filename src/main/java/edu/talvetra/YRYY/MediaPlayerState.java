/*
 * Integer codes for a media player's states, from INIT at -1 to ERROR at 4.
 */
package edu.talvetra.YRYY;

class MediaPlayerState {
	static final int INIT = -1;
	static final int PREPARING = 0;
	static final int PREPARED = 1;
	static final int PLAYING = 2;
	static final int PAUSED = 3;
	static final int ERROR = 4;
}
