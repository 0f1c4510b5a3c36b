package com.branotro.MobileCMSLib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays 8 kHz mono 16-bit PCM. feedPackets only queues the samples, so the caller's thread never
 * waits for the speaker; a feeding thread writes them to an AudioTrack. Packets fed while muted,
 * stopped, or with the queue full are dropped.
 */
public class AudioStreamer {
	private static final int SAMPLE_RATE = 8000;

	private final ArrayBlockingQueue<short[]> mQueue = new ArrayBlockingQueue<short[]>(64);
	private volatile boolean mMute = false;
	private volatile Thread mThread = null;

	public boolean isRunning() {
		return mThread != null;
	}

	public void setMute(boolean mute) {
		mMute = mute;
	}

	public synchronized void start() {
		if (mThread != null)
			return;
		mQueue.clear();
		mThread = new Thread("AudioStreamer") {
			public void run() {
				play(this);
			}
		};
		mThread.start();
	}

	/**
	 * Returns at once; the feeding thread releases the track when it sees it was stopped.
	 */
	public synchronized void stop() {
		Thread thread = mThread;
		mThread = null;
		if (thread != null)
			thread.interrupt();
		mQueue.clear();
	}

	public void feedPackets(short[] samples) {
		if (samples == null || samples.length == 0 || mMute || mThread == null)
			return;
		mQueue.offer(samples.clone());
	}

	private void play(Thread self) {
		AudioTrack track = null;
		try {
			int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Half a second of sound, or the platform minimum when that is larger.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE), AudioTrack.MODE_STREAM);
			if (track.getState() != AudioTrack.STATE_INITIALIZED)
				return;
			track.play();
			while (mThread == self) {
				short[] samples = mQueue.poll(200, TimeUnit.MILLISECONDS);
				if (samples == null || mMute)
					continue;
				// 16-bit samples as bytes in little-endian order, the order AudioTrack takes.
				byte[] bytes = new byte[samples.length * 2];
				for (int i = 0; i < samples.length; i++) {
					bytes[2 * i] = (byte) samples[i];
					bytes[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				track.write(bytes, 0, bytes.length);
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			Log.e("AudioStreamer", "play failed " + e);
		} finally {
			if (track != null) {
				if (track.getState() == AudioTrack.STATE_INITIALIZED)
					track.stop();
				track.release();
			}
			synchronized (this) {
				if (mThread == self)
					mThread = null;
			}
		}
	}
}
