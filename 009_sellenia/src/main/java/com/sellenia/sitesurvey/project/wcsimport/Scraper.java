package com.sellenia.sitesurvey.project.wcsimport;

/**
 * Facade for scraping data from WCS server
 */
public interface Scraper {
    /**
     * Logs into the WCS server. 
     * Query operations (listFloors, downloadFloor) can succeed only after successful login. 
     */
    public abstract void login(String host, String username, String password, LoginCallback callback);

    /**
     * Fetches information about all floors available on WCS server.
     * It fetches list of sites, list of buildings for each site and list of floors for each building.
     */
    public abstract void listFloors(ListFloorsCallback callback);

    /**
     * Downloads given floor.
     */
    public abstract void downloadFloor(ScrapedFloor floor, DownloadCallback callback);

    /**
     * Cancels all outstanding operations
     */
    public abstract void cancel();
}
