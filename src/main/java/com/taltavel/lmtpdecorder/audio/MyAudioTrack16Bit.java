/*
 * Plays mono 16-bit PCM at 4000 Hz through a streaming AudioTrack. startPlayback must run before
 * writeShorts, since it creates the track; stopPlayback releases the track and nulls the field,
 * and does nothing when there is no track.
 */
package com.taltavel.lmtpdecorder.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class MyAudioTrack16Bit {

	public AudioTrack audioTrack = null;

	public void startPlayback() {
		// Three times the platform minimum buffer for this rate and format.
		int bufSize = AudioTrack.getMinBufferSize(4000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 3;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 4000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
	}

	public void writeShorts(short[] data, int offset, int length) {
		audioTrack.write(data, offset, length);
	}

	public void stopPlayback() {
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}

}
