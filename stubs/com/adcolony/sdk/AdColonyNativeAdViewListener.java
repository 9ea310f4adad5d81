// Stand-in for the AdColony SDK: no ad network here. Only the type is used (native requests fail in the mediator).
package com.adcolony.sdk;

public abstract class AdColonyNativeAdViewListener {
    public abstract void onRequestFilled(AdColonyNativeAdView view);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyNativeAdView view) {
    }

    public void onClosed(AdColonyNativeAdView view) {
    }

    public void onNativeVideoFinished(AdColonyNativeAdView view) {
    }
}
