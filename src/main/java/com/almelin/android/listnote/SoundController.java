package com.almelin.android.listnote;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Provides a simple, static mute/unmute method to toggle system sounds.
 *
 */
public final class SoundController {
	// keep track of audio manager and mute status
	private static AudioManager audioManager = null;
	/**
	 * Tracks only mutes made through this class.
	 */
	private static boolean muted = false;
	
	/**
	 * Mute system audio (system and music streams)
	 * @return True if streams were successfully muted. False on error or if already muted.
	 */
	public synchronized static boolean mute() {
		// Returns false without calling the audio manager when this class already muted.
		boolean success = false;
		
		initManager();
		
		// if not already muted:
		if (!muted) {
			try {
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				// if we made it this far, mute was successful
				muted = true;
				success = true;
			} catch (NullPointerException e) {
				Log.e("SoundController",e.getMessage());
			}
		}
		return success; 
	}
	
	/**
	 * Unmute system audio (system and music streams).
	 * @return True if streams were successfully unmuted. False on error.
	 */
	public synchronized static boolean unmute() {
		// Unlike mute, this always calls the audio manager, so it also clears a mute set
		// elsewhere.
		boolean success = true;
		
		initManager();
		
		// even if not muted from a previous mute(), try to unmute
		// just in case through an error the system didn't actually mute...
		try {
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			
			// if we made it this far, unmute was successful
			muted = false;
		} catch (NullPointerException e) {
			Log.e("SoundController",e.getMessage());
			success = false;
		}
		return success; 
	}
	
	/**
	 * Abstracts the calls to get the audio manager service.
	 */
	private static void initManager() {
		// Fetched once and cached. A null lookup is tried again on the next call.
		if (audioManager == null) {
			audioManager = (AudioManager) Helper.getInstance().getSystemService(Context.AUDIO_SERVICE);
		}
	}
}
