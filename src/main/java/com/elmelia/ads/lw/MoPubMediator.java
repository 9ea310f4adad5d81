/*
 * Adapts the MoPub SDK to the Mediator contract for interstitial, rewarded video and native ads,
 * and passes SDK callbacks on to the listeners held by the base class. Interstitial and rewarded
 * loads add the current partner to the related-partner list, sort it with partnerComparator, and
 * then work through it as a waterfall. When a load fails, the code sends a no-fill tracker for
 * that partner, takes the next partner and loads again. The listener hears of the failure only
 * once the list is empty. The interstitial instance and its ad unit id are static, so a ready
 * interstitial left over from an earlier mediator is reused instead of loaded again. Demographics
 * are sent as keywords only when the request's COPPA setting equals "False", ignoring case.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoPubMediator extends Mediator {
    static final String TAG = "MoPubMediator";

    /**
     * Shared by every instance of this class. loadInterstitialInstances reuses it if it is ready
     * and destroys it if it is not, and showInterstitialAd and isAdReadyToShow read it.
     */
    private static MoPubInterstitial mInterstitial;

    private static final String TEST_INTERSTITIAL_AD_UNIT_ID = "d437d960876d435a964352e3bc55f6db";

    private static final String TEST_REWARDED_AD_UNIT_ID = "2abd0875d94149fd86c39ade02a6fce5";


    /**
     * Compared case-insensitively with the request's COPPA configuration. Age, gender and marital
     * status are sent only on a match.
     */
    private static final String FALSE = "False";
    /**
     * The keyword string is built as M_AGE + age + M_GENDER + gender + M_MARITAL + status. For
     * example, age "30", gender "m" and status "SINGLE" give
     * "m_age:30,m_gender:m,m_marital:SINGLE". A field that was never set shows up as "null".
     */
    private static final String M_GENDER = ",m_gender:";
    private static final String M_AGE = "m_age:";
    private static final String M_MARITAL = ",m_marital:";

    /**
     * These demographic fields are filled by setDemographics. When the request's gender or marital
     * status is null, setGender and setMaritalStatus leave the earlier value in place.
     */
    private String mGender;
    private String mMaritalStatus;
    private String mAge;
    private Location mLocation;

    /**
     * Ad unit id that the static interstitial was created with. When the cached ad is reused,
     * getPartner uses it to find the partner that owns that ad.
     */
    private static String interstitialAdUnitId;
    /**
     * Sorted copy of the candidate partners, built by the load methods and searched by getPartner.
     * Each load call appends to it, so repeated loads add duplicates, and getPartner returns the
     * first match.
     */
    private List<Partner> originalPartners = new ArrayList<>(3);

    private MoPubInterstitial.InterstitialAdListener mopubInterstitialListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked(MoPubMediator.this, interstitial);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed(MoPubMediator.this, interstitial);
            }
            if(interstitial != null) {
            	destroyInterstitial(interstitial);
            	// Logs whether the dismissed ad is the same object as the static field. isSame
            	// exists only for this log line.
            	ElmeliaLogger.d(TAG, "onInterstitialDismissed.  interstitial destroyed. same? "+ isSame(mInterstitial, interstitial)+" isReady?: "+ (interstitial!=null?interstitial.isReady():false));
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        	// Destroys the failed instance before the waterfall can move on.
        	// loadInterstitialInstances then finds the old instance not ready, destroys it again
        	// in its own guarded call, and creates a new one.
        	if(interstitial != null) {
            	destroyInterstitial(interstitial);
            	ElmeliaLogger.d(TAG, "onInterstitialFailed");
            }
        	// Maps SDK errors to LVDO codes. Connection and timeout become NETWORK_ERROR, a server
        	// error becomes INVALID_REQUEST, and no-fill and warmup become NO_FILL. Every other
        	// code becomes INTERNAL_ERROR. The code reaches the listener only if no partners
        	// remain.
        	switch (errorCode) {
    		case NO_CONNECTION:
    		case NETWORK_TIMEOUT:
    			failed(LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
    			break;
    		case SERVER_ERROR:
    			failed(LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
    			break;
    		case NETWORK_NO_FILL:
    		case NO_FILL:
    		case WARMUP:
    			failed(LVDOConstants.LVDOErrorCode.NO_FILL);
    			break;
    		default:
    			failed(LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
    			break;
    		}
            
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded(MoPubMediator.this, interstitial);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown(MoPubMediator.this, interstitial);
            }
        }
        
        // One waterfall step. If partners remain, it reports a no-fill for the current partner and
        // loads the next one. Otherwise it reports the mapped error to the listener.
        void failed(LVDOConstants.LVDOErrorCode errorCode){
        	 try {
        		 if (getRelatedPartners().size() > 0){
		        		 ElmeliaLogger.i(TAG, "onInterstitialFailed() sent no-fill for " + mPartner.getAdUnitId()+" ad network id: "+mPartner.getAdNetworkId());
		        		 // Elapsed time is measured from startTime, which is set once per load
		        		 // call, so it covers the whole waterfall so far. If loading started at
		        		 // 1000 ms and the second partner fails at 4000 ms, the tracker gets 3000.
		        		 sendNoFillTracker(mContext, MoPubMediator.this, mPartner, (int) (System.currentTimeMillis() - startTime));
		        		 mPartner = getRelatedPartners().removeFirst();
		        		 ElmeliaLogger.i(TAG, "onInterstitialFailed() make another attempt for " + mPartner.getAdUnitId()+" ad network id: "+mPartner.getAdNetworkId());
		        		 loadInterstitialInstances();
        		  }else {
        			  if (mInterstitialListener != null) {
        				  // The final failure is reported with a null ad, because the failed
        				  // instance has already been destroyed.
        				  mInterstitialListener.onInterstitialFailed(MoPubMediator.this, null, errorCode);
        		  }
        	 }

        	 }catch (Exception e) {
        		 // Any exception during the retry, such as one from creating the next
        		 // interstitial, ends the waterfall with INTERNAL_ERROR.
        		 ElmeliaLogger.e(TAG, "", e);
        		 mInterstitialListener.onInterstitialFailed(MoPubMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        	 }
        }
        boolean isSame(MoPubInterstitial first, MoPubInterstitial second) {
            return first != null && second != null && first.equals(second);
        }
    };

    /**
     * Throwables from destroy are swallowed so that the callback calling this method still
     * finishes its forwarding and retry logic.
     */
    private void destroyInterstitial(final MoPubInterstitial ad) {
        if (ad != null) {
            try {
                ad.destroy();
            } catch (Throwable t) {

            }
        }
    }

    private MoPubNative moPubNative;
    public MoPubMediator(Partner partner, Context context) {
        super(partner, context);
    }

    @Override
    protected void init(final Context context, List<Partner> partners) {
         if (partners == null || partners.size() == 0)
            return;
    	 // Makes sure the SDK is initialized only once for each distinct ad unit id in this call,
    	 // even if several partners share one.
    	 final Set<String> addedAdUnitIds = new HashSet<String>(16);
    	 // The loop runs later on the UI thread and reads the partners list at that time, not when
    	 // init was called.
    	 LVDOAdUtil.runOnUiThread(new Runnable() {
			public void run() {
				for (int j=0; j < partners.size(); j++) {
		    		 try{
		    			 final Partner partner = partners.get(j);
		    			 if (!addedAdUnitIds.contains(partner.getAdUnitId())) {
		    				 addedAdUnitIds.add(partner.getAdUnitId());
		    				 // Each SDK configuration is built from a partner's ad unit id. The
		    				 // completion callback only logs.
		    				 SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(partner.getAdUnitId()).build();
		    				 MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
		    					 @Override
				    		         public void onInitializationFinished() {
		    						ElmeliaLogger.d(TAG, "onInitializationFinished: " + partner.getAdUnitId());
				    		         }
		    				     });
		    		    }
			         }catch(Exception e){
			        	  ElmeliaLogger.e(TAG, "init failed:" ,e );
		             } 
				}
			}
    	});
    }

    @Override
    protected void clear() {
        // Releases only the native loader. The static interstitial is not touched here.
        if (moPubNative != null) {
            moPubNative.destroy();
        }
    }
    
    /**
     * Looks up a partner in originalPartners by ad unit id and falls back to mPartner when either
     * value is null or nothing matches.
     */
    private Partner getPartner(String adUnitId) {
    	if(originalPartners==null || adUnitId ==null)
    		return mPartner;
    	for (Partner partner : originalPartners) {
			// Prefixing with "" turns a null partner id into the string "null", so the comparison
			// cannot throw.
			if(adUnitId.equals(""+partner.getAdUnitId())){
				ElmeliaLogger.d(TAG, "found cached "+partner.getPartnerName()+" " +partner.getType()+" "+partner.getPartnerId()+" "+partner.getAdUnitId());
				return partner;
			}
		}
    	return mPartner;
    }

    @Override
    protected void loadInterstitialAd() {
    	// Start of the waterfall timing used by every no-fill tracker sent during this load.
    	startTime = System. currentTimeMillis();
    	// The current partner is sorted together with its related partners, so the first partner
    	// after sorting, not necessarily the original mPartner, is tried first.
    	getRelatedPartners().add(mPartner);
		Collections.sort(getRelatedPartners(), partnerComparator);
		originalPartners.addAll(getRelatedPartners());
		mPartner = getRelatedPartners().removeFirst();
		for (Partner partner : originalPartners) {
			ElmeliaLogger.d(TAG, "loadInterstitialAd. instance: "+partner.getType()+" "+partner.getPartnerName()+" "+partner.getPartnerId()+" "+partner.getAdNetworkId());
	    }
		loadInterstitialInstances();
    }
    
    private void loadInterstitialInstances() {
    	setDemographics();

        String adUnitId = mPartner.getAdUnitId();
        
    	// A ready cached interstitial counts as loaded right away. mPartner is switched to the
    	// partner that owns the cached ad unit, the listener is re-attached to this mediator, and
    	// onInterstitialLoaded is called synchronously.
    	if(mInterstitial != null && mInterstitial.isReady() ){
    		mPartner = getPartner(interstitialAdUnitId);
    		mInterstitial.setInterstitialAdListener(mopubInterstitialListener);
    		mopubInterstitialListener.onInterstitialLoaded(mInterstitial);
    		ElmeliaLogger.d(TAG, "loadInterstitialAd. found Mopub interstitial in cache. ad id:" + adUnitId);
    		return;
    	}else if ( mInterstitial!=null) {
    		ElmeliaLogger.d(TAG, "loadInterstitialAd. destroyed old instance. ad id:" + adUnitId);
    		destroyInterstitial(mInterstitial);
        }

        // Requires mContext to be an Activity. Any other Context makes this cast throw.
        mInterstitial = new MoPubInterstitial((Activity) mContext, adUnitId);
        // Remembered so a later mediator that reuses this instance can find its owning partner.
        interstitialAdUnitId = adUnitId;
        mInterstitial.setInterstitialAdListener(mopubInterstitialListener);
        
        // Keywords are set only when a request exists and its COPPA setting is "False". Otherwise
        // the ad loads without demographics.
        if(mLvdoAdRequest!=null ){
			if( mLvdoAdRequest.getCOPPAConfig().equalsIgnoreCase(FALSE)){
				ElmeliaLogger.v(TAG, M_AGE+mAge+M_GENDER+mGender+M_MARITAL+mMaritalStatus);
				mInterstitial.setKeywords(M_AGE+mAge+M_GENDER+mGender+M_MARITAL+mMaritalStatus);
			}
		}
        ElmeliaLogger.d(TAG, "loadInterstitialAd. did not find Mopub interstitial in cache. ad id:" + adUnitId);
        mInterstitial.setTesting(false);
        // The result comes back through mopubInterstitialListener, which either forwards success
        // or calls failed() to continue the waterfall.
        mInterstitial.load();
	}
    
 // Rewarded Video
    
    private MoPubRewardedVideoListener moPubRewardedVideoListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoStarted(@NonNull final String adUnitId) {
            ElmeliaLogger.d(TAG, "onRewardedVideoStarted");
            if(mMediationRewardVideoListener!=null){
            	// The rewarded API in this code is addressed by ad unit id alone, so every
            	// rewarded callback passes a null ad to the mediation listener.
            	mMediationRewardVideoListener.onRewardedVideoShown(MoPubMediator.this, null);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
        	ElmeliaLogger.d(TAG, "onRewardedVideoPlaybackError");
        	if(mMediationRewardVideoListener!=null){
        		// Every playback error is reported as INTERNAL_ERROR, whatever the SDK code was.
        		mMediationRewardVideoListener.onRewardedVideoShownError(MoPubMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        	}
        }

        @Override
        public void onRewardedVideoClosed(@NonNull final String adUnitId) {
            ElmeliaLogger.d(TAG, "onRewardedVideoClosed");
            if(mMediationRewardVideoListener!=null){
            	mMediationRewardVideoListener.onRewardedVideoDismissed(MoPubMediator.this, null);
            }
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull final Set<String> adUnitIds, @NonNull final MoPubReward reward) {
            ElmeliaLogger.d(TAG, "onRewardedVideoCompleted");
            if(mMediationRewardVideoListener!=null){
            	mMediationRewardVideoListener.onRewardedVideoCompleted(MoPubMediator.this, null);
            }
        }

		@Override
		public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
			ElmeliaLogger.d(TAG, "onRewardedVideoLoadSuccess");
			if(mMediationRewardVideoListener!=null){
				mMediationRewardVideoListener.onRewardedVideoLoaded(MoPubMediator.this, null);
            }
		}

		@Override
		public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
				@NonNull MoPubErrorCode errorCode) {
			// The same waterfall as the interstitial failed() method. The difference is that the
			// final failure is always NO_FILL and ignores the SDK error code.
			try {
				ElmeliaLogger.d(TAG, "onRewardedVideoLoadFailure");
				 if (getRelatedPartners().size() > 0){
	        		 ElmeliaLogger.i(TAG, "onRewardedVideoLoadFailure() sent no-fill for " + mPartner.getAdUnitId()
	        				 +" ad network id: "+mPartner.getAdNetworkId());
 	        		 sendNoFillTracker(mContext, MoPubMediator.this, mPartner, (int) (System.currentTimeMillis() - startTime));
 	        		 mPartner = getRelatedPartners().removeFirst();
	        		 ElmeliaLogger.i(TAG, "onRewardedVideoLoadFailure() make another attempt for " + mPartner.getAdUnitId()+" ad network id: "+mPartner.getAdNetworkId());
	        		 loadRewardedInstances();

				} else if(mMediationRewardVideoListener!=null){
					mMediationRewardVideoListener.onRewardedVideoFailed(MoPubMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
	            }
			}catch (Exception e) {
				ElmeliaLogger.e(TAG, "", e);
				mMediationRewardVideoListener.onRewardedVideoFailed(MoPubMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
			}
		}
    };

	@Override
	protected void loadRewardedAd(){
		 // Same setup as loadInterstitialAd: start timing, sort the candidates, record them, and
		 // take the first one.
		 startTime = System. currentTimeMillis();
    	getRelatedPartners().add(mPartner);
		Collections.sort(getRelatedPartners(), partnerComparator);
		originalPartners.addAll(getRelatedPartners());
		mPartner = getRelatedPartners().removeFirst();
		for (Partner partner : originalPartners) {
			ElmeliaLogger.d(TAG, "loadRewardedAd. instance: "+partner.getType()+" "+partner.getPartnerName()+" "+partner.getPartnerId()+" "+partner.getAdNetworkId());
	    }
		loadRewardedInstances();
	}
	
	 private void loadRewardedInstances(){
		String adUnitId = mPartner.getAdUnitId(); 
		
		ElmeliaLogger.d(TAG, "loadRewardedInstances() number of instances: " + originalPartners.size());
		ElmeliaLogger.d(TAG, "loadRewardedAd. adUnitId: " +adUnitId);
		
		// The rewarded listener is registered through a static SDK call, so the mediator that
		// loaded most recently receives all rewarded callbacks.
		MoPubRewardedVideos.setRewardedVideoListener(moPubRewardedVideoListener);
	    // A rewarded video already cached for this ad unit is reported as loaded synchronously,
	    // without a new request.
	    if(MoPubRewardedVideos.hasRewardedVideo(adUnitId)){
	    	 moPubRewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
	    }else
	    	MoPubRewardedVideos.loadRewardedVideo(adUnitId);
	}

    @Override
    protected void showInterstitialAd() {
        // Shows only a ready instance. Otherwise it reports INTERNAL_ERROR with whatever instance
        // exists, which may be null.
        if (mInterstitial!=null && mInterstitial.isReady()) {
            mInterstitial.show();
        }else{
        	mInterstitialListener.onInterstitialFailed(this, mInterstitial, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void showBannerAd() {

    }

    @Override
    protected void showNativeAd() {
    	// Demographics are refreshed before the native request so the keywords match the current
    	// ad request.
    	setDemographics();
        String adUnitId = mPartner.getAdUnitId();
        ElmeliaLogger.d(TAG, "showNativeAd. ad id: " + adUnitId);
        // Native results go to mBannerListener through MoPubNativeAdListener, which also receives
        // the partner for this request.
        MoPubNativeAdListener moPubNativeAdListener = new MoPubNativeAdListener(this, mPartner, mBannerListener);
        moPubNative = new MoPubNative(mContext, adUnitId, moPubNativeAdListener);

        // Registers a static renderer and a video renderer that use separate layouts. The static
        // one binds the main image view, and the video one binds the media layout.
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(com.elmelia.ads.lw.mopub.R.layout.static_ad_list_item)
                        .mainImageId(com.elmelia.ads.lw.mopub.R.id.native_image_layout)
                        .build());
        moPubNative.registerAdRenderer(adRenderer);

        MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(new MediaViewBinder.Builder(com.elmelia.ads.lw.mopub.R.layout.video_ad_list_item)
                .mediaLayoutId(com.elmelia.ads.lw.mopub.R.id.native_media_layout)
                .build());
        moPubNative.registerAdRenderer(videoAdRenderer);
        // Only the main image asset is requested, whichever parameter branch runs.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.MAIN_IMAGE);
        RequestParameters requestParameters = null;
        // Location and keywords are added only when COPPA is "False". Otherwise the request
        // carries only the desired assets.
        if(mLvdoAdRequest!=null && mLvdoAdRequest.getCOPPAConfig().equalsIgnoreCase(FALSE)){
			ElmeliaLogger.v(TAG, M_AGE+mAge+M_GENDER+mGender+M_MARITAL+mMaritalStatus);
			requestParameters = new RequestParameters.Builder()
	        .location(mLocation)
	        .keywords(M_AGE+mAge+M_GENDER+mGender+M_MARITAL+mMaritalStatus)
	        .desiredAssets(desiredAssets)
	        .build();
			}
        else {
        	requestParameters = new RequestParameters.Builder()
	        .desiredAssets(desiredAssets)
	        .build();
        }
        moPubNative.makeRequest(requestParameters);
    }

    @Override
    protected void showRewardedAd() {
        // Checks the ad unit of the current partner, which may be a later waterfall partner.
        // AD_EXPIRED is reported when no video is cached for it.
        if( MoPubRewardedVideos.hasRewardedVideo(mPartner.getAdUnitId())){
        	MoPubRewardedVideos.showRewardedVideo(mPartner.getAdUnitId());
        } else {
            mMediationRewardVideoListener.onRewardedVideoFailed(MoPubMediator.this, null , LVDOConstants.LVDOErrorCode.AD_EXPIRED);
        }
    }

    @Override
    protected void showPushdownAd() {

    }
    
    /**
     * Without an ad request the previous demographic values stay as they were.
     */
    private void setDemographics() {
    	// Demographics data
    	if(mLvdoAdRequest==null )
    		 return;
        
        setLocation();
        setAge();
        setMaritalStatus();
        setGender();
    }
    
    private void setGender() {
        if (mLvdoAdRequest.getGender() != null) {
            // MALE maps to "m", FEMALE maps to "f", and any other non-null value maps to "other".
            switch (mLvdoAdRequest.getGender()) {
              
                case MALE:
                    mGender = "m";
                    break;
                case FEMALE:
                	mGender = "f";
                    break;
                default:
                    mGender = "other";
                    break;
            }
        }
    }
    
    private void setLocation() {
    	if(mLvdoAdRequest!=null){
        	mLocation = mLvdoAdRequest.getLocation();
        }
    }
    
    private void setAge(){
    	
    	if(mLvdoAdRequest!=null){
        	mAge = mLvdoAdRequest.getAge();
        }
    }
    
    
    private void setMaritalStatus(){
		if(mLvdoAdRequest!=null && mLvdoAdRequest.getMaritalStatus() != null){
			// Stores the enum's string form, which becomes the m_marital keyword value.
			mMaritalStatus = mLvdoAdRequest.getMaritalStatus().toString();
		}
	}
    
    @Override
    protected boolean isGDPRReady() {
		// Always reports ready, so this mediator never holds back a request for GDPR.
		return true;
	} 
    
    @Override
    protected boolean isAdReadyToShow() {
    	// Decides readiness from the current partner's type string. "interstitial" checks the
    	// static instance, "rewardvideo" checks the SDK cache, and any other type falls back to
    	// the base class.
    	if(getAdType().equals("interstitial")){
    		return mInterstitial != null && mInterstitial.isReady();
    	}else if(getAdType().equals("rewardvideo")){
    		return MoPubRewardedVideos.hasRewardedVideo(mPartner.getAdUnitId());
    	}
        return super.isAdReadyToShow();
    }
    
    /**
     * Returns an empty string when the partner or its type is null, which sends isAdReadyToShow to
     * the base implementation.
     */
    private String getAdType() {
		String adType = "";
		if (mPartner != null && mPartner.getType() != null) {
			adType = mPartner.getType();
		}
		return adType;
	}
    
    @Override
	protected boolean isConcurrentRequestAllowed(String adType) {
		// This mediator never allows concurrent requests for any ad type.
		return false;
	}

	@Override
	protected void resume() {
		
	}

	@Override
	protected void pause() {
		
	}

    
}
