package com.elmelia.ads.lw;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own preroll partner. It fetches the VAST document at the video URI, follows Wrapper
 * tags to the inline ad and plays that in a VASTPlayer. Other formats do nothing.
 */
public class ElmeliaMediator extends Mediator {

    private static final String TAG = "ElmeliaMediator";
    private static final String USER_AGENT = "chocolate";
    // Wrappers followed at most before the chain counts as no fill.
    private static final int MAX_WRAPPERS = 5;

    private ElmeliaPrerollAdListener prerollListener;
    private VASTPlayer vastPlayer;

    public ElmeliaMediator(Partner partner, Context context) {
        super(partner, context);
    }

    @Override
    protected void loadPreRollAd() {
        prerollListener = new ElmeliaPrerollAdListener(this, mPartner, mPrerollVideoListener);
        fetchVast(getVideoUri(), new ArrayList<String>(), new ArrayList<MVDOVastXmlParser>());
    }

    /**
     * Fetches and parses one VAST document. A Wrapper's VASTAdTagURI is fetched in turn; the inline
     * ad at the end of the chain gets the URIs followed, in order, through addVastTagUrl, and the
     * wrappers' impression URLs and trackings, so every ad server in the chain is told.
     */
    private void fetchVast(final String url, final List<String> vastTagUrls, final List<MVDOVastXmlParser> wrappers) {
        ElmeliaLogger.d(TAG, "fetching VAST: " + url);
        LVDOAdUtil.executeHttpGet(url, USER_AGENT, new LVDOAdUtil.HttpGetListener() {
            @Override
            public void onResponse(String body) {
                // null: the request failed (a missing or bad URI included)
                if (body == null) {
                    prerollListener.onPrerollAdFailed(null, LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                    return;
                }
                final List<String> wrappedUrls = new ArrayList<>();
                MVDOVastXmlParser parser;
                try {
                    parser = new MVDOVastXmlParser(new MVDOVastXmlParser.WrapperListener() {
                        @Override
                        public void onWrapperVastUri(String uri) {
                            wrappedUrls.add(uri);
                        }
                    }, body);
                } catch (Exception e) {
                    ElmeliaLogger.e(TAG, "VAST parse failed: " + e);
                    prerollListener.onPrerollAdFailed(null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    return;
                }

                if (parser.isWrapper()) {
                    if (wrappedUrls.isEmpty() || vastTagUrls.size() >= MAX_WRAPPERS) {
                        prerollListener.onPrerollAdFailed(null, LVDOConstants.LVDOErrorCode.NO_FILL);
                        return;
                    }
                    vastTagUrls.add(wrappedUrls.get(0));
                    wrappers.add(parser);
                    fetchVast(wrappedUrls.get(0), vastTagUrls, wrappers);
                    return;
                }

                if (parser.getFirstMediaUrl() == null) {
                    prerollListener.onPrerollAdFailed(null, LVDOConstants.LVDOErrorCode.NO_FILL);
                    return;
                }
                for (String vastTagUrl : vastTagUrls) {
                    parser.addVastTagUrl(vastTagUrl);
                }
                for (MVDOVastXmlParser wrapper : wrappers) {
                    parser.getImpressionUrls().addAll(wrapper.getImpressionUrls());
                    parser.getTrackings().addAll(wrapper.getTrackings());
                }
                createPlayer(parser);
            }
        });
    }

    private void createPlayer(MVDOVastXmlParser parser) {
        vastPlayer = new VASTPlayer(mContext, parser, "preroll");
        vastPlayer.setPrerollAdListener(prerollListener);
        vastPlayer.setEventListener(new AdEventListener() {
            @Override
            public void onImpression(Object ad) {
                new TrackingUrlSender(mContext).send(getImpressionOrClickTrackingUrl("impression"));
            }

            @Override
            public void onAdClicked(Object ad) {
                new TrackingUrlSender(mContext).send(getImpressionOrClickTrackingUrl("click"));
            }

            @Override
            public void onAdCompleted(Object ad) {
                ElmeliaLogger.d(TAG, "preroll completed");
            }

            @Override
            public void onAdFailed(Object ad, LVDOConstants.LVDOErrorCode errorCode) {
                ElmeliaLogger.d(TAG, "preroll failed: " + errorCode);
            }
        });
        prerollListener.onPrerollAdLoaded(vastPlayer);
    }

    @Override
    protected void showPreRollAd(PreRollVideoAd preRollVideoAd) {
        if (vastPlayer == null) {
            if (prerollListener != null) {
                prerollListener.onPrerollAdFailed(null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        if (preRollVideoAd != null) {
            preRollVideoAd.removeAllViews();
            preRollVideoAd.addView(vastPlayer);
        }
        // Shown is reported by the player once playback is under way.
        vastPlayer.playVideo(0);
    }

    @Override
    protected void loadInterstitialAd() {
        // No interstitial from the SDK's own partner
    }

    @Override
    protected void showInterstitialAd() {
        // No interstitial from the SDK's own partner
    }

    @Override
    protected void showBannerAd() {
        // No banner from the SDK's own partner
    }

    @Override
    protected void showPushdownAd() {
        // No pushdown ad from the SDK's own partner
    }

    @Override
    protected void showNativeAd() {
        // No native ad from the SDK's own partner
    }

    @Override
    protected void pause() {
        if (vastPlayer != null) {
            vastPlayer.handlePause();
        }
    }

    @Override
    protected void resume() {
        if (vastPlayer != null) {
            vastPlayer.resumeAd();
        }
    }

    @Override
    protected void clear() {
        if (vastPlayer != null) {
            vastPlayer.cleanup();
            vastPlayer = null;
        }
    }
}
