/*
 * Wraps one MediaRecorder per take: start opens a new timestamp-named AMR file, stop releases the
 * recorder, and getPath, getName and deleteOldFile refer to the most recent take.
 */
package com.gartelio.yiqk.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音（AMR）到 SD 卡的语音目录，每次录音一个新文件
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	private String name;
	private String path;
	private boolean recording;

	/** 开始录到一个新文件 */
	public void start() {
		if (recording) {
			return;
		}
		File dir = new File(Info.PATH + Info.YQKVOICE);
		dir.mkdirs();
		name = System.currentTimeMillis() + ".amr";
		path = new File(dir, name).getAbsolutePath();
		// MediaRecorder needs source, then format, then encoder, then file, before prepare;
		// reordering these calls throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
			recording = true;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时 stop 会失败，文件无效
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		recording = false;
	}

	/** 删除本次录音文件（取消或太短时） */
	public void deleteOldFile() {
		if (path != null) {
			new File(path).delete();
		}
	}

	/** 当前音量，0 到 1 之间 */
	public double getAmplitude() {
		// getMaxAmplitude peaks at 32767, so 16384 gives 0.5; with recording false the null
		// recorder is never touched.
		return recording ? recorder.getMaxAmplitude() / 32768.0 : 0;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}
}
