/*
 * Callback that receives the loaded usage report and whether it must be written back.
 */
package com.sellenia.support;

import java.io.IOException;

interface UsageCallback {
    void usages(ActiveUsageReport usages, boolean save) throws IOException;
}
