package com.sellenia.sitesurvey.project.wcsimport;

import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

/**
 * Trust strategy that accepts any certificate chain. The constructor argument is not kept.
 */
class AcceptAllTrustStrategy implements TrustStrategy {
    /**
     * Trusts every certificate chain, which might potentially be harmful.
     */
    AcceptAllTrustStrategy(QueueingAsyncScraper queueingAsyncScraper) {
    }

    @Override
    public boolean isTrusted(X509Certificate[] chain, String authType) {
        return true;
    }
}
