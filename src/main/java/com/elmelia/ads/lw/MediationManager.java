/*
 * start() reads the partner list, builds and configures one mediator per network/type group, posts
 * the time limit and asks each for an ad; reply() records each answer until close() runs once.
 * close() picks the winner by Mediator.partnerComparator among the filled mediators, not by speed,
 * sends one tracking URL per mediator, starts the winner's 30-minute expiry and tells the client.
 * After that only the winner's events reach the client. Process-wide state is shared across
 * auctions: the cached settings, the set of initialised networks and MediationStateManager's
 * in-progress flags.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * One auction among the partners of some ad types, read from the SDK's settings
 * (res/raw/elmelia_settings.json): one Mediator per network and type. Replies come back through
 * the Mediation*Listener callbacks; the auction closes when all replied or at the time limit.
 * Its client hears the result as one mediator would tell it (loaded with the winner, or failed
 * with NO_FILL and no mediator), then the winner's later events; a PrefetchCallback client hears
 * only whether a winner is ready.
 */
class MediationManager implements MediationBannerListener, MediationInterstitialListener,
        MediationRewardVideoListener, MediationPrerollVideoListener {
    private static final String TAG = "MediationManager";
    /**
     * Wait in ms before a normal auction closes with whatever answered; prefetch auctions get 35
     * s.
     */
    private static final long TIME_LIMIT = 6000L;
    private static final long PREFETCH_TIME_LIMIT = 35000L;
    /** A winner not shown within this time of its auction is no longer ready. */
    private static final long AD_EXPIRY = 30 * 60 * 1000L;
    /**
     * Parsed once per process on first use and then reused by every auction.
     */
    private static JSONObject sSettings;
    /** Networks whose mediator init (their native prefetch) already ran in this process. */
    private static final Set<String> sInitialized = new HashSet<>();

    private final Context context;
    private final String[] types;
    private final List<Mediator> mediators = new ArrayList<>();
    /**
     * Mediators that already answered; a second answer from the same one is ignored.
     */
    private final Set<Mediator> replied = new HashSet<>();
    /** The filled mediators with the ad (or view) each reported. */
    private final Map<Mediator, Object> ads = new HashMap<>();
    /**
     * Typed Object because tellClient() and winnerClient() pick the callback kind by instanceof;
     * null after destroy().
     */
    private Object client;
    /**
     * Null until close(), and stays null when nothing filled.
     */
    private Mediator winner;
    private boolean closed;
    private long startTime;
    /**
     * elapsedRealtime deadline; zero until close() finds a winner.
     */
    private long adExpiry;

    MediationManager(Context context, String... types) {
        this.context = context;
        this.types = types;
    }

    private static JSONObject getSettings(Context context) {
        if (sSettings == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.elmelia_settings)) {
                // The \A delimiter makes next() return the whole resource as one string.
                sSettings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                // A missing or malformed settings file makes start() throw.
                throw new IllegalStateException("unreadable elmelia_settings", e);
            }
        }
        return sSettings;
    }

    private static Mediator newMediator(Partner partner, Context context) {
        switch (partner.getNetwork()) {
            case "adcolony": return new AdColonyMediator(partner, context);
            case "amazon": return new AmazonMediator(partner, context);
            case "applovin": return new AppLovinMediator(partner, context);
            case "criteo": return new CriteoMediator(partner, context);
            case "facebook": return new FacebookMediator(partner, context);
            case "google": return new GoogleMediator(partner, context);
            case "mopub": return new MoPubMediator(partner, context);
            case "tapjoy": return new TapjoyMediator(partner, context);
            case "elmelia": return new ElmeliaMediator(partner, context);
            // Unknown networks give null, and start() skips that group with a log.
            default: return null;
        }
    }

    /**
     * A client joining a closed auction (a prefetched one) hears its result at once.
     */
    void setClient(Object client) {
        this.client = client;
        if (closed) tellClient();
    }

    /**
     * Runs the auction. videoUri is the preroll VAST tag; null gives each partner its ad unit id.
     */
    void start(LVDOAdRequest request, LVDOAdSize size, String videoUri, String skipPartnerName, boolean prefetch) {
        JSONObject settings = getSettings(context);
        String auctionId = UUID.randomUUID().toString();
        // elapsedRealtime is monotonic, so response times and expiry ignore wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        List<String> typeList = Arrays.asList(types);
        // Insertion order keeps the groups, and so the mediators list, in the order each
        // network/type first appears in settings.
        Map<String, List<Partner>> groups = new LinkedHashMap<>();
        // Every partner of a network, of any type, since a network's init gets them all.
        Map<String, List<Partner>> networks = new HashMap<>();
        JSONArray list = settings.optJSONArray("partners");
        for (int i = 0; list != null && i < list.length(); i++) {
            Partner p = new Partner(list.optJSONObject(i));
            if (!networks.containsKey(p.getNetwork())) networks.put(p.getNetwork(), new ArrayList<Partner>());
            networks.get(p.getNetwork()).add(p);
            if (!typeList.contains(p.getType())) continue;
            // E.g. two google banner entries share the key "google/banner" and become one
            // mediator.
            String key = p.getNetwork() + "/" + p.getType();
            if (!groups.containsKey(key)) groups.put(key, new ArrayList<Partner>());
            groups.get(key).add(p);
        }

        for (List<Partner> group : groups.values()) {
            Collections.sort(group, Mediator.partnerComparator);
            // The first after sorting becomes the mediator; the rest of the group join it as
            // related partners (none when the group has one entry).
            Partner partner = group.get(0);
            Mediator m = newMediator(partner, context);
            if (m == null) {
                ElmeliaLogger.e(TAG, "unknown network: " + partner.getNetwork());
                continue;
            }
            for (Partner related : group.subList(1, group.size())) m.addRelatedPartner(related);
            // Set.add is true only the first time, so each network's init runs once per process,
            // even if this mediator is then skipped, and it gets that network's partners of every
            // type.
            if (sInitialized.add(partner.getNetwork())) m.init(context, networks.get(partner.getNetwork()));
            // Skipped are: a device below the mediator's minimum API level, a network not
            // GDPR-ready for a user subject to GDPR, a partner and type already requesting where
            // concurrent requests are not allowed, and the partner the caller asked to skip.
            if (Build.VERSION.SDK_INT < m.minSDKIntVersion()
                    || (Chocolate.isSubjectToGDPR(context) && !m.isGDPRReady())
                    || (!m.isConcurrentRequestAllowed(partner.getType())
                        && MediationStateManager.isAdRequestInProgress(partner.getPartnerName(), partner.getType()))
                    || partner.getPartnerName().equals(skipPartnerName)) {
                ElmeliaLogger.d(TAG, "skipped " + m);
                continue;
            }
            m.setBannerAdListener(this);
            m.setInterstitialListener(this);
            m.setRewardVideoListener(this);
            m.setPrerollVideoListener(this);
            m.setAdRequest(request);
            // COPPA is on only for the string "true", in any case.
            m.setCOPPAConfig(request != null && "true".equalsIgnoreCase(request.getCOPPAConfig()));
            m.setAdUnitID(partner.getAdUnitId());
            m.setAdSize(size);
            // Preroll passes its VAST tag here; other types get the ad unit id as video URI.
            m.setVideoUri(videoUri != null ? videoUri : partner.getAdUnitId());
            // Every mediator of this auction shares the one auction id in its tracking URL.
            m.setMainTrackingUrl(settings.optString("trk").replace("AUCTION_ID", auctionId));
            m.setImpressionOrClickTrackingUrl(settings.optString("impression_url"));
            m.setRewardAdCompleteUrl(settings.optString("reward_url"));
            m.setAuctionId(auctionId);
            m.setAuctionSecret(settings.optString("digest_secret"));
            m.setPrefetch(prefetch);
            m.setAutoClose(m.isAutoCloseSupported() && settings.optBoolean("auto_close"));
            mediators.add(m);
        }

        // Posted before any fetch so a partner that never answers cannot hold the auction open;
        // the timer is not cancelled, and close() returns early if it already ran.
        LVDOAdUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, prefetch ? PREFETCH_TIME_LIMIT : TIME_LIMIT);
        for (Mediator m : mediators) {
            // Marked before fetchAd(), so an answer given inside that call still finds the flag
            // set to clear.
            MediationStateManager.setAdRequestInProgress(MediatorInfo.getName(m), MediatorInfo.getType(m), true);
            // A partner that throws (e.g. one that needs an Activity) counts as an empty reply.
            try {
                m.fetchAd();
            } catch (Throwable t) {
                ElmeliaLogger.e(TAG, "fetchAd failed: " + m + " " + t);
                reply(m, null, false);
            }
        }
        // With no mediators the auction closes at once, and a client already set hears NO_FILL
        // before start() returns.
        if (mediators.isEmpty()) close();
    }

    private void reply(Mediator m, Object ad, boolean filled) {
        // Cleared before the checks below, so even a late or repeated answer clears the flag.
        MediationStateManager.clearAdRequestInProgress(Collections.singletonList(m), MediatorInfo.getType(m));
        // Answers after close(), from mediators of another auction, or repeated ones change
        // nothing more.
        if (closed || !mediators.contains(m) || !replied.add(m)) return;
        m.setResponseTime(SystemClock.elapsedRealtime() - startTime);
        m.setHasAd(filled);
        if (filled) ads.put(m, ad);
        // E.g. with three mediators, the third answer closes at once instead of waiting for the
        // time limit.
        if (replied.size() == mediators.size()) close();
    }

    private void close() {
        if (closed) return;
        closed = true;
        long now = SystemClock.elapsedRealtime();
        // ads is a HashMap, so its order is arbitrary; the sort makes the winner the first filled
        // mediator by partnerComparator, not the first to answer.
        List<Mediator> filled = new ArrayList<>(ads.keySet());
        Collections.sort(filled, new Comparator<Mediator>() {
            @Override
            public int compare(Mediator lhs, Mediator rhs) {
                return Mediator.partnerComparator.compare(lhs.mPartner, rhs.mPartner);
            }
        });
        winner = filled.isEmpty() ? null : filled.get(0);
        String[] urls = new String[mediators.size()];
        for (int i = 0; i < urls.length; i++) {
            Mediator m = mediators.get(i);
            // A silent mediator is charged the full time so far, about 6000 ms when the normal
            // limit closed the auction.
            if (!replied.contains(m)) m.setResponseTime(now - startTime);
            // Checked in this order, so the winner is WON even though it also has an ad, and a
            // mediator that answered empty is RESPONSE_EMPTY.
            m.setLVDOAdStatus(m == winner ? LVDOConstants.AdStatus.WON
                    : m.hasAd() ? LVDOConstants.AdStatus.LOST
                    : replied.contains(m) ? LVDOConstants.AdStatus.RESPONSE_EMPTY
                    : LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION);
            urls[i] = m.getEnrichedTrackingUrl();
        }
        // One batch with a URL per mediator, winner or not.
        new TrackingUrlSender(context).send(urls);
        // Only a winner starts the 30-minute expiry.
        if (winner != null) setAdExpiry();
        tellClient();
    }

    private void tellClient() {
        LVDOConstants.LVDOErrorCode noFill = LVDOConstants.LVDOErrorCode.NO_FILL;
        // HashMap accepts the null key, so no winner gives a null ad.
        Object ad = ads.get(winner);
        // The first matching listener type wins; a client of none of these types, or a null
        // client, hears nothing.
        if (client instanceof MediationBannerListener) {
            MediationBannerListener l = (MediationBannerListener) client;
            // The failure carries no mediator, which the banner facade reads as the auction's end.
            if (winner != null) l.onBannerAdLoaded(winner, (View) ad); else l.onBannerAdFailed(null, null, noFill);
        } else if (client instanceof MediationInterstitialListener) {
            MediationInterstitialListener l = (MediationInterstitialListener) client;
            if (winner != null) l.onInterstitialLoaded(winner, ad); else l.onInterstitialFailed(null, null, noFill);
        } else if (client instanceof MediationRewardVideoListener) {
            MediationRewardVideoListener l = (MediationRewardVideoListener) client;
            if (winner != null) l.onRewardedVideoLoaded(winner, ad); else l.onRewardedVideoFailed(null, null, noFill);
        } else if (client instanceof MediationPrerollVideoListener) {
            MediationPrerollVideoListener l = (MediationPrerollVideoListener) client;
            if (winner != null) l.onPrerollAdLoaded(winner, (View) ad); else l.onPrerollAdFailed(null, null, noFill);
        } else if (client instanceof PrefetchCallback) {
            ((PrefetchCallback) client).onPrefetchComplete(winner != null);
        }
    }

    /** The client as the given listener type when m is the winner, else null. */
    private <T> T winnerClient(Mediator m, Class<T> type) {
        // Filters out events from losers, and every event once destroy() has nulled the client.
        return m != null && m == winner && type.isInstance(client) ? type.cast(client) : null;
    }

    Mediator getWinner() {
        return winner;
    }

    String getWinningPartnerName() {
        return winner == null ? null : MediatorInfo.getName(winner);
    }

    long getAdExpiry() {
        return adExpiry;
    }

    void setAdExpiry() {
        adExpiry = SystemClock.elapsedRealtime() + AD_EXPIRY;
    }

    boolean isReady() {
        // Needs a winner, the winner's own readiness, and the clock before the 30-minute deadline.
        return winner != null && winner.isAdReadyToShow() && SystemClock.elapsedRealtime() < adExpiry;
    }

    void pause() {
        if (winner != null) winner.onPause();
    }

    void resume() {
        if (winner != null) winner.onResume();
    }

    void destroy() {
        // winner stays set, so getWinningPartnerName() still answers after destroy().
        if (winner != null) winner.clear();
        client = null;
    }

    @Override
    public void onBannerAdLoaded(Mediator m, View view) {
        // A fill counts as an answer; one after close() is ignored.
        reply(m, view, true);
    }

    @Override
    public void onBannerAdFailed(Mediator m, View view, LVDOConstants.LVDOErrorCode errorCode) {
        MediationBannerListener l = winnerClient(m, MediationBannerListener.class);
        // Before close() no winner exists, so every failure is an answer; after it, a winner's
        // failure is a later event forwarded to the client, and a loser's is dropped by reply().
        if (l != null) l.onBannerAdFailed(m, view, errorCode); else reply(m, view, false);
    }

    @Override
    public void onBannerAdClicked(Mediator m, View view) {
        MediationBannerListener l = winnerClient(m, MediationBannerListener.class);
        // Clicks and closes count only from the winner.
        if (l != null) l.onBannerAdClicked(m, view);
    }

    @Override
    public void onBannerAdClosed(Mediator m, View view) {
        MediationBannerListener l = winnerClient(m, MediationBannerListener.class);
        if (l != null) l.onBannerAdClosed(m, view);
    }

    @Override
    public void onInterstitialLoaded(Mediator m, Object ad) {
        reply(m, ad, true);
    }

    @Override
    public void onInterstitialFailed(Mediator m, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        MediationInterstitialListener l = winnerClient(m, MediationInterstitialListener.class);
        if (l != null) l.onInterstitialFailed(m, ad, errorCode); else reply(m, ad, false);
    }

    @Override
    public void onInterstitialShown(Mediator m, Object ad) {
        MediationInterstitialListener l = winnerClient(m, MediationInterstitialListener.class);
        if (l != null) l.onInterstitialShown(m, ad);
    }

    @Override
    public void onInterstitialClicked(Mediator m, Object ad) {
        MediationInterstitialListener l = winnerClient(m, MediationInterstitialListener.class);
        if (l != null) l.onInterstitialClicked(m, ad);
    }

    @Override
    public void onInterstitialDismissed(Mediator m, Object ad) {
        MediationInterstitialListener l = winnerClient(m, MediationInterstitialListener.class);
        if (l != null) l.onInterstitialDismissed(m, ad);
    }

    @Override
    public void onRewardedVideoLoaded(Mediator m, Object ad) {
        reply(m, ad, true);
    }

    @Override
    public void onRewardedVideoFailed(Mediator m, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        MediationRewardVideoListener l = winnerClient(m, MediationRewardVideoListener.class);
        if (l != null) l.onRewardedVideoFailed(m, ad, errorCode); else reply(m, ad, false);
    }

    @Override
    public void onRewardedVideoShown(Mediator m, Object ad) {
        MediationRewardVideoListener l = winnerClient(m, MediationRewardVideoListener.class);
        if (l != null) l.onRewardedVideoShown(m, ad);
    }

    @Override
    public void onRewardedVideoShownError(Mediator m, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        MediationRewardVideoListener l = winnerClient(m, MediationRewardVideoListener.class);
        if (l != null) l.onRewardedVideoShownError(m, ad, errorCode);
    }

    @Override
    public void onRewardedVideoCompleted(Mediator m, Object ad) {
        MediationRewardVideoListener l = winnerClient(m, MediationRewardVideoListener.class);
        if (l != null) l.onRewardedVideoCompleted(m, ad);
    }

    @Override
    public void onRewardedVideoDismissed(Mediator m, Object ad) {
        MediationRewardVideoListener l = winnerClient(m, MediationRewardVideoListener.class);
        if (l != null) l.onRewardedVideoDismissed(m, ad);
    }

    @Override
    public void onPrerollAdLoaded(Mediator m, View view) {
        reply(m, view, true);
    }

    @Override
    public void onPrerollAdFailed(Mediator m, View view, LVDOConstants.LVDOErrorCode errorCode) {
        MediationPrerollVideoListener l = winnerClient(m, MediationPrerollVideoListener.class);
        if (l != null) l.onPrerollAdFailed(m, view, errorCode); else reply(m, view, false);
    }

    @Override
    public void onPrerollAdShown(Mediator m, View view) {
        MediationPrerollVideoListener l = winnerClient(m, MediationPrerollVideoListener.class);
        if (l != null) l.onPrerollAdShown(m, view);
    }

    @Override
    public void onPrerollAdClicked(Mediator m, View view) {
        MediationPrerollVideoListener l = winnerClient(m, MediationPrerollVideoListener.class);
        if (l != null) l.onPrerollAdClicked(m, view);
    }

    @Override
    public void onPrerollAdCompleted(Mediator m, View view) {
        MediationPrerollVideoListener l = winnerClient(m, MediationPrerollVideoListener.class);
        if (l != null) l.onPrerollAdCompleted(m, view);
    }
}
