/*
 * Public pre-roll video view that forwards loading, showing, lifecycle and expiry calls to an
 * InternalPreRollVideoAd created with this view. The package-private accessors expose the winning
 * mediator, mediation manager and expiry to the rest of the package.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.widget.RelativeLayout;

public class PreRollVideoAd extends RelativeLayout{
	
	public static final String TAG="PreRollVideoAd";
	private InternalPreRollVideoAd internalPreRollVideoAd;
	
	long getAdExpiry(){
		return internalPreRollVideoAd.getAdExpiry();
	}
	
	MediationManager getMediationManager(){
		return internalPreRollVideoAd.getMediationManager();
	}
	
	Mediator getWinningMediator(){
		return internalPreRollVideoAd.getWinningMediator();
	}
	
	/**
	 * Logging is enabled before the internal ad is built and handed this view.
	 */
	public PreRollVideoAd(Context context){
		super(context);
		ElmeliaLogger.enable(context);
		internalPreRollVideoAd = new InternalPreRollVideoAd(context, this);
	}
	
	public void showAd(){
		internalPreRollVideoAd.showAd();
	}
	
	
	public boolean isReady(){
		return internalPreRollVideoAd.isReady();
	}
	
	/**
	 * Static, so a VAST tag can be prefetched before any PreRollVideoAd instance exists.
	 */
	public static void prefetch(Context context,String vastTag, LVDOAdRequest lvdoRequest, LVDOAdSize requestedAdSize){
		InternalPreRollVideoAd.prefetch(context,vastTag, lvdoRequest, requestedAdSize);
	}
	
	public void loadAd(LVDOAdRequest lvdoRequest, LVDOAdSize requestedAdSize , PrerollAdListener prerollAdListener){
		internalPreRollVideoAd.loadAd(lvdoRequest, requestedAdSize, prerollAdListener);
	}
	
	public void destroyView()
	{
		internalPreRollVideoAd.destroy();
	}
	
	public void onResume()
	{
		internalPreRollVideoAd.onResume();
	}
	
	public void onPause()
	{
		internalPreRollVideoAd.onPause();
	}
	
	public String getWinningPartnerName(){
		return internalPreRollVideoAd.getWinningPartnerName();
	}
	
	void setAdExpiry(){
		internalPreRollVideoAd.setAdExpiry();
	}
	
	void setMediationManager(MediationManager mediationManager){
		internalPreRollVideoAd.setMediationManager(mediationManager);
	}	
	
}
