/*
 * Build kinds, which Version.compare ranks in declared order: alpha, beta, default.
 */
package com.sellenia.sitesurvey.version;

enum BuildNumberType {

    ALPHA, BETA, DEFAULT
}
