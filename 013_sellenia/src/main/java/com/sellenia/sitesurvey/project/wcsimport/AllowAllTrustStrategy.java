/*
 * Implements the HttpClient TrustStrategy hook, keeping a reference to a QueueingAsyncScraper and
 * answering every certificate check with false.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

class AllowAllTrustStrategy implements TrustStrategy
{
    final QueueingAsyncScraper scraper;

    AllowAllTrustStrategy(QueueingAsyncScraper scraper)
    {
        this.scraper = scraper;
    }

    @Override
    public boolean isTrusted(X509Certificate[] chain, String authType)
    {
        // False leaves the chain to the standard trust manager's verification.
        return false;
    }
}
