package com.sellenia.tracking;

// Written from its callers and implementers (QuantityGrid, NullEstimateSource, SignalVectorizer):
// they use exactly RadioEnvironment's members, and NullEstimateSource serves as RadioEnvironment.DEFAULT2.
/**
 * Per-slot quantity data of a positioning model; another name of RadioEnvironment.
 */
public interface ModelContext extends RadioEnvironment {
}
