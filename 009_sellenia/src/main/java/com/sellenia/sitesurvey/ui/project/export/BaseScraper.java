/*
 * Implements each scraper operation as an empty method, so login, floor listing, download and
 * cancel have no effect and no callback is ever invoked.
 */
package com.sellenia.sitesurvey.ui.project.export;

import com.sellenia.sitesurvey.project.wcsimport.DownloadCallback;
import com.sellenia.sitesurvey.project.wcsimport.ListFloorsCallback;
import com.sellenia.sitesurvey.project.wcsimport.LoginCallback;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.sitesurvey.project.wcsimport.Scraper;

/**
 * Scraper base that does nothing.
 */
public class BaseScraper implements Scraper {

    /**
     * Subclasses override only the operations they support; a caller of an operation left empty
     * here must not wait on its callback, since it never fires.
     */
    @Override
    public void login(String username, String password, String ipOrFqdn, LoginCallback callback) {
    }

    @Override
    public void listFloors(ListFloorsCallback callback) {
    }

    @Override
    public void downloadFloor(ScrapedFloor floor, DownloadCallback callback) {
    }

    @Override
    public void cancel() {
    }

}
