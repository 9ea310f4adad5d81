package com.elmelia.ads.lw;

/**
 * Reads a mediator's partner details for logs and request bookkeeping.
 */
final class MediatorInfo {

    private MediatorInfo() {}

    static String getName(Mediator mediator) { return mediator.mPartner.getPartnerName(); }

    static int getPriority(Mediator mediator) { return mediator.mPartner.getPriority(); }

    static float getYield(Mediator mediator) { return mediator.mPartner.getYield(); }

    static String getType(Mediator mediator) { return mediator.mPartner.getType(); }
}
