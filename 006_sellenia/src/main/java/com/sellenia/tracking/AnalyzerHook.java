package com.sellenia.tracking;

// Written from its callers (the Delegating* forwarders and ForwardingParticleStore): a forwarder that can drop its delegate.
/**
 * A forwarder whose delegate can be reset to its default.
 */
public interface AnalyzerHook {

    void reset();
}
