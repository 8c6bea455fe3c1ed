package com.google.ads.mediation.nend;

/**
 * Stand-in for the nend mediation adapter's network extras. It holds no settings.
 */
public class NendAdapterExtras {
}
