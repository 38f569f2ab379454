/*
 * Walks sites, buildings and floors on the queue thread and collects every floor into one list.
 * Sites are parsed from the main page. For each site, a GET of its iframe page is awaited and
 * parsed into buildings; for each building, another awaited GET is parsed into floors, each kept
 * with its site and building. Each pending future goes into currentRequest so cancel can abort it,
 * and acceptingRequests is checked before each request. Only a finished walk posts the list
 * through FloorsDeliverer.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class FloorsWorker extends FailReportingRunnable {
    final HttpResponse mainPageResponse;
    final MainPageCallback mainPageCallback;
    FloorsWorker(MainPageCallback mainPageCallback, Executor callbackExecutor, OperationCallback operationCallback, HttpResponse mainPageResponse) {
        super(callbackExecutor, operationCallback);
        this.mainPageCallback = mainPageCallback;
        this.mainPageResponse = mainPageResponse;
    }

    @Override
    public void doRun() {
        List<ScrapedFloor> floors = new ArrayList<>();
        // A parse failure sends onFail through this executor; it is noted so nothing is delivered
        // after it.
        AtomicBoolean parseFailed = new AtomicBoolean(false);
        // The parse helpers call this executor only from sendOnFail and then return an empty list.
        // Setting the flag inside execute is therefore what tells a failed parse apart from a page
        // with no entries, and onFail is still passed on.
        Executor failExecutor = command -> {
            parseFailed.set(true);
            mainPageCallback.listFloorsTask.scraper.callbackExecutor.execute(command);
        };
        List<Entry> sites = QueueingAsyncScraper.parseSites(mainPageResponse, mainPageCallback.listFloorsTask.callback, failExecutor, QueueingAsyncScraper.LOGGER);
        if (parseFailed.get()) {
            return;
        }

        for (Entry site : sites) {
            // A non-numeric key makes parseLong throw NumberFormatException, which this method
            // does not catch.
            ScrapedSite scrapedSite = new ScrapedSite(Long.parseLong(site.key), site.name);
            if (!mainPageCallback.listFloorsTask.scraper.acceptingRequests) {
                return;
            }
            // The future is awaited with get() below, so requests go out one at a time in site and
            // building order.
            Future future = mainPageCallback.listFloorsTask.scraper.client.execute(new HttpGet(Urls.makeHiddenIframeUrl(mainPageCallback.listFloorsTask.scraper.host, site.key)),
                    new NoOpCallback(mainPageCallback.listFloorsTask.scraper.callbackExecutor, mainPageCallback.listFloorsTask.callback));
            // Lets cancel() abort the request this thread is waiting on.
            mainPageCallback.listFloorsTask.scraper.currentRequest = future;
            try {
                HttpResponse siteResponse = (HttpResponse) future.get();
                if (future.isCancelled()) {
                    return;
                }
                List<Entry> buildings = QueueingAsyncScraper.parseBuildings(siteResponse, mainPageCallback.listFloorsTask.callback, failExecutor, QueueingAsyncScraper.LOGGER);
                if (parseFailed.get()) {
                    return;
                }

                for (Entry building : buildings) {
                    ScrapedBuilding scrapedBuilding = new ScrapedBuilding(Long.parseLong(building.key), building.name);
                    if (!mainPageCallback.listFloorsTask.scraper.acceptingRequests) {
                        return;
                    }
                    Future future2 = mainPageCallback.listFloorsTask.scraper.client.execute(new HttpGet(Urls.makeHiddenIframeUrl(mainPageCallback.listFloorsTask.scraper.host, building.key)),
                            new NoOpCallback(mainPageCallback.listFloorsTask.scraper.callbackExecutor, mainPageCallback.listFloorsTask.callback));
                    mainPageCallback.listFloorsTask.scraper.currentRequest = future2;
                    // Checked before waiting as well as after, so a request that is already
                    // cancelled is not waited on.
                    if (future2.isCancelled()) {
                        return;
                    }
                    HttpResponse buildingResponse = (HttpResponse) future2.get();
                    if (future2.isCancelled()) {
                        return;
                    }
                    List<Entry> floorEntries = QueueingAsyncScraper.parseFloors(buildingResponse, mainPageCallback.listFloorsTask.callback, failExecutor, QueueingAsyncScraper.LOGGER);
                    if (parseFailed.get()) {
                        return;
                    }
                    // For example, 2 sites with 3 buildings each and 4 floors per building give 24
                    // floors after 8 awaited requests: 2 for the sites and 6 for the buildings.
                    for (Entry floor : floorEntries) {
                        floors.add(new ScrapedFloor(scrapedSite, scrapedBuilding, Long.parseLong(floor.key), floor.name));
                    }
                }
            } catch (InterruptedException e) {
                // Both catches post onFail on the scraper's own callback executor rather than the
                // flagging one, passing the exception as caught.
                QueueingAsyncScraper.sendOnFail(e, mainPageCallback.listFloorsTask.callback, mainPageCallback.listFloorsTask.scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
                return;
            } catch (ExecutionException e) {
                QueueingAsyncScraper.sendOnFail(e, mainPageCallback.listFloorsTask.callback, mainPageCallback.listFloorsTask.scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
                return;
            }
        }
        // A request failure or a cancel returns early and delivers nothing.
        mainPageCallback.listFloorsTask.scraper.callbackExecutor.execute(new FloorsDeliverer(this, floors));
    }
}
