/*
 * Logs in to a web host, scrapes its list of sites, buildings and floors, and downloads a floor as
 * an archive file, all through a non-blocking HTTP client. Every request goes through the
 * Delegate. It drops requests while it is not accepting them and keeps their futures, so cancel()
 * can abort all in-flight work at once. The callbacks this class calls itself are posted to the
 * callback executor rather than run directly. login must come first, because it stores the host
 * that listFloors and downloadFloor build their URLs from; until then those two report failure at
 * once.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.survey.image.InputStreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.nio.client.DefaultHttpAsyncClient;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.client.methods.ZeroCopyConsumer;
import org.apache.http.nio.protocol.HttpAsyncRequestProducer;
import org.apache.http.nio.protocol.HttpAsyncResponseConsumer;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.log4j.Logger;

public class AsyncScraper implements Scraper {

    /**
     * Runs the caller's callback methods that this class invokes, so caller code does not run on
     * the HTTP client's I/O threads.
     */
    final Executor callbackExecutor;

    private final DefaultHttpAsyncClient client;

    final Delegate delegate;

    static final Logger LOGGER = Logger.getLogger(AsyncScraper.class);

    /**
     * Set by login before the login requests finish, so a non-null host does not mean the login
     * succeeded.
     */
    String host = null;

    /**
     * The client is started here and never stopped in this class; a reactor setup failure surfaces
     * as an unchecked RuntimeException.
     */
    public AsyncScraper(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
        try {
            client = new DefaultHttpAsyncClient();
            // Registers the scheme built by AsyncScraperUtil before the client starts, so every
            // later request can use it.
            client.getConnectionManager().getSchemeRegistry().register(AsyncScraperUtil.createAllowingAsyncScheme());
            client.start();
            delegate = new Delegate(client);
        } catch (IOReactorException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Reopens the Delegate, since an earlier cancel() leaves it rejecting. It then GETs the login
     * page and, only after that completes, POSTs the form-encoded credentials to the same URL. A
     * redirect to the welcome page means onSuccess and any other response means
     * onFailedCredentials.
     */
    @Override
    public void login(final String host, final String userName, final String password, final LoginCallback callback) {
        delegate.acceptRequests();
        this.host = host;
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        try {
            delegate.execute(new HttpGet(Urls.makeLoginUrl(host)), new FailReportingCallback(callbackExecutor, callback) {
                @Override
                public void completed(HttpResponse response) {
                    HttpPost post = new HttpPost(Urls.makeLoginUrl(host));
                    try {
                        post.setEntity(new UrlEncodedFormEntity(ScraperUtil.createLoginParameters(userName, password), "UTF-8"));
                    } catch (final UnsupportedEncodingException e) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(e);
                            }
                        });
                    }
                    delegate.execute(post, new FailReportingCallback(callbackExecutor, callback) {
                        @Override
                        public void completed(HttpResponse response) {
                            if (ScraperUtil.isWelcomePageRedirect(response)) {
                                callbackExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess();
                                    }
                                });
                            } else {
                                callbackExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailedCredentials();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } catch (final RuntimeException e) {
            // Catches unchecked exceptions thrown while the first request is built or submitted,
            // for example by the URL helper or the client, and reports them as onFail.
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(e);
                }
            });
        }
    }

    /**
     * Walks three levels: the main page lists sites, each site's hidden iframe URL lists
     * buildings, and each building's iframe URL lists floors, with every request sent
     * asynchronously. Floors from all buildings collect in a shared queue and are merged into one
     * list for onSuccess.
     */
    @Override
    public void listFloors(final ListFloorsCallback callback) {
        // Sets the flag directly, which has the same effect as acceptRequests().
        delegate.acceptRequests = true;
        QueueingAsyncScraper.sendOnStart(callback, callbackExecutor);
        if (host == null) {
            QueueingAsyncScraper.sendOnFail(new Exception("Need to login first"), callback, callbackExecutor, LOGGER);
            return;
        }
            // A thread-safe queue because building responses complete concurrently on the client's
            // I/O threads; each element is one building's floor list.
            final BlockingQueue<List<ScrapedFloor>> queue = new LinkedBlockingQueue<>();
            HttpPost getMainPage = new HttpPost(Urls.makeAirmagnetMainPageUrl(host));
            // Sites, then buildings per site, then floors per building; the triggers fire once all are collected
            delegate.execute(getMainPage, new FailReportingCallback(callbackExecutor, callback) {
                @Override
                public void completed(HttpResponse response) {
                    List<Entry> entries = QueueingAsyncScraper.parseSites(response, callback, callbackExecutor, LOGGER);
                    // With no sites no further request is made, so success with an empty list is
                    // sent here; without this branch no countdown would ever run and onSuccess
                    // would never be sent.
                    if (entries.isEmpty()) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(Collections.emptyList());
                            }
                        });
                        return;
                    }
                    // Counted down once per site: directly for a site with no buildings, or from
                    // the building trigger after that site's last building. For example, with
                    // sites A (three buildings) and B (none), B takes the count from 2 to 1 at
                    // once, and A's third building response takes it to 0, which merges the queue
                    // and sends onSuccess.
                    final Trigger siteTrigger = new Trigger(entries.size(), "main");
                    for (final Entry siteEntry : entries) {
                        final ScrapedSite site = new ScrapedSite(Long.parseLong(siteEntry.key), siteEntry.name);
                        HttpGet get = new HttpGet(Urls.makeHiddenIframeUrl(host, siteEntry.key));
                        delegate.execute(get, new FailReportingCallback(callbackExecutor, callback) {
                            @Override
                            public void completed(HttpResponse response) {
                                List<Entry> entries = QueueingAsyncScraper.parseBuildings(response, callback, callbackExecutor, LOGGER);
                                // A site without buildings adds no floors but must still count
                                // down, or the site trigger would stay one short.
                                if (entries.isEmpty()) {
                                    siteTrigger.countDown(new Runnable() {
                                        @Override
                                        public void run() {
                                            final List<ScrapedFloor> floors = new ArrayList<>();
                                            for (List<ScrapedFloor> entry : queue) {
                                                floors.addAll(entry);
                                            }
                                            callbackExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onSuccess(floors);
                                                }
                                            });
                                        }
                                    });
                                    return;
                                }
                                // Counted down once per building of this site; its runnable is
                                // what counts the site down.
                                final Trigger buildingTrigger = new Trigger(entries.size(), siteEntry.name);
                                for (final Entry entry : entries) {
                                    final ScrapedBuilding builing = new ScrapedBuilding(Long.parseLong(entry.key), entry.name);
                                    HttpGet get = new HttpGet(Urls.makeHiddenIframeUrl(host, entry.key));
                                    delegate.execute(get, new FailReportingCallback(callbackExecutor, callback) {
                                        @Override
                                        public void completed(HttpResponse response) {
                                            List<ScrapedFloor> floors;
                                            try {
                                                floors = new ArrayList<>();
                                                // Floor ids are parsed from the entry keys. A key
                                                // that is not a number throws NumberFormatException,
                                                // which skips both the queue add and the countdown
                                                // and reports onFail instead.
                                                for (Entry entry : QueueingAsyncScraper.parseFloors(response, callback, callbackExecutor, LOGGER)) {
                                                    floors.add(new ScrapedFloor(site, builing, Long.parseLong(entry.key), entry.name));
                                                }
                                                // Added before the countdown, so this building's
                                                // floors are already in the queue when the final
                                                // runnable iterates it.
                                                queue.add(floors);
                                                buildingTrigger.countDown(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        siteTrigger.countDown(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Reads the queue without removing anything; this
                                                                // runs only when the site trigger fires, after the
                                                                // last building's list was added.
                                                                final List<ScrapedFloor> floors = new ArrayList<>();
                                                                for (List<ScrapedFloor> entry : queue) {
                                                                    floors.addAll(entry);
                                                                }
                                                                callbackExecutor.execute(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        callback.onSuccess(floors);
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            } catch (final NumberFormatException e) {
                                                QueueingAsyncScraper.sendOnFail(e, callback, callbackExecutor, LOGGER);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
    }

    /**
     * POSTs to the download URL built from the floor's site, building and floor ids and streams
     * the body straight into a temporary ".tar.gz" file named after the floor. The caller receives
     * an InputStreamFactory over that file.
     */
    @Override
    public void downloadFloor(final ScrapedFloor floor, final DownloadCallback callback) {
        delegate.acceptRequests();
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        // onStart is queued before this check, so a caller that has not logged in still gets
        // onStart followed by onFail.
        if (host == null) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(new Exception("Need to login first"));
                }
            });
            return; 
        }
        HttpPost post = new HttpPost(Urls.makeDownloadUrl(host, floor.site.id, floor.building.id, floor.id));
        try {
            final File file = FilePathsUtil.createTemporaryFile("WCS_" + floor.name, ".tar.gz").toFile();
            // ZeroCopyConsumer writes the response body into the file; process only hands back
            // that same file as the result.
            ZeroCopyConsumer<File> fileConsumer = new ZeroCopyConsumer<File>(file) {
                @Override
                protected File process(HttpResponse response, File file, ContentType contentType) throws Exception {
                    return file;
                }
            };
            delegate.execute(HttpAsyncMethods.create(post), fileConsumer, new FutureCallback<File>() {
                @Override
                public void completed(final File result) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Each create() opens a fresh stream on the downloaded file.
                            callback.onSuccess(new InputStreamFactory() {
                                @Override
                                public InputStream create() {
                                    try {
                                        return new FileInputStream(result);
                                    } catch (FileNotFoundException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                            // The file is deleted as soon as onSuccess returns, so streams must be
                            // opened from the factory inside onSuccess; a create() after the
                            // deletion throws a RuntimeException wrapping FileNotFoundException.
                            if (!file.delete()) {
                                LOGGER.info("Could not delete temporary file " + file.getAbsolutePath());
                            }
                        }
                    });
                }

                @Override
                public void failed(final Exception ex) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(ex);
                        }
                    });
                }

                // A cancelled download, as after cancel(), is only logged; the callback gets
                // neither onSuccess nor onFail.
                @Override
                public void cancelled() {
                    LOGGER.debug(String.format("Downloading floor %s cancelled", floor));
                }
            });
        } catch (IOException e) {
            // Thrown while the temporary file is being set up, before any request is sent.
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(e);
                }
            });
        }
    }

    /**
     * Stops new requests and cancels every future recorded so far. Requests dropped afterwards
     * never invoke their callbacks, so an operation in progress can end without onSuccess or
     * onFail.
     */
    @Override
    public void cancel() {
        delegate.rejectRequests();
    }

    /**
     * Wraps the client with an on/off gate and a record of every future it started; it starts out
     * rejecting until acceptRequests() is called.
     */
    public static class Delegate {

        private final DefaultHttpAsyncClient client;

        /**
         * Holds each submitted future until rejectRequests drains it, so cancelling also reaches
         * futures that have already finished, where cancel has no effect.
         */
        private final BlockingQueue<Future<?>> requests = new LinkedBlockingQueue<Future<?>>();

        /**
         * Volatile because caller threads flip it while the client's I/O threads read it when
         * nested requests are submitted from callbacks.
         */
        volatile boolean acceptRequests;

        public Delegate(DefaultHttpAsyncClient client) {
            this.client = client;
        }

        /**
         * While not accepting, the request is silently dropped: nothing is sent and the callback
         * never fires, so a chain of nested requests simply stops at this point.
         */
        public void execute(HttpUriRequest request, FutureCallback<HttpResponse> callback) {
            if (!acceptRequests) {
                return;
            }
            requests.add(client.execute(request, callback));
        }

        public <T> void execute(HttpAsyncRequestProducer producer, HttpAsyncResponseConsumer<T> consumer, FutureCallback<T> callback) {
            if (!acceptRequests) {
                return;
            }
            requests.add(client.execute(producer, consumer, callback));
        }

        public boolean isAcceptingRequests() {
            return acceptRequests;
        }

        public void acceptRequests() {
            acceptRequests = true;
        }

        /**
         * The flag is cleared before the drain, so a callback that tries to submit during
         * cancellation is refused rather than adding a future after the drain.
         */
        public void rejectRequests() {
            acceptRequests = false;
            ArrayList<Future<?>> arrayList = new ArrayList<Future<?>>();
            requests.drainTo(arrayList);
            for (Future<?> future : arrayList) {
                // cancel(true) may interrupt the running request; futures that have already
                // completed are unaffected.
                future.cancel(true);
            }
        }
    }
}
