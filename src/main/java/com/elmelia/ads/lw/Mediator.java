/*
 * Abstract base for one partner's ad adapter in an auction: it holds the partner, the context and
 * the listeners, plus the auction result (status, response time, auction id) set by package code.
 * fetchAd picks a subclass load or show hook from the partner type string. Tracking and reward
 * URLs are built by replacing literal placeholder tokens in stored templates with partner and
 * auction values. A shared comparator gives the order in which partners are ranked.
 */
package com.elmelia.ads.lw;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class Mediator {
    /**
     * Orders partners by explicit order, lowest first, but only when both orders are nonzero.
     * Otherwise, or when the orders are equal, it sorts by higher yield first, then by higher ad
     * network id first. Example: orders 2 and 5 give the order-2 partner first; orders 0 and 5
     * skip the order test, so yields 1.5 and 0.8 put the 1.5 partner first.
     */
    protected static final Comparator<Partner> partnerComparator = new Comparator<Partner>() {

        @Override
        public int compare(Partner lhs, Partner rhs) {
            return comparePartners(lhs, rhs);
        }

        public int comparePartners(final Partner lhs, final Partner rhs) {
            if(lhs.getOrder() != 0 && rhs.getOrder() != 0) {
                if (lhs.getOrder() < rhs.getOrder()) return -1;
                if (lhs.getOrder() > rhs.getOrder()) return 1;
            }

            if(lhs.getYield() > rhs.getYield()) return -1;
            if(lhs.getYield() < rhs.getYield()) return 1;
            if(lhs.getAdNetworkId() > rhs.getAdNetworkId()) return -1;
            if(lhs.getAdNetworkId() < rhs.getAdNetworkId()) return 1;
            return 0;
        }
    };

    private View adView;
    protected Context mContext;
    private boolean doAutoClose;
    protected Application application;
    protected Partner mPartner;
    protected String mAdUnitID;
    protected LVDOAdSize mLvdoAdSize;
    protected LVDOAdRequest mLvdoAdRequest;
    protected MediationBannerListener mBannerListener;
    protected MediationInterstitialListener mInterstitialListener;
    protected MediationPrerollVideoListener mPrerollVideoListener;
    protected MediationRewardVideoListener mMediationRewardVideoListener;
    private LVDOConstants.LVDOErrorCode mErrorCode;
    private LVDOConstants.AdStatus mLVDOAdStatus;
    private String mTrk;

    private long mResponseTime;
    private String mVideoUri;
    private String mAuctionId;
    private String auctionSecret;
    private String mRewardAdCompleteUrl;
    private String impressionOrClickTrackingUrl;
    private String trackerEndpoint;

    private boolean hasAd;
    protected long startTime;
    private boolean mCOPPAEnable;

    private MediaController mController;
    /**
     * Placeholder tokens that getRewardAdTrackingUrl replaces in the reward-complete URL template.
     */
    private static final String REWARDED_USER_ID = "USER_ID";
    private static final String REWARDED_NAME = "NAME";
    private static final String REWARDED_AMOUNT = "AMOUNT";
    private static final String REWARDED_TIMESTAMP = "TIMESTAMP";
    private static final String REWARDED_DIGEST = "DIGEST";
    private boolean isPrefetch;

    /**
     * Placeholder tokens replaced in the main tracking URL template. They are matched as plain
     * substrings, and every occurrence is replaced.
     */
    static final String PARTNER_ID = "PARTNER_ID";
    static final String STATUS = "STATUS";
    static final String RESPONSE_TIME = "RESPONSE_TIME";
    static final String MEASURE = "MEASURE";
    static final String YIELD = "YIELD";

    /**
     * Filled only through addRelatedPartner. getRelatedPartners returns this same list, so callers
     * that change it change the mediator's state.
     */
    private LinkedList<Partner> relatedPartners = new LinkedList<>();

    public Mediator(final Partner partner, final Context context) {
        mPartner = partner;
        mContext = context;
    }

    /**
     * Default does nothing; subclasses that need setup with backfill partners override it.
     */
    protected void init(final Context context, final List<Partner> backfillPartners) {

    }

    /**
     * The type is matched without regard to case, and an unknown type does nothing. Banner, inview
     * and inviewp show at once, while interstitial, preroll and rewardvideo only load, with
     * showing left to a later show call.
     */
    void fetchAd() {
        if (mPartner.getType().equalsIgnoreCase("Banner")) {
            showBannerAd();
        } else if (mPartner.getType().equalsIgnoreCase("inview")){
            showNativeAd();
        } else if (mPartner.getType().equalsIgnoreCase("inviewp")) {
            showPushdownAd();
        } else if (mPartner.getType().equalsIgnoreCase("interstitial")) {
            loadInterstitialAd();
        } else if (mPartner.getType().equalsIgnoreCase("preroll")) {
            loadPreRollAd();
        } else if (mPartner.getType().equalsIgnoreCase("rewardvideo")) {
            loadRewardedAd();
        }
    }

    /**
     * By default an ad is ready only after this mediator has won the auction.
     */
    protected boolean isAdReadyToShow() {
        return isWinner();
    }

    protected abstract void loadInterstitialAd();

    protected abstract void showInterstitialAd();

    protected abstract void showBannerAd();

    protected abstract void showPushdownAd();

    protected abstract void showNativeAd();

    protected void loadPreRollAd() {

    }

    protected void loadRewardedAd() {

    }

    protected void showPreRollAd(PreRollVideoAd preRollVideoAd) {

    }

    protected void showRewardedAd() {

    }

    protected void nativePrefetch(final Context context, final List<Partner> backfillPartners) {
    }

    abstract protected void resume();

    abstract protected void pause();

    abstract protected void clear();

    /**
     * Fires an impression event specific to this mediator implementation
     */
    protected void fireMediatorImpressionEvent() {
    }

    @Deprecated
    protected View getView() {
        return getAdView();
    }

    protected View getAdView() {
        return adView;
    }

    public void setAdView(final View adView) {
        this.adView = adView;
    }

    @Deprecated
    public void saveView(final View view) { setAdView(view); }

    /**
     * The measure depends on how long the request ran: more than 35000 ms for a prefetch, or more
     * than 6000 ms otherwise, reports not-available-after-auction, and anything else reports an
     * empty response. Example: 7000 ms reports not-available when not prefetching, but an empty
     * response when prefetching.
     */
    protected void sendNoFillTracker(Context context, Mediator mediator, Partner partner, int responseTime){
        if (isPrefetch){
            if (responseTime > 35000) {
                NoFillTracker.track(context, mediator, partner, responseTime, LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION.getMeasure());
            } else {
                NoFillTracker.track(context, mediator, partner, responseTime, LVDOConstants.AdStatus.RESPONSE_EMPTY.getMeasure());
            }
        } else {
            if (responseTime > 6000) {
                NoFillTracker.track(context, mediator, partner, responseTime, LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION.getMeasure());
            } else {
                NoFillTracker.track(context, mediator, partner, responseTime, LVDOConstants.AdStatus.RESPONSE_EMPTY.getMeasure());
            }
        }
    }

    void setAuctionId(final String auctionId) { mAuctionId = auctionId; }
    String getAuctionId() { return mAuctionId; }
    void setRewardVideoListener(final MediationRewardVideoListener mediationRewardVideoListener) {
        mMediationRewardVideoListener = mediationRewardVideoListener;
    }

    void setPrerollVideoListener(final MediationPrerollVideoListener prerollVideoListener) {
        mPrerollVideoListener = prerollVideoListener;
    }

    void setVideoUri(final String videoUri) {
        mVideoUri = videoUri;
    }
    String getVideoUri() { return mVideoUri; }

    /**
     * Takes an Object but casts it, so any argument that is not an LVDOAdRequest throws
     * ClassCastException.
     */
    void setAdRequest(final Object request) {
        mLvdoAdRequest = (LVDOAdRequest) request;
    }
    void setAdUnitID(final String adUnitID) { mAdUnitID = adUnitID; }

    void setAdSize(final LVDOAdSize lvdoAdSize) {
        mLvdoAdSize = lvdoAdSize;
    }

    void setBannerAdListener(final MediationBannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    void setInterstitialListener(final MediationInterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }

    void setMediaController(final MediaController mediaController) {
        mController = mediaController;
    }

    MediaController getMediaController() {
        return mController;
    }

    protected boolean isTestModeEnabled() {
        return Chocolate.isTestModeEnabled();
    }

    void addRelatedPartner(final Partner partner) {
        relatedPartners.add(partner);
    }

    protected LinkedList<Partner> getRelatedPartners() {
        return relatedPartners;
    }

    public LVDOConstants.LVDOErrorCode getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(final LVDOConstants.LVDOErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    protected void setPrefetch(final boolean isPrefetch) {
        this.isPrefetch = isPrefetch;
    }

    protected boolean isPrefetch() {
        return isPrefetch;
    }

    protected boolean isConcurrentRequestAllowed(final String adType) {
        return false;
    }

    void setMainTrackingUrl(final String trk) {
        mTrk = trk;
    }

    String getTrackerEndpoint() {
        return trackerEndpoint;
    }

    void setTrackerEndpoint(final String trackerEndpoint) {
        this.trackerEndpoint = trackerEndpoint;
    }

    void setLVDOAdStatus(final LVDOConstants.AdStatus adStatus) {
        mLVDOAdStatus = adStatus;
    }

    LVDOConstants.AdStatus getLVDOAdStatus() {
        return mLVDOAdStatus;
    }

    /**
     * Requires the tracking template and the ad status to be set, or this throws
     * NullPointerException. Each token is replaced in full, for example
     * "p=PARTNER_ID&rt=RESPONSE_TIME" with partner id 12 and response time 340 becomes
     * "p=12&rt=340". The template field itself stays unchanged, so the method can be called again.
     */
    String getEnrichedTrackingUrl() {
        String trackingUrl = mTrk;
        if (trackingUrl.contains(PARTNER_ID)) {
            trackingUrl = trackingUrl.replace(PARTNER_ID, mPartner.getPartnerId());
        }
        if (trackingUrl.contains(STATUS)) {
            trackingUrl = trackingUrl.replace(STATUS, mLVDOAdStatus.getStatus());
        }
        if (trackingUrl.contains(MEASURE)) {
            trackingUrl = trackingUrl.replace(MEASURE, mLVDOAdStatus.getMeasure());
        }
        if (trackingUrl.contains(RESPONSE_TIME)) {
            trackingUrl = trackingUrl.replace(RESPONSE_TIME, "" + mResponseTime);
        }
        if (trackingUrl.contains(YIELD)) {
            trackingUrl = trackingUrl.replace(YIELD, "" + mPartner.getYield());
        }

        // Writes one tab-separated auction result line (auction id, partner, measure, response
        // time, yield, priority) under the "auc_res" tag.
        ElmeliaLogger.i("auc_res", getAuctionId() + "\t" + mPartner.getPartnerName() + "\t" +
                mLVDOAdStatus.getMeasure() + "\t" + mResponseTime + "\t" + mPartner.getYield() + "\t" + mPartner.getPriority());

        // The priority and version parameters are always appended, whether or not any token was
        // found.
        trackingUrl += "&pri=" + mPartner.getPriority() + "&v=2.8.7.a";
        return trackingUrl;
    }

    /**
     * Same as the method above, except that MEASURE takes the caller's value; STATUS still reads
     * the stored ad status, so that status must be set.
     */
    String getEnrichedTrackingUrl(String measure) {
        String trackingUrl = mTrk;
        if (trackingUrl.contains(PARTNER_ID)) {
            trackingUrl = trackingUrl.replace(PARTNER_ID, mPartner.getPartnerId());
        }
        if (trackingUrl.contains(STATUS)) {
            trackingUrl = trackingUrl.replace(STATUS, mLVDOAdStatus.getStatus());
        }
        if (trackingUrl.contains(MEASURE)) {
            trackingUrl = trackingUrl.replace(MEASURE, measure);
        }
        if (trackingUrl.contains(RESPONSE_TIME)) {
            trackingUrl = trackingUrl.replace(RESPONSE_TIME, "" + mResponseTime);
        }
        if (trackingUrl.contains(YIELD)) {
            trackingUrl = trackingUrl.replace(YIELD, "" + mPartner.getYield());
        }

        ElmeliaLogger.i("auc_res", getAuctionId() + "\t" + mPartner.getPartnerName() + "\t" +
                measure + "\t" + mResponseTime + "\t" + mPartner.getYield() + "\t" + mPartner.getPriority());

        trackingUrl += "&pri=" + mPartner.getPriority() + "&v=2.8.7.a";
        return trackingUrl;
    }

    public void setImpressionOrClickTrackingUrl(final String trackingUrl) {
        impressionOrClickTrackingUrl = trackingUrl;
    }

    /**
     * Replaces only PARTNER_ID and MEASURE, and appends nothing. The URL must have been set, or
     * this throws NullPointerException.
     */
    String getImpressionOrClickTrackingUrl(final String measure) {
        String trackingUrl = impressionOrClickTrackingUrl;
        if (trackingUrl.contains(PARTNER_ID)) {
            trackingUrl = trackingUrl.replace(PARTNER_ID, mPartner.getPartnerId());
        }
        if (trackingUrl.contains(MEASURE)) {
            trackingUrl = trackingUrl.replace(MEASURE, measure);
        }
        return trackingUrl;
    }

    String getRewardAdCompleteUrl() {
        return mRewardAdCompleteUrl;
    }

    void setRewardAdCompleteUrl(final String rewardAdCompleteUrl) {
        this.mRewardAdCompleteUrl = rewardAdCompleteUrl;
    }

    /**
     * Reward params are used by position: 0 user id, 1 name, 2 amount, and 3 and 4 lead the digest
     * input, so at least five entries are needed when a digest is made. The replacements are
     * written back into mRewardAdCompleteUrl, so a later call finds those tokens already filled
     * in.
     */
    String getRewardAdTrackingUrl(final List<String> rewardParamList, boolean mustDoDigest) {
        if (TextUtils.isEmpty(mRewardAdCompleteUrl)) {
            return "";
        }

        if (mRewardAdCompleteUrl.contains(PARTNER_ID)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(PARTNER_ID, mPartner.getPartnerId());
        }
        if (mRewardAdCompleteUrl.contains(REWARDED_USER_ID)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_USER_ID, rewardParamList.get(0));
        }
        if (mRewardAdCompleteUrl.contains(REWARDED_NAME)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_NAME, rewardParamList.get(1));
        }
        if (mRewardAdCompleteUrl.contains(REWARDED_AMOUNT)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_AMOUNT, rewardParamList.get(2));
        }

        // prepare time stamp
        long timeStamp = System.currentTimeMillis();
        // The one timestamp taken above goes into both the URL and the digest input, so the two
        // match.
        if (mRewardAdCompleteUrl.contains(REWARDED_TIMESTAMP)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_TIMESTAMP, timeStamp + "");
        }

        // With no DIGEST token, or with mustDoDigest false, no digest is made, and any DIGEST
        // token is left in the URL unchanged.
        if (mRewardAdCompleteUrl.contains(REWARDED_DIGEST) && mustDoDigest) {
            // prepare digest
            StringBuilder sb = new StringBuilder();
            sb.append(rewardParamList.get(3)).append(rewardParamList.get(4))
                    .append(rewardParamList.get(0)) // USER ID
                    .append(rewardParamList.get(2)) // AMOUNT
                    .append(rewardParamList.get(1)) // NAME
                    .append(timeStamp);

            // the leading element is left out of the log
            ElmeliaLogger.d("MediatorDigest", "Input :" + sb.substring(String.valueOf(rewardParamList.get(3)).length()));
            // The concatenated input is passed through getSHA256 twice, and the outer result
            // replaces the token.
            String digest = LVDOAdUtil.getSHA256(LVDOAdUtil.getSHA256(sb.toString()));
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_DIGEST, digest);
        }

        return mRewardAdCompleteUrl;
    }

    void setResponseTime(final long responseTime) {
        mResponseTime = responseTime;
    }

    long getResponseTime() {
        return mResponseTime;
    }

    void setHasAd(boolean hasAd) {
        this.hasAd = hasAd;
    }

    boolean hasAd() {
        return hasAd;
    }

    boolean isWinner() {
        return mLVDOAdStatus != null && mLVDOAdStatus == LVDOConstants.AdStatus.WON;
    }

    /**
     * onPause and onResume only forward to the subclass hooks.
     */
    void onPause() {
        pause();
    }

    void onResume() {
        resume();
    }

    @Override
    public String toString() {
        return "Mediator(" + MediatorInfo.getName(this) +
                ")  Priority: " + MediatorInfo.getPriority(this) +
                "  Yield: " + MediatorInfo.getYield(this) +
                "  Type: " + MediatorInfo.getType(this) +
                "  Response Time: " + getResponseTime() +
                "  hasAd ->" + hasAd +
                "  isWinner -> " + isWinner() +
                "  AuctionId: " + mAuctionId +
                "  Status: " + mLVDOAdStatus;
    }

    /**
     * Default minimum Android API level (17); subclasses may override it.
     */
    protected int minSDKIntVersion() { return Build.VERSION_CODES.JELLY_BEAN_MR1; }

    boolean getCOPPAConfig() {
        return mCOPPAEnable;
    }

    void setCOPPAConfig(boolean coppa) {
        mCOPPAEnable = coppa;
    }

    /**
     * Subclasses report auto-close support here; the flag itself is final and is stored
     * separately.
     */
    protected boolean isAutoCloseSupported() {
        return false;
    }

    protected final boolean isAutoClose() {
        return doAutoClose;
    }

    protected final void setAutoClose(boolean autoClose) {
        doAutoClose = autoClose;
    }

    protected boolean isGDPRReady() {
        return false;
    }

    void setAuctionSecret(String auctionSecret) {
        this.auctionSecret = auctionSecret;
    }

    String getAuctionSecret() {
        return auctionSecret;
    }
}
