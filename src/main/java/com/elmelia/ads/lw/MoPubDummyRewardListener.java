/*
 * A MoPub rewarded-video listener that only logs and changes no state. Load success and load
 * failure are logged at debug level, as results of caching a rewarded ad. The click, close,
 * complete, playback-error and start callbacks are logged as warnings, since these are not
 * expected to reach this listener.
 */
package com.elmelia.ads.lw;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Set;

class MoPubDummyRewardListener implements MoPubRewardedVideoListener {


	@Override
	public void onRewardedVideoClicked(@NonNull String adUnitId) {
		ElmeliaLogger.w("MoPubMediator", "onRewardedVideoClicked() we should not see this since it's a dummy listener");
	}

	@Override
	public void onRewardedVideoClosed(@NonNull String adUnitId) {
		ElmeliaLogger.w("MoPubMediator", "onRewardedVideoClosed() we should not see this since it's a dummy listener");
	}

	@Override
	public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
		ElmeliaLogger.w("MoPubMediator", "onRewardedVideoCompleted() we should not see this since it's a dummy listener");
	}

	@Override
	public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
		ElmeliaLogger.d("MoPubMediator", "onRewardedVideoLoadFailure() dummy listener.  failed to cache rewarded ad. error: " + errorCode);
	}

	@Override
	public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
		ElmeliaLogger.d("MoPubMediator", "onRewardedVideoLoadSuccess() dummy listener.  we should have a cached rewarded now: " + adUnitId);
	}

	@Override
	public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
		ElmeliaLogger.w("MoPubMediator", "onRewardedVideoPlaybackError() we should not see this since it's a dummy listener");
	}

	@Override
	public void onRewardedVideoStarted(@NonNull String adUnitId) {
		ElmeliaLogger.w("MoPubMediator", "onRewardedVideoStarted() we should not see this since it's a dummy listener");
	}
	
}
