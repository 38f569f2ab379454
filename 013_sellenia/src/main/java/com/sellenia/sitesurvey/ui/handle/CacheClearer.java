package com.sellenia.sitesurvey.ui.handle;

class CacheClearer implements Runnable {

    final DefaultHandleSystem handleSystem;

    CacheClearer(DefaultHandleSystem handleSystem) {
        this.handleSystem = handleSystem;
    }

    @Override
    public void run() {
        // With nothing selected, the cache is kept and no selection event fires.
        if (handleSystem.handleSelection.isEmpty()) {
            return;
        }
        handleSystem.clearCacheAndFireSelectionUpdate();
    }

}
