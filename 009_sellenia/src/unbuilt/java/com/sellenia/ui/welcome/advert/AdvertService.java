/*
 * Manages the advert banner: loads an advert feed from the local config, a cached download or the
 * remote URL, and picks which advert the view shows. loadAdverts reads the config or cache first,
 * then starts a background check that downloads a newer remote feed, swaps it in and refreshes the
 * view on the JavaFX thread. The parsed feed lives in currentFeed, guarded by feedLock because the
 * background task and UI callers both reach it. Selection filters the feed by audience, made of
 * the running edition plus "all", and by adverts already flagged as shown in SystemFlags.
 */
package com.sellenia.ui.welcome.advert;

import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.Boolean.getBoolean;
import static java.lang.String.format;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

public class AdvertService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdvertService.class);

    /**
     * These switches are read once at class load; Boolean.getBoolean is true only when the system
     * property equals "true", ignoring case.
     */
    public static final boolean ADVERTS_CLEAR_FLAGS = getBoolean("sellenia.adverts.clearFlags");
    public static final boolean ADVERTS_ENFORCE_CONF = getBoolean("sellenia.adverts.enforceConf");
    public static final boolean ADVERTS_LOG_VERBOSE = getBoolean("sellenia.adverts.verbose");
    public static final String ADVERT_FEED_FILENAME = "advert-feed.json";
    /**
     * Appends the exception's toString to the message, so verbose logs show the cause without a
     * stack trace.
     */
    public static void warnIfVerbose(String message, Exception e) {
        warnIfVerbose(format("%s: %s", message, e.toString()));
    }

    public static void infoIfVerbose(String message) {
        if (ADVERTS_LOG_VERBOSE) LOGGER.info(message);
    }


    public static void warnIfVerbose(String message) {
        if (ADVERTS_LOG_VERBOSE) LOGGER.warn(message);
    }

    private static final Path DOWNLOADED_ADVERT_FEED_PATH = ConfigurationHelper.USER_UPDATES_PATH
        .resolve(ADVERT_FEED_FILENAME);
    public static final String AUDIENCE_CONNECT = "connect";
    public static final String AUDIENCE_PRO = "pro";
    public static final String AUDIENCE_ALL = "all";

    /**
     * The parser is kept per instance and used by every feed source through setFeedFromJson.
     */
    private final AdvertFeedParser advertFeedParser = new AdvertFeedParser();
    private final URL remoteAdvertUrl = ProductConfig.INSTANCE.getAdvertisementUrl();
    private final SystemFlags systemFlags;
    /**
     * Guards currentFeed, which the background download task replaces while UI code reads it.
     */
    private final Object feedLock = new Object();

    private AdvertBannerView advertView = null;
    private AdvertFeed currentFeed = null;

    public AdvertService(SystemFlags systemFlags) {
        this.systemFlags = systemFlags;
    }

    public void setAdvertView(AdvertBannerView advertView) {
        this.advertView = advertView;
    }


    public void setupAdvert() {
        setupAdvert(OffsetDateTime.now());
    }


    /**
     * Needs setAdvertView to have been called first; otherwise it only logs and returns. The
     * banner advert respects shown flags and is cleared when none is left. The primary advert is
     * looked up with null flags, so it ignores shown history, and it is only set when one exists.
     */
    public void setupAdvert(OffsetDateTime now) {
        if (advertView == null) {
            warnIfVerbose("AdvertBannerView is null, cannot setup advert");
            return;
        }
        AdvertItem nextAdvertItem = getNextActiveAdvertByTime(now);
        if (nextAdvertItem != null) {
            infoIfVerbose(format("Setting up advert banner with next active advert: %s (ID: %d)",
                nextAdvertItem.getTitle(), nextAdvertItem.getId()));
            advertView.setAdvert(nextAdvertItem);
        } else {
            infoIfVerbose("No next active advert available, clearing banner");
            advertView.setAdvert(null);
        }
        AdvertItem primaryAdvertItem = getNextActiveAdvertByTime(now, null);
        if (primaryAdvertItem != null) {
            if (nextAdvertItem == null) {
                infoIfVerbose("There is no advert remaining to show.");
            }
            advertView.setPrimaryAdvert(primaryAdvertItem);
            infoIfVerbose(format("Storing primary promotion advert: %s (ID: %d)",
                primaryAdvertItem.getTitle(), primaryAdvertItem.getId()));
        }
    }


    public AdvertFeed getCurrentAdvertFeed() {
        synchronized (feedLock) {
            return currentFeed;
        }
    }


    public AdvertItem getNextActiveAdvertByTime(OffsetDateTime now) {
        return getNextActiveAdvertByTime(now, systemFlags);
    }

    /**
     * Audiences are the edition string plus "all"; a Pro edition gives {"pro", "all"}. With null
     * flags the shown-id set stays empty. Only adverts that are active at now and target an
     * audience are checked for the shown flag. The ids are passed with the audiences to the feed's
     * filter.
     */
    private AdvertItem getNextActiveAdvertByTime(OffsetDateTime now, SystemFlags systemFlags) {
        AdvertFeed currentFeed = getCurrentAdvertFeed();
        if (currentFeed == null) return null;
        String targetAudienceString = getTargetAudienceString();
        infoIfVerbose("Adverts target audience set as: "+ targetAudienceString);
        Set<String> targetAudiences = new HashSet<>();
        targetAudiences.add(targetAudienceString);
        targetAudiences.add(AUDIENCE_ALL);
        Set<Integer> shownAdvertIds = new HashSet<>();
        if (systemFlags != null) {
            for (AdvertItem advert : currentFeed.getAdverts()) {
                // When the clearFlags property is set, each advert's shown flag is reset, no ids
                // are collected and the loop skips its checks.
                if (ADVERTS_CLEAR_FLAGS) {
                    this.systemFlags.setAdvertShown(advert.getId(), false);
                    continue;
                }
                if (advert.isActiveAt(now) && isTargetAudiences(advert, targetAudiences)) {
                    if (systemFlags.isAdvertShown(advert.getId())) {
                        shownAdvertIds.add(advert.getId());
                    }
                }
            }
        }
        return currentFeed.getNextActiveAdvertFiltered(now, shownAdvertIds, targetAudiences)
            .orElse(null);
    }

    /**
     * Connect is checked before Pro, so an edition reporting both is treated as Connect.
     */
    private String getTargetAudienceString() {
        if (FeatureManager.getInstance().isConnectEdition()) {
            return AUDIENCE_CONNECT;
        }
        else if (FeatureManager.getInstance().isProEdition()) {
            return AUDIENCE_PRO;
        }
        warnIfVerbose("No recognised edition, filtering for default audience.");
        return AUDIENCE_ALL;
    }

    /**
     * True as soon as one audience matches; an empty set gives false.
     */
    public static boolean isTargetAudiences(AdvertItem item, Set<String> targetAudiences) {
        for (String targetAudience : targetAudiences) {
            if (item.targetsAudience(targetAudience)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parse errors are logged and swallowed, and the previous feed stays in place. The lock covers
     * only the assignment, so parsing never blocks readers.
     */
    public void setFeedFromJson(String json) {
        try {
            AdvertFeed feed = advertFeedParser.parseFromJson(json);
            synchronized (feedLock) {
                currentFeed = feed;
            }
            infoIfVerbose(format("Successfully loaded advert feed with %d adverts", feed.getAdverts().size()));
        } catch (AdvertFeedParser.AdvertParseException e) {
            warnIfVerbose("Failed to parse advert feed", e);
        }
    }

    /**
     * With enforceConf set, a config feed that can be read stops here. If that read fails, loading
     * falls through to the cache and the background download.
     */
    public void loadAdverts() {
        if (ADVERTS_ENFORCE_CONF) {
            if (loadFromConf()) return;
        }
        loadFromCache();
        lazyDownloadLatest();
        getCurrentAdvertFeed();
    }

    /**
     * Returns true once the file is read, even if parsing then fails, because setFeedFromJson does
     * not rethrow parse errors.
     */
    public boolean loadFromConf() {
        try {
            String localAdverts = ConfigurationHelper.getConfigFileAsString(ADVERT_FEED_FILENAME);
            setFeedFromJson(localAdverts);
            LOGGER.info("Loaded advert feed from local conf");
            return true;
        } catch (IOException e) {
            warnIfVerbose("Failed to read local conf adverts", e);
            warnIfVerbose("No local conf adverts found");
        }
        return false;
    }


    public void loadFromCache() {
        if (Files.exists(DOWNLOADED_ADVERT_FEED_PATH)) {
            try {
                String latestAdverts = Files.readString(DOWNLOADED_ADVERT_FEED_PATH,
                    UTF_8);
                setFeedFromJson(latestAdverts);
                infoIfVerbose("Loaded advert feed from cache");
            } catch (IOException e) {
                warnIfVerbose("Failed to read cached advert feed", e);
            }
        }
        else {
            infoIfVerbose("No cached advert feed found");
        }
    }


    /**
     * Runs on CompletableFuture's default async executor, so the caller never waits on the
     * network. Any exception is logged and dropped. When enforceConf is set, a newer feed is still
     * downloaded to the cache but not loaded.
     */
    private void lazyDownloadLatest() {
        CompletableFuture.runAsync(() -> {
            try {
                Instant remoteLastModified = remoteLastModified();
                // Both missing dates resolve so that no download happens. A failed remote check
                // gives Instant.MIN, and a remote date of 0 gives the epoch; neither is after a
                // missing local file's epoch.
                boolean updatePresent = remoteLastModified.isAfter(localLastModified());
                if (updatePresent) {
                    infoIfVerbose("Updated advert feed available online.");
                    String latestAdverts = downloadAdvertFeed(remoteLastModified);
                    if (latestAdverts != null && !ADVERTS_ENFORCE_CONF) {
                        setFeedFromJson(latestAdverts);
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            infoIfVerbose("Refreshing advert view after background download");
                            setupAdvert();
                        });
                    }
                }
            } catch (Exception e) {
                warnIfVerbose("Error during background advert feed download", e);
            }
        });
    }

    private Instant remoteLastModified() {
        try {
            URLConnection remoteAdvertFeedConn = remoteAdvertUrl.openConnection();
            // Ten-second timeouts bound the metadata check. URLConnection.getLastModified returns
            // 0 when the date is unknown.
            remoteAdvertFeedConn.setConnectTimeout(10000);
            remoteAdvertFeedConn.setReadTimeout(10000);
            return Instant.ofEpochMilli(remoteAdvertFeedConn.getLastModified());
        }
        catch (IOException ex) {
            warnIfVerbose("Error checking remote advert feed last modified time", ex);
            return Instant.MIN;
        }
    }

    private Instant localLastModified() {
        try {
            if (Files.exists(DOWNLOADED_ADVERT_FEED_PATH)) {
                return Files.getLastModifiedTime(DOWNLOADED_ADVERT_FEED_PATH).toInstant();
            }
            return Instant.EPOCH;
        } catch (IOException e) {
            warnIfVerbose("Error checking local advert feed last modified time", e);
            return Instant.EPOCH;
        }
    }

    /**
     * Writes to a temporary sibling file and then moves it over the cache, so the cache never
     * holds a partial download. Returns the cached file's text, or null after deleting the
     * temporary file if any IO step fails.
     */
    public String downloadAdvertFeed(Instant feedInstant) {
        infoIfVerbose(format("Downloading advert feed from: %s", remoteAdvertUrl));
        Path tempFile = getTempFilePath();
        try {
            URLConnection remoteAdvertFeedConn = remoteAdvertUrl.openConnection();
            remoteAdvertFeedConn.setConnectTimeout(15000);
            remoteAdvertFeedConn.setReadTimeout(15000);
            try (BufferedInputStream in = new BufferedInputStream(remoteAdvertFeedConn.getInputStream())) {
                // The temporary file sits in the same directory, so the directory must exist
                // before the copy.
                Files.createDirectories(DOWNLOADED_ADVERT_FEED_PATH.getParent());
                Files.copy(in, tempFile, REPLACE_EXISTING);
                // Stamping the file with the remote date means the next check compares equal
                // dates, isAfter is false, and the same feed is not downloaded again.
                Files.setLastModifiedTime(tempFile, FileTime.from(feedInstant));
                Files.move(tempFile, DOWNLOADED_ADVERT_FEED_PATH, ATOMIC_MOVE, REPLACE_EXISTING);
                infoIfVerbose("Successfully downloaded advert feed JSON");
                return Files.readString(DOWNLOADED_ADVERT_FEED_PATH, UTF_8);
            }
        } catch (IOException e) {
            try {
                Files.deleteIfExists(tempFile);
            } catch (IOException cleanUpIOE) {
                LOGGER.warn("Failed to clean up temp file: {}", tempFile, cleanUpIOE);
            }
            warnIfVerbose("Failed downloading advert feed. Using cached if available.", e);
            return null;
        }
    }

    private Path getTempFilePath() {
        return DOWNLOADED_ADVERT_FEED_PATH.resolveSibling(ADVERT_FEED_FILENAME + ".tmp");
    }

}
