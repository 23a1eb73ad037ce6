package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's audio format holder (the SDK is not available). */
public class voOSAudioFormatImpl implements voOSAudioFormat {
    private int mSampleRate;
    private int mChannels;
    private int mSampleBits;

    public voOSAudioFormatImpl(int sampleRate, int channels, int sampleBits) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mSampleBits = sampleBits;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        mChannels = channels;
    }

    public void setSampleBits(int sampleBits) {
        mSampleBits = sampleBits;
    }
}
