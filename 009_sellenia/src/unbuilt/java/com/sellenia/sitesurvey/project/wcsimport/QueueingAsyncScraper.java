/*
 * Runs scraping operations against one host on a single queue thread; the asynchronous HTTP client
 * performs the requests, and every notification is posted to the caller's executor. Login,
 * listFloors and downloadFloor each set acceptingRequests, make sure the client runs, send onStart
 * and queue the first task of a chain. Later steps reach this scraper through their task objects.
 * Cancel clears acceptingRequests, which queued steps check before sending, and cancels the future
 * in currentRequest. Login must come first, since it sets the host the other operations need.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplicationDescription;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueingAsyncScraper implements Scraper {

    final static Logger LOGGER = LoggerFactory.getLogger(QueueingAsyncScraper.class);

    /**
     * Not final because getClient creates it on first use; ensureClientIsRunning starts it.
     */
    CloseableHttpAsyncClient client;
    /**
     * The onStart, onSuccess, onFail and onCancel notifications from the steps in this package are
     * posted here.
     */
    final Executor callbackExecutor;
    /**
     * A single thread, so queued steps run one at a time in submission order. A FloorsWorker
     * occupies it for its whole walk.
     */
    final Executor queueExecutor;

    /**
     * Cleared by cancel and set again by each new operation; volatile so the queue thread sees the
     * change.
     */
    volatile boolean acceptingRequests;
    /**
     * Future of the latest request a step chose to record. It starts as a NullFuture rather than
     * null, so cancel always has a future to call.
     */
    volatile Future<?> currentRequest = new NullFuture();
    /**
     * Set by login and not cleared afterwards. While it is null, listFloors and downloadFloor fail
     * with the missing-login error.
     */
    String host;

    public QueueingAsyncScraper(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
        this.queueExecutor = Executors.newSingleThreadExecutor();
    }

    private CloseableHttpAsyncClient createAsyncHttpClient() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        // Builds the client on the default SSL context.
        SSLContext sslContext = SSLContexts.createDefault();

        CloseableHttpAsyncClient httpClient = HttpAsyncClients.custom()
                .setSSLContext(sslContext).build();
        return httpClient;
    }

    @Override
    public void login(String host, String userName, String password, LoginCallback callback) {
        // Reset first, so a login after cancel can send requests again.
        acceptingRequests = true;
        this.host = host;
        try {
            // A failure to create or start the client ends the login with onFail and no onStart.
            ensureClientIsRunning();
        } catch (Throwable e) {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        sendOnStart(callback, callbackExecutor);
        queueExecutor.execute(new WelcomePageTask(this, callbackExecutor, callback, host, callback, userName, password));

    }

    /**
     * Called by WelcomePageCallback when the page mentions NCS. It leaves acceptingRequests and
     * onStart alone, because login has already handled both.
     */
    void handleNcsLogin(String host, String userName, String password, LoginCallback callback) {
        try {
            ensureClientIsRunning();
        } catch (Throwable e) {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        queueExecutor.execute(new NcsLoginTask(this, callbackExecutor, callback, host, userName, password, callback));
    }

    /**
     * Called by WelcomePageCallback for any welcome page without NCS; like handleNcsLogin, it only
     * queues the login task.
     */
    public void handleWcsLogin(String host, String userName, String password, LoginCallback callback) {
        try {
            ensureClientIsRunning();
        } catch (Throwable e) {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        queueExecutor.execute(new WcsLoginTask(this, callbackExecutor, callback, host, userName, password, callback));

    }

    @Override
    public void listFloors(ListFloorsCallback listFloorsCallback) {
        this.acceptingRequests = true;
        try {
            ensureClientIsRunning();
        } catch (Throwable e) {
            sendOnFail(e, listFloorsCallback, callbackExecutor, LOGGER);
            return;
        }
        sendOnStart(listFloorsCallback, callbackExecutor);
        // onStart is sent before this check, so a caller that has not logged in sees onStart
        // followed by onFail.
        if (host == null) {
            sendCallLoginFirstFailure(listFloorsCallback);
            return;
        }
        queueExecutor.execute(new ListFloorsTask(this, callbackExecutor, listFloorsCallback, listFloorsCallback));
    }

    @Override
    public void downloadFloor(ScrapedFloor floorToDownload, DownloadCallback callback) {
        this.acceptingRequests = true;
        try {
            ensureClientIsRunning();
        } catch (Throwable e) {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        sendOnStart(callback, callbackExecutor);
        if (host == null) {
            sendCallLoginFirstFailure(callback);
            return;
        }
        // null is passed as the task's operation callback; doRun reports its own failures to the
        // download callback directly.
        queueExecutor.execute(new DownloadFloorTask(this, callbackExecutor, null, floorToDownload, callback));
    }

    @Override
    public void cancel() {
        // The flag is cleared before the abort, so a step that runs after it sends no new request.
        acceptingRequests = false;
        currentRequest.cancel(true);
    }

    /**
     * Parses the sites page through a logging stream. On an I/O or state error, it sends onFail
     * through the given executor and returns an empty list; FloorsWorker tells this apart from a
     * truly empty page by wrapping that executor.
     */
    public static List<Entry> parseSites(HttpResponse siteResponse, OperationCallback operationCallback, Executor callbackExecutor, Logger logger) {
        try {
            InputStream input = new LogginInputStream(siteResponse.getEntity().getContent(), logger, "parsing sites");
            List<Entry> sites = ScraperParser.parseSites(input);
            input.close();
            logOnDebug(logger, sites);
            return sites;
        } catch (IllegalStateException e) {
            sendOnFail(e, operationCallback, callbackExecutor, logger);
            return Collections.emptyList();
        } catch (IOException e) {
            sendOnFail(e, operationCallback, callbackExecutor, logger);
            return Collections.emptyList();
        }
    }

    /**
     * Same pattern as parseSites, applied to a site's iframe page to get its buildings.
     */
    public static List<Entry> parseBuildings(HttpResponse buildingsResponse, OperationCallback operationCallback, Executor callbackExecutor, Logger logger) {
        try {
            InputStream input = new LogginInputStream(buildingsResponse.getEntity().getContent(), logger, "parsing buildings");
            List<Entry> buildings = ScraperParser.parseBuildings(input);
            input.close();
            logOnDebug(logger, buildings);
            return buildings;
        } catch (IllegalStateException e) {
            sendOnFail(e, operationCallback, callbackExecutor, logger);
            return Collections.emptyList();
        } catch (IOException e) {
            sendOnFail(e, operationCallback, callbackExecutor, logger);
            return Collections.emptyList();
        }
    }

    /**
     * Same pattern as parseSites, applied to a building's page to get its floors.
     */
    public static List<Entry> parseFloors(HttpResponse floorResponse, ListFloorsCallback listFloorsCallback, Executor callbackExecutor, Logger logger) {
        try {
            InputStream input = new LogginInputStream(floorResponse.getEntity().getContent(), logger, "parsing floors");
            List<Entry> floors = ScraperParser.parseFloors(input);
            input.close();
            logOnDebug(logger, floors);
            return floors;
        } catch (IllegalStateException e) {
            sendOnFail(e, listFloorsCallback, callbackExecutor, logger);
            return Collections.emptyList();
        } catch (IOException e) {
            sendOnFail(e, listFloorsCallback, callbackExecutor, logger);
            return Collections.emptyList();
        }
    }

    /**
     * Writes one debug line per entry, and only when debug logging is enabled.
     */
    private static void logOnDebug(Logger logger, List<Entry> result) {
        if (logger.isDebugEnabled()) {
            logger.debug("parsed result:");
            for (Entry entry : result) {
                logger.debug(entry.toString());
            }
        }
    }

    /**
     * Reports the missing-login error, which listFloors and downloadFloor raise when no host is
     * set.
     */
    private void sendCallLoginFirstFailure(OperationCallback callback) {
        sendOnFail(new Exception(Messages.getString("QueueingAsyncScraper.MissingLogin")), callback, callbackExecutor, LOGGER);
    }

    /**
     * Logs the cause at warn level with the application description before posting onFail, so
     * every failure reported this way is also logged.
     */
    public static void sendOnFail(final Throwable cause, final OperationCallback callback, Executor executor, Logger logger) {
        logger.warn(SiteSurveyApplicationDescription.INSTANCE.describe(), cause);
        executor.execute(new FailNotifier(callback, cause));
    }

    public static void sendOnStart(final OperationCallback callback, Executor executor) {
        executor.execute(new StartNotifier(callback));
    }

    /**
     * Starts the client only when it is not running, so successive operations share one started
     * client.
     */
    private void ensureClientIsRunning() throws GeneralSecurityException {
        if (!getClient().isRunning()) {
            getClient().start();
        }
    }

    /**
     * Creates the client on the first call and returns that same instance afterwards.
     */
    private CloseableHttpAsyncClient getClient() throws GeneralSecurityException {
        if (client == null) {
            client = createAsyncHttpClient();
        }
        return client;
    }
}
