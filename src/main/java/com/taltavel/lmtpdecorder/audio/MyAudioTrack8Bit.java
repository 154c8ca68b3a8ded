/*
 * Plays mono 8-bit PCM at 4000 Hz through a streaming AudioTrack sized at three times the minimum
 * buffer. startPlayback must come before writeBytes and stopPlayback, because both use the track
 * it creates.
 */
package com.taltavel.lmtpdecorder.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class MyAudioTrack8Bit {

	public AudioTrack audioTrack = null;

	public void startPlayback() {
		int bufSize = AudioTrack.getMinBufferSize(4000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT) * 3;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 4000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT,
				bufSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
	}

	public void writeBytes(byte[] data, int offset, int length) {
		audioTrack.write(data, offset, length);
	}

	public void stopPlayback() {
		audioTrack.release();
		audioTrack = null;
	}

}
