package com.sellenia.sitesurvey.ui.handle;

class CacheClearer implements Runnable {

    final DefaultHandleSystem handleSystem;

    CacheClearer(DefaultHandleSystem handleSystem) {
        this.handleSystem = handleSystem;
    }

    @Override
    public void run() {
        // With nothing selected, only the cache is cleared and no selection event fires.
        if (handleSystem.handleSelection.isEmpty()) {
            handleSystem.clearCache();
            return;
        }
        handleSystem.clearCacheAndFireSelectionUpdate();
    }

}
