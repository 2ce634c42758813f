/*
 * Stand-in for the Vungle ad SDK's play settings (the SDK is not served here).
 */
package com.vungle.publisher;

/**
 * Stores each play setting it is given and reads them back only through toString, which joins them
 * into one line of name=value pairs.
 */
public class AdConfig {
    private boolean mSoundEnabled = true;
    private boolean mBackButtonImmediatelyEnabled;
    private boolean mIncentivized;
    private String mIncentivizedUserId;
    private String mPlacement;

    public void setSoundEnabled(boolean soundEnabled) {
        mSoundEnabled = soundEnabled;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        mBackButtonImmediatelyEnabled = enabled;
    }

    public void setIncentivized(boolean incentivized) {
        mIncentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        mIncentivizedUserId = userId;
    }

    public void setPlacement(String placement) {
        mPlacement = placement;
    }

    @Override
    public String toString() {
        return "sound=" + mSoundEnabled + " backImmediately=" + mBackButtonImmediatelyEnabled
                + " incentivized=" + mIncentivized + " userId=" + mIncentivizedUserId + " placement=" + mPlacement;
    }
}
