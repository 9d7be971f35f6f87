/*
 * Plays one audio file at a time on a single reused MediaPlayer. It signals "completion" with a
 * Handler message delayed by the caller's length in milliseconds, not with the player's own
 * completion event. playItem loads the file, raises the volume and schedules that message.
 * stopPlay cancels it and halts playback, and release frees the player for good.
 */
package com.brivatia.hospital.hululibrary.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class AudioPlayerManager {

	Context context;
	int maxVolumn = 10;
	MediaPlayer.OnCompletionListener listener;
	/**
	 * Any message, whatever its what value, calls the listener held at delivery time, so clearing
	 * listener first suppresses the callback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (listener != null) {
				listener.onCompletion(mPlayer);
			}
		}
	};

	MediaPlayer mPlayer;

	public AudioPlayerManager(Context context) {
		mPlayer = new MediaPlayer();
		this.context = context;

	}

	public MediaPlayer playItem(String path, int length, MediaPlayer.OnCompletionListener listener)
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		mPlayer.reset();
		mPlayer.setDataSource(path);
		mPlayer.prepare();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int currentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Only raises the volume: a music stream at 6 is set to 10, and one at 12 is left alone.
		// Flag 0 shows no volume UI.
		if (currentVolumn < maxVolumn) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolumn, 0);
		}

		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mPlayer.start();
			}
		});

		this.listener = listener;
		mHandler.sendEmptyMessageDelayed(0, length);
		return mPlayer;

	}

	public void stopPlay() {
		mHandler.removeMessages(0);
		listener = null;
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
		} catch (Exception e) {
		}
	}

	public void release() {
		mPlayer.release();
	}

}
