/*
 * A disposable with nothing to release, used before any binding exists.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

class NoOpDisposable implements Disposable {

    @Override
    public void dispose() {
        // No-op
    }
}
