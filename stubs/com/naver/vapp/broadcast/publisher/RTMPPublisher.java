/*
 * Stand-in for the RTMP ingest publisher and its native library (rtmp-publisher-lib), which talk
 * to a live ingest server that can't be had here. It accepts a stream for a non-empty URL, counts
 * the bytes it is given and discards them: nothing is sent anywhere.
 */
package com.naver.vapp.broadcast.publisher;

public class RTMPPublisher {
    private String url;
    private boolean connected;
    private long sentBytes;

    /**
     * Opens the stream at url (ingest address followed by the stream key). False for an empty url.
     */
    public synchronized boolean connect(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        connected = true;
        return true;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Takes one encoded video frame (or the codec configuration, sent as a key frame) and drops it.
     * False when not connected.
     */
    public synchronized boolean writeVideo(byte[] data, int length, long timestampMs, boolean keyFrame) {
        if (!connected) {
            return false;
        }
        sentBytes += length;
        return true;
    }

    /**
     * Takes one encoded audio frame and drops it. False when not connected.
     */
    public synchronized boolean writeAudio(byte[] data, int length, long timestampMs) {
        if (!connected) {
            return false;
        }
        sentBytes += length;
        return true;
    }

    public synchronized long getSentBytes() {
        return sentBytes;
    }

    public synchronized void disconnect() {
        connected = false;
    }
}
