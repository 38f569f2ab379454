/*
 * Drives the scraping through an asynchronous HTTP client, queuing each step on a private
 * single-thread executor so steps run one at a time in submission order, while the notifications
 * sent here go to the executor the caller supplies. login, listFloors and downloadFloor each first
 * create and start the shared client if needed, then post onStart and queue a task object that
 * receives this scraper. The static parse and send helpers are shared with those tasks and with
 * the callback base classes. login stores host, which listFloors and downloadFloor require, and
 * cancel clears acceptingRequests and cancels currentRequest.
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
import org.apache.log4j.Logger;

/**
 * Scraper where the http requests are done using an async client, and the
 * processing is queued on a single thread.
 */
public class QueueingAsyncScraper implements Scraper
{
    final static Logger LOGGER = Logger.getLogger(QueueingAsyncScraper.class);

    /**
     * Supplied by the caller; each onStart and onFail posted by the helpers below runs here rather
     * than on the caller's or the queue thread.
     */
    final Executor callbackExecutor;
    /**
     * A single thread, so queued tasks never overlap and run in the order they were queued.
     */
    final Executor queueExecutor;
    /**
     * Null until getClient first creates it; ensureClientIsRunning then starts it.
     */
    CloseableHttpAsyncClient client;

    /**
     * Set true by login, listFloors and downloadFloor and false by cancel; volatile so a cancel
     * made on one thread is seen by others.
     */
    volatile boolean acceptingRequests;

    /**
     * Starts as a NullFuture, so cancel can be called before any request has been issued without
     * meeting null.
     */
    volatile Future<?> currentRequest = new NullFuture();

    String host;

    public QueueingAsyncScraper(Executor callbackExecutor)
    {
        this.callbackExecutor = callbackExecutor;
        this.queueExecutor = Executors.newSingleThreadExecutor();
    }

    private CloseableHttpAsyncClient createAsyncHttpClient()
        throws KeyManagementException,
        NoSuchAlgorithmException,
        KeyStoreException
    {
        // Uses the default SSL context, so server certificates are checked against the JVM's
        // default trust store.
        SSLContext sslcontext = SSLContexts.createDefault();

        CloseableHttpAsyncClient httpclient = HttpAsyncClients.custom()
            .setSSLContext(sslcontext).build();
        return httpclient;
    }

    @Override
    public void login(
        String host,
        String username,
        String password,
        LoginCallback callback)
    {
        // Re-enables requests, so a login after cancel works again.
        acceptingRequests = true;
        this.host = host;

        try
        {
            // A failure to create or start the client, including a GeneralSecurityException from
            // the SSL setup, is reported as onFail with no onStart before it.
            ensureClientIsRunning();
        }
        catch (Throwable e)
        {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        sendOnStart(callback, callbackExecutor);

        // The same callback fills two constructor arguments of WelcomePageTask.
        this.queueExecutor.execute(new WelcomePageTask(this,
            callbackExecutor, callback, host, callback, username, password));
    }

    /**
     * Queues NcsLoginTask after making sure the client runs; unlike login it neither sets host,
     * posts onStart nor touches acceptingRequests.
     */
    void handleNcsLogin(
        String host,
        String username,
        String password,
        LoginCallback callback)
    {
        try
        {
            ensureClientIsRunning();
        }
        catch (Throwable e)
        {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        this.queueExecutor.execute(new NcsLoginTask(this,
            callbackExecutor, callback, host, username, password, callback));

    }

    /**
     * Same as handleNcsLogin but queues WcsLoginTask; also public.
     */
    public void handleWcsLogin(
        String host,
        String username,
        String password,
        LoginCallback callback)
    {
        try
        {
            ensureClientIsRunning();
        }
        catch (Throwable e)
        {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        this.queueExecutor.execute(new WcsLoginTask(this,
            callbackExecutor, callback, host, username, password, callback));
    }

    @Override
    public void listFloors(final ListFloorsCallback callback)
    {
        acceptingRequests = true;

        try
        {
            ensureClientIsRunning();
        }
        catch (Throwable e)
        {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        sendOnStart(callback, callbackExecutor);
        // The host check comes after onStart, so calling this before login yields onStart and then
        // a localized missing-login onFail.
        if (this.host == null)
        {
            sendCallLoginFirstFailure(callback);
            return;
        }

        this.queueExecutor.execute(new ListFloorsTask(this,
            callbackExecutor, callback, callback));
    }

    @Override
    public void downloadFloor(ScrapedFloor floor, DownloadCallback callback)
    {
        acceptingRequests = true;

        try
        {
            ensureClientIsRunning();
        }
        catch (Throwable e)
        {
            sendOnFail(e, callback, callbackExecutor, LOGGER);
            return;
        }
        sendOnStart(callback, callbackExecutor);
        if (this.host == null)
        {
            sendCallLoginFirstFailure(callback);
            return;
        }

        // DownloadFloorTask gets null where the list and login tasks get a second copy of the
        // callback.
        this.queueExecutor.execute(new DownloadFloorTask(this,
            callbackExecutor, null, floor, callback));
    }

    @Override
    public void cancel()
    {
        // The flag is cleared before the cancel, so anything that reads it after the in-flight
        // request is cancelled sees false; cancel(true) also allows interruption.
        acceptingRequests = false;
        currentRequest.cancel(true);
    }

    /**
     * Wraps the body in a LogginInputStream so the raw page and parsed entries show in debug logs;
     * on IllegalStateException or IOException it posts onFail and returns an empty list, so a
     * failure looks like a page with no sites except through the callback.
     */
    public static List<Entry> parseSites(
        HttpResponse airmageticMainPage,
        OperationCallback callback,
        Executor callbackExecutor,
        Logger logger)
    {
        try
        {
            InputStream stream = new LogginInputStream(
                airmageticMainPage.getEntity().getContent(), logger,
                "parsing sites");
            List<Entry> sites = ScraperParser.parseSites(stream);
            stream.close();
            logOnDebug(logger, sites);
            return sites;
        }
        catch (IllegalStateException e)
        {
            sendOnFail(e, callback, callbackExecutor, logger);
        }
        catch (IOException e)
        {
            sendOnFail(e, callback, callbackExecutor, logger);
        }
        return Collections.emptyList();
    }

    /**
     * Same pattern as parseSites for a page listing buildings, returning an empty list after a
     * reported failure.
     */
    public static List<Entry> parseBuildings(
        HttpResponse res,
        OperationCallback callback,
        Executor callbackExecutor,
        Logger logger)
    {
        try
        {
            InputStream stream = new LogginInputStream(
                res.getEntity().getContent(), logger, "parsing buildings");
            List<Entry> buildings = ScraperParser.parseBuildings(stream);
            stream.close();
            logOnDebug(logger, buildings);
            return buildings;
        }
        catch (IllegalStateException e)
        {
            sendOnFail(e, callback, callbackExecutor, logger);
        }
        catch (IOException e)
        {
            sendOnFail(e, callback, callbackExecutor, logger);
        }
        return Collections.emptyList();
    }

    /**
     * Same as parseBuildings for floor pages, but takes a ListFloorsCallback.
     */
    public static List<Entry> parseFloors(
        HttpResponse res,
        ListFloorsCallback callback,
        Executor callbackExecutor,
        Logger logger)
    {
        try
        {
            InputStream stream = new LogginInputStream(
                res.getEntity().getContent(), logger, "parsing floors");
            List<Entry> floors = ScraperParser.parseFloors(stream);
            stream.close();
            logOnDebug(logger, floors);
            return floors;
        }
        catch (IllegalStateException e)
        {
            sendOnFail(e, callback, callbackExecutor, logger);
        }
        catch (IOException e)
        {
            sendOnFail(e, callback, callbackExecutor, logger);
        }
        return Collections.emptyList();
    }

    /**
     * Logs each entry by its toString, only when debug is enabled.
     */
    private static void logOnDebug(Logger logger, List<Entry> entries)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("parsed result:");
            for (Entry entry : entries)
            {
                logger.debug(entry);
            }
        }
    }

    public static void sendOnStart(
        final OperationCallback callback,
        final Executor callbackExecutor)
    {
        // Returns at once; StartNotifier delivers onStart later on the callback executor.
        callbackExecutor.execute(new StartNotifier(callback));
    }

    /**
     * Reports a missing login as onFail with a localized message and logs it at warn.
     */
    private void sendCallLoginFirstFailure(final OperationCallback callback)
    {
        sendOnFail(
            new Exception(Messages.getString("QueueingAsyncScraper.MissingLogin")),
            callback, this.callbackExecutor, LOGGER);
    }

    public static void sendOnFail(
        final Throwable ex,
        final OperationCallback callback,
        final Executor callbackExecutor,
        Logger logger)
    {
        // Logging happens on the calling thread with the application description as the message
        // and the throwable attached; the onFail notification runs later on the executor.
        logger.warn(SiteSurveyApplicationDescription.INSTANCE.describe(), ex);
        callbackExecutor.execute(new FailNotifier(callback, ex));
    }

    private void ensureClientIsRunning() throws GeneralSecurityException
    {
        // Starts the client only if it is not running, so repeated calls cost nothing; both
        // getClient calls return the same cached instance.
        if (!getClient().isRunning())
            getClient().start();
    }

    private CloseableHttpAsyncClient getClient() throws GeneralSecurityException
    {
        // A failed creation leaves client null, so the next call tries again.
        if (client == null)
        {
            client = createAsyncHttpClient();
        }
        return client;
    }
}
