/*
 * Declares package-private playback methods whose bodies are empty, so calling any of them does
 * nothing.
 */
package com.taltavel.lmtpdecorder.audio;

public class MyAutioTrackBase {
    void startPlayback(){

    }

    void writeShorts(short[] shorts, int i, int length) {
    }

    void writeBytes(byte[] data, int offset, int len){

    }

    void stopPlayback(){

    }
}
