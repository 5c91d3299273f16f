package com.gartelio.yiqk.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放语音：同一时间只有一个播放器
 */
public class MediaManager {
	private static MediaPlayer player;
	private static boolean paused;

	/** 播放本地文件或网络地址，播完回调 onCompletionListener */
	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (player == null) {
			player = new MediaPlayer();
		} else {
			player.reset();
		}
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(onCompletionListener);
			player.setDataSource(filePath);
			player.prepare();
			player.start();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(player);
			}
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public static void resume() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
