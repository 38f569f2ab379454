/*
 * Talks to the cloud project, authentication and activation services over HTTP with OkHttp. Tokens
 * are kept in SystemSettings, and the logged-in user's name and id are mirrored into JavaFX
 * properties. Most remote calls are wrapped in invokeCallWithAutoLogin, which first waits on
 * userInitedLatch (released by InitialTokenRefreshThread, started from initialize) and then runs
 * the call, retrying it once after a refresh-token login if the first attempt fails with an auth
 * error. A project sync uploads local changes inside a server transaction: begin, then batch and
 * binary workers on a thread pool, then commit and poll the status. It then fetches incoming
 * changes with importWholeProjectContainer and patches the changes the server rejected. When the
 * cloud.debug.folder system property is set, whole project containers are also dumped as JSON
 * files.
 */
package com.sellenia.sitesurvey.project;

import com.amazonaws.xray.entities.Entity;
import com.sellenia.client.CloudStatusEnum;
import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.Base.StatusEnum;
import com.sellenia.ess.model.FloorPlan;
import com.sellenia.ess.model.Image;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.SpectrumSession;
import com.sellenia.ess.model.Survey;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.ess.model.WifiTrack;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.cloud.event.DefaultCloudLogger;
import com.sellenia.sitesurvey.cloud.event.User;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.project.AuthObject;
import com.sellenia.sitesurvey.ui.project.AuthRespObject;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.ui.project.RemoteFileToImport;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.ActivationDebugLog;
import com.sellenia.support.ActivationInvalidationListener;
import com.sellenia.support.ActivationRequest;
import com.sellenia.support.ReleaseRequest;
import com.sellenia.support.ActiveUsageReport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCloudService implements CloudService {

    /**
     * Package-visible so InitialTokenRefreshThread can log through the same logger.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(DefaultCloudService.class);

    /**
     * Form field names posted to the authentication endpoints; KEY_FOR_DEVICE_ID is used as an
     * HTTP header name instead, carrying the value from deviceIdSupplier on each auth request.
     */
    private static final String KEY_FOR_USERNAME = "username";
    private static final String KEY_FOR_REFRESH = "refresh_token";
    private static final String KEY_FOR_PASSWORD = "password";
    private static final String KEY_FOR_GRANT_TYPE = "grant_type";
    private static final String KEY_FOR_CLIENT_SECRET = "client_secret";
    private static final String KEY_FOR_CLIENT_ID = "client_id";
    private static final String KEY_FOR_DEVICE_ID = "devices_app_id";

    /**
     * grant_type values: the password grant goes with a username and password in authenticateUser,
     * the refresh grant goes with the stored refresh token in authenticateUsingRefreshToken.
     */
    private static final String GRANT_TYPE_PASSWORD = "password";
    private static final String GRANT_TYPE_REFRESH = "refresh_token";

    /**
     * File name prefixes given to RemoteFileToImport in extractProjectBinaries; track and spectrum
     * files also get ".bin", WCS files get ".csv" and images get no extension, so a track with
     * binary id X is stored as "track-X.bin".
     */
    private static final String PREFIX_TRACK = "track-";
    private static final String PREFIX_SPECTRUM = "spectrum-";
    private static final String PREFIX_IMAGE = "image-";
    private static final String PREFIX_WCS = "wcs-";

    /**
     * Content type for binary file uploads; image uploads send the matching image's own format
     * value instead.
     */
    private static final String CONTENT_TYPE_OCTET = "application/octet-stream";
    /**
     * Client credentials added to every token, refresh and analytics form; CLIENT_ID_APP is also
     * passed to the logout call.
     */
    public static final String CLIENT_SECRET_KEY = "YOUR_CLIENT_SECRET";
    public static final String CLIENT_ID_APP = "YOUR_APP_CLIENT_ID";
    public static final String CLIENT_ID_WEB = "YOUR_WEB_CLIENT_ID";

    /**
     * When null, fetchWholeProjectAndDumpDebugData and dumpDebugData do nothing at all.
     */
    private static File debugFolder;
    
    /**
     * When set, activation, release and usage reports go to this base URL with the logged-in user
     * name in the path and without an Authorization header, through MockActivationHelper's client.
     */
    private static final String mockLicenseServiceUrl;
    static {
        // Both properties are read once when the class loads; setting them later has no effect on
        // this class.
        if ( System.getProperty("cloud.debug.folder") != null ) {
            debugFolder = new File(System.getProperty("cloud.debug.folder"));
        } else {
            debugFolder = null;
        }
        
        mockLicenseServiceUrl = System.getProperty("cloud.mock.license", null);
        if (mockLicenseServiceUrl != null) {
            LOGGER.info("Using mock license service: " + mockLicenseServiceUrl);
        }
    }

    /**
     * Count of one, released only by InitialTokenRefreshThread in its finally block, whether the
     * refresh succeeded, failed or was skipped; ensureUserInited waits on it before each wrapped
     * call.
     */
    final CountDownLatch userInitedLatch = new CountDownLatch(1);
    /**
     * Package-visible so InitialTokenRefreshThread can check the stored refresh token; it is the
     * single store of both tokens, read fresh on every getAccessToken.
     */
    final SystemSettings systemSettings;

    /**
     * Called on each auth request, so the device id header always carries the supplier's current
     * value.
     */
    private final Supplier<String> deviceIdSupplier;
    /**
     * Fired at the end of every logOut, in a finally block, even when the server call failed.
     */
    private final UpdateSupport loggedOutEvent = new UpdateSupport();
    /**
     * User name and id are updated together in saveAuthResponseValues; a null name means no user
     * is logged in.
     */
    private final StringProperty loggedInUserProperty = new SimpleStringProperty(null);
    private final ObjectProperty<UUID> loggedInUserIdProperty = new SimpleObjectProperty<>(null);

    /**
     * Told to invalidate the activation when a call fails with one of the codes listed in
     * invalidateActivationIfApplicable.
     */
    private ActivationInvalidationListener activationInvalidator;
    private ProjectHistoryService projectHistoryService;
    /**
     * Created with a reference to this service and destroyed in dispose.
     */
    private final DefaultCloudLogger cloudLogger;

    public DefaultCloudService(SystemSettings systemSettings, ActivationInvalidationListener activationInvalidator,
            Supplier<String> deviceIdSupplier) {
        this.systemSettings = systemSettings;
        this.activationInvalidator = activationInvalidator;
        this.deviceIdSupplier = deviceIdSupplier;
        // Restores the last user from settings so the properties show a user before the startup
        // refresh has finished. The "" that saveAuthResponseValues stores for no user reads back as null.
        loggedInUserProperty.set(Optional.of(systemSettings.getCloudTokenUserName()).filter(u -> !u.isEmpty()).orElse(null));
        loggedInUserIdProperty.set(systemSettings.getCloudTokenUserId());
        this.cloudLogger = new DefaultCloudLogger(this);
    }

    /**
     * Must be called once after construction: it is the only place that starts the thread
     * releasing userInitedLatch, and without it every invokeCallWithAutoLogin blocks for 300
     * seconds and then throws.
     */
    public void initialize() {
        new InitialTokenRefreshThread(this, "CHECK_TOKEN_VALID").start();
    }

    @Override
    public void ensureUserInited() {
        // Once the latch has been released, later calls return at once; the latch is final and
        // never recreated, so logins after startup do not pass through it.
        try {
            // WAIT FOR A LITTLE WHILE TO SEE, IF USER INIT IS ALREADY DONE (e.g. during startup)
            if ( ! this.userInitedLatch.await(300, TimeUnit.SECONDS) ) {
                throw new RuntimeException("Cloud user not initialized, timed out");
            }
        } catch (InterruptedException e) {
            // Both timeout and interruption surface as unchecked exceptions, not as
            // CloudStorageException, so the retry logic in tryCall does not see them.
            throw new RuntimeException("Cloud user not initialized, interrupted");
        }
    }

    @Override
    public List<Project> listAvailableProjects() throws CloudStorageException, IOException {
        // Filled inside the lambda because a CloudCall returns nothing. callProjectApi either
        // returns a whole list or throws before anything is added, so a retried call does not add
        // duplicates.
        List<Project> projects = new ArrayList<>();

        invokeCallWithAutoLogin(() -> {
            projects.addAll(callProjectApi("includeThumbnails=false"));
        });
        return projects;
    }

    public List<Project> getPageOfAvailableProjects(int page, String filter, String search) throws CloudStorageException, IOException{

        // A project found by both the name and the creator search is kept once, as far as
        // Project's equality matches them, and the first-seen order is kept for the returned list.
        LinkedHashSet<Project> projects = new LinkedHashSet<>();
        
        invokeCallWithAutoLogin(() -> {
            // filter is appended unencoded straight after projectType=all, so a non-empty value
            // must begin with "&"; for page 2 and an empty filter the query ends
            // "page=2&size=100&projectType=all".
            String query = "includeThumbnails=false&includeAll=false&page=" + page + "&size=" + 100 + "&projectType=all" + filter;
            if(search != null && !search.isEmpty()) {

                // One searchBy field per request, so name matches and creator matches take two
                // calls; the text is URL-encoded first, turning "a b" into "a+b".
                String searchQuery = "&searchBy=name," + URLEncoder.encode(search,StandardCharsets.UTF_8);

                projects.addAll(callProjectApi(query+searchQuery));

                searchQuery = "&searchBy=createdBy," +  URLEncoder.encode(search,StandardCharsets.UTF_8);

                projects.addAll(callProjectApi(query+searchQuery));
            } else {
                projects.addAll(callProjectApi(query));
            }
        });

        return  new ArrayList<>(projects);
    }
    
    /**
     * Must run inside invokeCallWithAutoLogin: it reads the current token itself and lets
     * CloudStorageException escape so the wrapper can refresh the token and retry.
     */
    private List<Project> callProjectApi(String query) throws CloudStorageException, IOException {
        Response response = null;
        try {
            response = CloudServiceHelper.getJson(CloudServiceHelper.EKAPI_BASE_URL + "projects?" + query,
                    getAccessToken());
            // The subclassed type token carries the generic List<Project> type that Gson needs and
            // a class literal cannot express.
            Type listType = new ProjectListTypeToken(this).getType();
            return JsonHelper.fromJson(response.body().charStream(), listType);
        } finally {
            // The body is closed even when JSON parsing throws, which frees the connection.
            if ( response != null ) {
                response.body().close();
            }
        }
    }

    @Override
    public Project getProjectDescriptor(UUID projectId) throws CloudStorageException, IOException {
        AtomicReference<Project> result = new AtomicReference<>(null);

        invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                response = CloudServiceHelper.getJson(
                        CloudServiceHelper.EKAPI_BASE_URL + "projects/" + projectId.toString()
                                + "?includeThumbnails=false",
                        getAccessToken());
                // ProjectTypeToken gives the plain Project type for this single-object response.
                Type projectListType = new ProjectTypeToken(this).getType();
                result.set(JsonHelper.fromJson(response.body().charStream(), projectListType));
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }
        });

        return result.get();
    }

    /**
     * Only AUTH_ERROR leads on to a retry: the method tries a refresh and returns normally, and
     * tryCall then repeats the call once. Every other code flags the activation if applicable and
     * is rethrown, so tryCall never reaches its second attempt.
     */
    private void retryOrInvalidateActivationIfNeeded(CloudStorageException cse) throws CloudStorageException, IOException {
        if (cse.getErrorCode().equals(ErrorCode.AUTH_ERROR)) {
            AuthenticationDebugCode.logIfDetailsShown(
                    () -> "Authentication failed. Cloud call returned 401 for current access token.");
            AuthenticationDebugCode.logTraceIfEnabled(
                    () -> "Authentication failed. Cloud call returned 401 for current access token: "
                            + cse.getFailedAccessToken());
            /**
             * SEE IF WE CAN REFRESH THE TOKEN
             */
            LOGGER.warn("Refreshing authentication");
            try {
                // Passing the failed token lets authenticateUsingRefreshToken see that another
                // thread has already replaced it, and skip a second refresh.
                authenticateUsingRefreshToken(Optional.ofNullable(cse.getFailedAccessToken()));
            } catch (CloudStorageException ignoredNested) {
                LOGGER.warn("Refresh failed");
                if (ignoredNested.getErrorCode().equals(ErrorCode.AUTH_ERROR)
                        || ignoredNested.getErrorCode().equals(ErrorCode.BLANK_ACCESS_TOKEN)) {
                    AuthenticationDebugCode.logIfDetailsShown(
                            () -> "Refresh with token failed or token not present.");
                    AuthenticationDebugCode.logTraceIfEnabled(
                            () -> "Refresh with token failed or token not present: "
                                    + ignoredNested.getFailedAccessToken());
                } else {
                    // Other refresh failures, such as network or server errors, stop the call here
                    // without a retry.
                    throw ignoredNested;
                }
            }
        } else {
            invalidateActivationIfApplicable(cse);
            throw cse;
        }
    }

    /**
     * Only these four codes flag the activation; a NOT_FOUND or an internal error, for example,
     * leaves it untouched.
     */
    private void invalidateActivationIfApplicable(CloudStorageException cse) {
        if (cse.getErrorCode() == ErrorCode.AUTH_ERROR || cse.getErrorCode() == ErrorCode.BLANK_ACCESS_TOKEN
                || cse.getErrorCode() == ErrorCode.CLOUD_SUBSCRIPTION_EXPIRED
                || cse.getErrorCode() == ErrorCode.REFRESH_TOKEN_EXPIRED) {
            activationInvalidator.invalidateActivation();
        }
    }


    /**
     * Returns the server's current project version so dumpDebugData can put it in the file name;
     * with no debug folder, or on any error, it returns null and the sync goes on unaffected.
     */
    private Integer fetchWholeProjectAndDumpDebugData(String tag, UUID projectId) {
        if ( debugFolder != null ) {
            try {
                // Runs outside invokeCallWithAutoLogin, so an expired token here only leads to the
                // warning below, not to a refresh.
                WholeProjectContainer wpc = JsonHelper.fromJson(CloudServiceHelper.getJson(
                        CloudServiceHelper.EKAPI_BASE_URL + "projects/" + projectId + "/batch?schemaVersion=1.9.0", getAccessToken())
                                .body().charStream(),
                        WholeProjectContainer.class);
                dumpDebugData(tag, null, wpc);
                return wpc.getProject() == null ? null : wpc.getProject().getProjectVersion();
            } catch (Exception ex) {
                LOGGER.warn("Error fetching full project data for debug dump", ex);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the file name from the project name, the optional revision and the project version.
     * Project "Office" with revision 12 and version 13, tagged "in", gives
     * "wpc_Office-12-13-in.json"; with no revision and no version it gives
     * "wpc_Office-noVer-in.json". An existing file of that name is overwritten.
     */
    private void dumpDebugData(String tag, Integer revision, WholeProjectContainer wpc) {
        if ( debugFolder != null ) {
            Project project = wpc.getProject();
            String name = project == null ? "Unknown" : project.getName();
            StringBuilder version = new StringBuilder();
            if ( revision != null ) {
                version.append(revision.toString());
                version.append("-");
            }
            if ( project != null && project.getProjectVersion() != null ) {
                version.append(project.getProjectVersion().toString());
            } else {
                version.append("noVer");
            }
            try (FileOutputStream fos = new FileOutputStream(
                    new File(debugFolder, "wpc_" + name + "-" + version.toString() + "-" + tag + ".json"))) {
                IOUtils.copy(new ByteArrayInputStream(JsonHelper.toJson(wpc).getBytes("UTF-8")), fos);
            } catch (Exception ex) {
                LOGGER.warn("Error exporting cloud debug data", ex);
            }
        }
    }

    /**
     * This method both fetches the incoming changes, as well as applies any changes
     * we have detected locally.
     */
    @Override
    public WholeProjectContainer synchProject(ProjectService projectService, WholeProjectContainer wpc,
            Map<UUID, ProjectFile> surveyFilesToUpload, Map<UUID, ProjectFile> imageFilesToUpload,
            DoubleProgressReporter uploadReporter,
            CancellationHandle cancel, XrayTraceBuilder traceBuilder,
            DoubleProgressReporter downloadReporter) throws CloudStorageException, IOException {

        // wpc must carry a project, because its id is read unconditionally further down. This
        // version is captured before the upload changes it, so the incremental fetch below starts
        // from the version the local copy was last synced at.
        Integer wpcVersion = wpc.getProject() == null ? null : wpc.getProject().getProjectVersion();
        // Any item whose status is not NO_CHANGES, a null status included, marks the container as
        // having local changes; lists that are null are skipped.
        boolean haveLocalChanges = CloudUtils.getAllWholeProjectContainerLists(wpc).stream().anyMatch(poss -> {
            List<? extends Base> items = poss.get();
            return items == null ? false : items.stream().anyMatch(i -> i.getStatus() != StatusEnum.NO_CHANGES);
        });

        // The project and its configuration are single objects with their own status, checked in
        // addition to the item lists.
        if ( wpc.getProject() != null && wpc.getProject().getStatus() != StatusEnum.NO_CHANGES ) {
            haveLocalChanges= true;
        } else if ( wpc.getProjectConfiguration()!= null && wpc.getProjectConfiguration().getStatus() != StatusEnum.NO_CHANGES ) {
            haveLocalChanges = true;
        }

        if ( haveLocalChanges ) {
            String changes = CloudUtils.changeOverview(wpc);
            LOGGER.info("Applying synch changes against version: " + wpcVersion + "\n" + changes);
            // Fetches the server's full state before uploading ("presynch_full"), and its version
            // becomes the revision in the "out" dump's name; both steps are no-ops without a debug
            // folder.
            dumpDebugData("out",fetchWholeProjectAndDumpDebugData("presynch_full", wpc.getProject().getId()), wpc);
            // deleteProjectOnFailure is false here, so a failed sync rolls back its transaction
            // but keeps the cloud project. On success the upload writes the new server version
            // into wpc, which is why wpcVersion was saved first.
            uploadProjectDataAndBinaries(
                    wpc, surveyFilesToUpload, imageFilesToUpload, uploadReporter, cancel, traceBuilder, false);
        } else {
            LOGGER.info("No changes to be sycnhed, just fetching incoming changes");
        }

        /**
         * NOW GET THE CHANGES WE HAVE NOT YET SEEN
         */
        Set<UUID> alreadyImportedUUIDs = new HashSet<>();
        // Files just uploaded already exist locally, so their ids are excluded from the download
        // step of the fetch.
        alreadyImportedUUIDs.addAll( surveyFilesToUpload.keySet());
        alreadyImportedUUIDs.addAll( imageFilesToUpload.keySet());
        WholeProjectContainer newWpc = importWholeProjectContainer(projectService, wpc.getProject().getId(),
                Optional.ofNullable(wpcVersion), cancel, traceBuilder, downloadReporter, alreadyImportedUUIDs);
        // A project in the response means data came back; each item sent is then matched by id
        // against the items received to find rejected changes.
        if ( newWpc.getProject() != null ) {
            // FULL SYNCH RECEIVED

            dumpDebugData("in", wpcVersion, newWpc);
            fetchWholeProjectAndDumpDebugData("postsynch_full", wpc.getProject().getId());

            List<Supplier<List<? extends Base>>> allSentLists = CloudUtils
                    .getAllWholeProjectContainerLists(wpc);
            List<Supplier<List<? extends Base>>> allReceivedLists = CloudUtils
                    .getAllWholeProjectContainerLists(newWpc);
            AtomicInteger redownloadCount = new AtomicInteger(0);
            AtomicInteger createdCount = new AtomicInteger(0);
            // Pairs lists by index, relying on getAllWholeProjectContainerLists returning the same
            // kinds in the same order for both containers. A pair is skipped when either side is
            // null.
            for (int i = 0; i < allSentLists.size(); ++i) {
                if (allSentLists.get(i).get() == null || allReceivedLists.get(i).get() == null) {
                    continue;
                }
                ensureRejectedChangesValid(wpc.getProject().getId(), newWpc.getProject().getProjectVersion(),
                        allSentLists.get(i).get(), (List<Base>) allReceivedLists.get(i).get(), redownloadCount, createdCount);
            }
            // Objects downloaded again may reference binaries that are not on disk. All
            // non-deleted binaries are collected (mergeOnly false), and those whose file name
            // already exists among the active project files are dropped before downloading.
            if (redownloadCount.get() > 0) {
                // SOME OF OUR OUT NEWSTATES WERE REJECTED FOR SOME REASON. DOWNLOAD MISSING
                // BINARIES.
                Map<UUID, RemoteFileToImport> binaryFiles = new HashMap<>();
                extractProjectBinaries(newWpc, binaryFiles, cancel, false);
                Set<String> localFiles = projectService.getActiveProjectFiles().stream().map(ProjectFile::getName)
                        .collect(Collectors.toSet());
                binaryFiles.values().removeIf(v -> localFiles.contains(v.getName()));
                if ( ! binaryFiles.isEmpty() ) {
                    LOGGER.info("Importing {} missing binaries for rejected changes", binaryFiles.size());
                    importBinaries(projectService, wpc.getProject(), binaryFiles.values(), cancel, traceBuilder,
                            downloadReporter);
                }
            }
            LOGGER.info("Number of rejected changes that had to be re-downloaded: " + redownloadCount.get()
                    + ", number of rejected creations: " + createdCount.get());
        } else {
            // NO NEW FULL SYNCH RECEIVED
            LOGGER.info("No icoming changes from cloud");
        }
        return newWpc;
    }

    private void ensureRejectedChangesValid(UUID projectId, Integer receivedWpcVersion,
            List<? extends Base> out, List<Base> receivedNew,
            AtomicInteger redownloadCount, AtomicInteger createdCount) throws CloudStorageException, IOException {
        // Collectors.toMap throws IllegalStateException if the received list holds two items with
        // the same id.
        Map<UUID, Base> idToReceivedMap = receivedNew.stream().collect(Collectors.toMap(b -> b.getId(), b -> b));
        for (int i = 0; i < out.size(); ++i) {
            Base outItem = out.get(i);
            Base receivedItem = idToReceivedMap.get(outItem.getId());
            if (receivedItem == null) {
                if ( outItem.getStatus() == StatusEnum.DELETED || outItem.getStatus() == StatusEnum.UPDATED ) {
                    if ( LOGGER.isDebugEnabled() ) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Tried to ");
                        sb.append( outItem.getStatus() == StatusEnum.DELETED ? "delete ":"update ");
                        sb.append( outItem.getClass().getSimpleName() );
                        sb.append( " with ID " );
                        sb.append( outItem.getId().toString() );
                        sb.append(", but cloud rejected the change. Fetching the current version.");
                        LOGGER.debug(sb.toString());
                    }
                    // THIS IS A REJECTED UPDATE OR DELETE. WE DOWNLOAD THE CURRENT VERSION OF THE OBJECT.
                    redownloadCount.incrementAndGet();
                    // Each rejected item is fetched with its own wrapped call, so every fetch gets
                    // its own single retry on an auth error.
                    invokeCallWithAutoLogin(() -> {
                        Response response = null;
                        try {
                            StringBuilder url = new StringBuilder();
                            url.append(CloudServiceHelper.EKAPI_BASE_URL);
                            url.append("projects/");
                            url.append(projectId.toString());
                            url.append("/");
                            // The item's class name gives the endpoint path, for example WifiTrack
                            // becomes "wifiTracks".
                            url.append( classNameToEndpointName(outItem.getClass().getSimpleName()) );
                            url.append("/");
                            url.append(outItem.getId().toString());
                            // Pins the fetch to the version just received, so the downloaded state
                            // matches the rest of the received container.
                            if ( receivedWpcVersion != null ) {
                                url.append("?projectVersion=");
                                url.append(receivedWpcVersion.toString());
                            }
                            
                            response = CloudServiceHelper.getJson(url.toString(),
                                    getAccessToken());
                            Object downloadedItem = JsonHelper.fromJson(response.body().charStream(),
                                    outItem.getClass());
                            receivedNew.add((Base) downloadedItem);
                        } catch (CloudStorageException ex) {
                            // NOT_FOUND means the object is gone on the server, so it is recorded
                            // as deleted rather than failing the sync; any other error aborts it.
                            if (ex.getErrorCode() == ErrorCode.NOT_FOUND) {
                                // OUR OBJECT HAS BEEN DELETED BUT WE DIDN'T SEE THAT
                                LOGGER.warn("Mismatched object state detected. Tried to " +
                                                (outItem.getStatus() == StatusEnum.DELETED ? "delete " : "update ") + outItem.getClass().getSimpleName() +" (" + outItem.getId() + ")" +
                                                " but object endpoint says it's deleted." );
                                receivedNew.add(createDeletedObjectInstance(outItem));
                            } else {
                                throw ex;
                            }
                        } finally {
                            if ( response != null ) {
                                response.body().close();
                            }
                        }
                    });

                } else if ( outItem.getStatus() == StatusEnum.CREATED ) {
                    if ( LOGGER.isDebugEnabled() ) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Tried to create ");
                        sb.append( outItem.getClass().getSimpleName() );
                        sb.append( " with ID " );
                        sb.append( outItem.getId().toString() );
                        sb.append(", but cloud rejected the creation. Creating a local fake deletion change for it.");
                        LOGGER.debug(sb.toString());
                    }
                    // CREATION OF THIS OBJECT WAS REJECTED FOR SOME REASON. WE NEED TO CREATE A
                    // LOCAL FAKE OBJECT THAT HAS 'DELETED' STATUS
                    createdCount.incrementAndGet();
                    receivedNew.add(createDeletedObjectInstance(outItem));
                }
            }
        }
    }

    /**
     * Requires a public no-argument constructor, because getConstructor only finds public ones.
     * Only the id and the DELETED status are set, and every other field keeps its default.
     */
    private Base createDeletedObjectInstance(Base orig) {
        try {
            Base item = orig.getClass().getConstructor().newInstance();
            item.setId(orig.getId());
            item.setStatus(StatusEnum.DELETED);
            return item;
        } catch (Exception ex) {
            throw new ProgrammingError("Failed to create dummy instance of class "
                    + orig.getClass().getSimpleName());
        }
    }

    /**
     * Lower-cases the first character and appends "s": "Survey" gives "surveys" and "FloorPlan"
     * gives "floorPlans". An empty name throws StringIndexOutOfBoundsException.
     */
    private String classNameToEndpointName(String countName) {
        StringBuilder rval = new StringBuilder();
        rval.append(Character.toLowerCase(countName.charAt(0)));
        rval.append(countName.substring(1));
        rval.append("s");
        return rval.toString();
    }

    /**
     * Sends no query flags; used after a commit to read back the id and version the server now
     * holds.
     */
    private Project getProject(String projectId) throws CloudStorageException, IOException {
        AtomicReference<Project> project = new AtomicReference<>();

        invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                response = CloudServiceHelper.getJson(CloudServiceHelper.EKAPI_BASE_URL + "projects/" + projectId,
                        getAccessToken());
                project.set(JsonHelper.fromJson(response.body().charStream(), Project.class));
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }
        });

        return project.get();
    }

    /**
     * Upload project data and binary files.
     * @param wpc WholeProjectContainer to be uploaded
     * @param binaryFilesZips           binary files to upload, by cloud id
     * @param imageFilesZips            image files to upload, by cloud id
     * @param uploadReporter            progress reporter for the upload
     * @param cancelHandle              handle for cancelling the upload
     * @param traceBuilder              trace that failed uploads are recorded in
     * @param deleteProjectOnFailure    delete the cloud project if the upload fails
     * @throws CloudStorageException
     */
    private boolean uploadProjectDataAndBinaries(
            WholeProjectContainer wpc,
            Map<UUID, ProjectFile> binaryFilesZips,
            Map<UUID, ProjectFile> imageFilesZips,
            DoubleProgressReporter uploadReporter,
            CancellationHandle cancelHandle,
            XrayTraceBuilder traceBuilder,
            boolean deleteProjectOnFailure
            ) throws CloudStorageException, IOException {

        boolean success = false;

        // Both the project id and its version must be non-null, because they are turned into
        // strings before anything is sent.
        String projectIdString = wpc.getProject().getId().toString();
        String projectVersion = wpc.getProject().getProjectVersion().toString();

        /**
         * INITIALISE VARIABLES
         */
        AtomicReference<Exception> uploadException = new AtomicReference<>(null);
        // The transaction is opened against the local project version; every upload URL below
        // carries its id, so nothing becomes visible until commit.
        String transactionId = this.beginTransaction(projectIdString, projectVersion);

        AtomicInteger threadCounter = new AtomicInteger(0);
        ExecutorService uploadThreadPool = Executors.newFixedThreadPool(10,
                new NamedThreadFactory("CloudUploadExecutor_"
                        + threadCounter.getAndIncrement()));
        try {
            // One count for the batch worker plus one per binary and image file, for example 1 + 3
            // + 2 = 6. Each worker, and the branch that skips an image with no image object, must
            // count down exactly once, or the await below never returns.
            CountDownLatch outerLatch = new CountDownLatch(
                    binaryFilesZips.size() + imageFilesZips.size() + 1);

            // The access token is read once here and handed to each worker as a string, so the
            // workers keep using it even if another thread refreshes the token during the upload.
            uploadThreadPool.execute(new BatchUploadWorker(
                    outerLatch, wpc, projectIdString, transactionId,this, getAccessToken(), uploadException, cancelHandle,
                    traceBuilder));

            /**
             * UPLOAD BINARIES HERE
             */
            final int totalWork = binaryFilesZips.size() + imageFilesZips.size();
            AtomicInteger binaryUploadedCount = new AtomicInteger(0);
            AtomicLong bytesUploadedCountAtomic = new AtomicLong(0);

            // Queued on the JavaFX thread to show "0 of totalWork" before any worker reports.
            JavaFXUtil.runLaterInJfxThread(() -> uploadReporter.updateTotalProgressText(
                    MessageFormat.format(Messages.getString("EkaConnect.Progress.Total"), Integer.toString(0),
                            Integer.toString(totalWork))));

            // Each file becomes its own progress task named after the file; the shared counters
            // let workers add up the total progress across threads.
            binaryFilesZips.forEach((binaryFileCloudId, file) -> {
                String url = "projects/" + projectIdString + "/binaryFiles/" + binaryFileCloudId
                        + "?transactionId=" + transactionId;
                String taskId = "binary_export_" + file.getName();
                uploadReporter.taskStarted(taskId, "", 1);

                ExportBinaryWorker worker = new ExportBinaryWorker(outerLatch, file,
                        this, url,
                        CONTENT_TYPE_OCTET, getAccessToken(), uploadReporter, totalWork, uploadException,
                        cancelHandle, taskId, binaryUploadedCount, bytesUploadedCountAtomic, traceBuilder);
                uploadThreadPool.execute(worker);
            });

            imageFilesZips.forEach((imageFileCloudId, file) -> {
                // The image's content type comes from its image object; an id with no matching
                // image object is skipped, and the latch is counted down for it.
                Optional<Image> imageInfo = wpc.getImages().stream()
                        .filter(image -> image.getId().equals(imageFileCloudId)).findFirst();

                if(!imageInfo.isPresent()) {
                    LOGGER.warn("Cannot export data for image " + imageFileCloudId + ", could not find the image object");
                    outerLatch.countDown();
                    return;
                }

                String url = "projects/" + projectIdString + "/imageFiles/" + imageFileCloudId
                        + "?transactionId=" + transactionId;
                String taskId = "image_export_" + file.getName();
                uploadReporter.taskStarted(taskId, "", 1);

                ExportBinaryWorker worker = new ExportBinaryWorker(outerLatch, file,
                        this, url,
                        imageInfo.get().getImageFormat().getValue(), getAccessToken(), uploadReporter, totalWork, uploadException,
                        cancelHandle, taskId, binaryUploadedCount, bytesUploadedCountAtomic, traceBuilder);
                uploadThreadPool.execute(worker);
            });

            outerLatch.await();
            // Only one recorded exception is checked. A CloudStorageException is rethrown as it
            // is, one wrapped in an IOException is unwrapped, and anything else becomes
            // PRO_INTERNAL_ERROR; all of them lead to the rollback below.
            if (uploadException.get() != null) {
                LOGGER.error("Exception occured in one of the executor threads. Terminating export ",
                        uploadException.get());
                if (uploadException.get() instanceof CloudStorageException) {
                    throw uploadException.get();
                } else if (uploadException.get() instanceof IOException
                        && uploadException.get().getCause() instanceof CloudStorageException) {
                    throw (CloudStorageException)uploadException.get().getCause();
                } else {
                    throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR,
                            "Error while uploading project binaries", uploadException.get());
                }
            }

            // Disable further cancel attempts for this export operation
            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                uploadReporter.updateTotalProgressText(Messages.getString("Cloud.Export.Commit.Progress"));
                uploadReporter.disableCancel();
            });

            /**
             * UPDATE THE TRANSACTION ON DATA AND BINARY FILE UPLOAD
             */
            if (cancelHandle.isCancelled()) {
                throw new CloudStorageException(ErrorCode.ACTION_CANCELLED,
                        "User cancelled export before commit starts");
            }
            // commitTransaction returns false while the server has not yet reported COMMITTED, so
            // the status is polled every 2 seconds. The loop has no limit of its own: it ends on
            // COMMITTED or on an exception, such as CLOUD_ROLLED_BACK from
            // getTransactionStatusById.
            success = this.commitTransaction(projectIdString, transactionId);
            while (!success) {
                try {
                    Thread.sleep(2000l);
                } catch (Exception e) {
                    throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR,
                            "Error while checking for commit status", e);
                }
                success = this.getTransactionStatusById(projectIdString, transactionId);
            }

            // WPC NOW NEEDS TO BE UPDATED WITH THE NEW PROJECT VERSION SO NEXT SAVE
            // LOCALLY IS VALID!!!
            Project realProduction = this.getProject(projectIdString);
            wpc.getProject().setProjectVersion(realProduction.getProjectVersion());
            wpc.getProject().setId(realProduction.getId());
        } catch (CloudStorageException e) {
            this.cleanUpOnException(projectIdString, transactionId, projectVersion, e, deleteProjectOnFailure);
            throw e;
        } catch (Exception e) {
            this.cleanUpOnException(projectIdString, transactionId, projectVersion, e, deleteProjectOnFailure);
            throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR,
                    "Exception while uploading project binaries", e);
        } finally {
            // shutdown stops new tasks but lets running workers finish; it does not interrupt
            // them.
            uploadThreadPool.shutdown();
        }
        return success;
    }


    /**
     * Rolls back with the exception's text as the message. When deleteProjectOnFailure is set, a
     * second transaction deletes the project at createdProjectVersion and is committed at once.
     */
    private void cleanUpOnException(String projectId, String transactionId, String createdProjectVersion,
            Exception e, boolean deleteProjectOnFailure) throws CloudStorageException, IOException {
        /**
         * IF CRASH OCCURS, ROLL BACK THE TRANSACTION
         */
        LOGGER.error("Rolling back. Details of failed cloud project upload: project Id " + projectId
                + " | transactionId - " + transactionId);
        if (projectId != null) {
            this.rollBackTransaction(projectId, transactionId, e.toString());
        }

        if (deleteProjectOnFailure) {
            transactionId = deleteProject(UUID.fromString(projectId), Integer.valueOf(createdProjectVersion));
            commitTransaction(projectId, transactionId);
        }
    }

    @Override
    public boolean commitTransaction(String projectId, String transactionId)
            throws CloudStorageException, IOException {
        String commitTransactionByIdURL = String.format("projects/%s/transactions/%s/commit", projectId,
                transactionId);
        /**
         * COMMIT THE TRANSACTION
         */
        invokeCallWithAutoLogin(() -> {
            CloudServiceHelper.postJson(CloudServiceHelper.EKAPI_BASE_URL + commitTransactionByIdURL, "",
                    getAccessToken());
        });
        return getTransactionStatusById(projectId, transactionId);
    }

    @Override
    public void rollBackTransaction(String projectId, String transactionId, String exception)
            throws CloudStorageException, IOException {
        // The exception's text goes URL-encoded into the rollbackMessage query parameter.
        String rollbackTransactionByIdURL = String.format(
                "projects/%s/transactions/%s/rollback?rollbackMessage=%s",
                projectId, transactionId, URLEncoder.encode(exception, "UTF-8"));
        /**
         * ROLLBACK THE TRANSACTION
         */
     
        invokeCallWithAutoLogin(() -> {
            CloudServiceHelper.postJson(CloudServiceHelper.EKAPI_BASE_URL + rollbackTransactionByIdURL, "",
                    getAccessToken());
        });
    }

    @Override
    public void createProject(Project project,Optional<UUID> oldProjectId) throws CloudStorageException, IOException {

        String projectJSON = JsonHelper.toJson(project);
        LOGGER.debug("Project JSON --> " + projectJSON);

        invokeCallWithAutoLogin(() -> {

            String rval;
            if (oldProjectId.isPresent()){
                rval = CloudServiceHelper.postJson(CloudServiceHelper.EKAPI_BASE_URL + "projects?oldProjectId=" + oldProjectId.get(),
                        projectJSON , getAccessToken());
            } else {
                rval = CloudServiceHelper.postJson(CloudServiceHelper.EKAPI_BASE_URL + "projects",
                        projectJSON , getAccessToken());
            }

            Project p = JsonHelper.fromJson(rval, Project.class);
            project.setId(p.getId());
            project.setProjectVersion(p.getProjectVersion());
        });
    }

    /**
     * The StringBuffer is only a holder the lambda can write to. The JSON element prints with its
     * quotes, so {"transactionId":"abc"} gives "\"abc\"", which is stripped to abc; a missing
     * field gives "null".
     */
    private String beginTransaction(String id, String projectVersion)
            throws CloudStorageException, IOException {

        StringBuffer sb = new StringBuffer();
        String transactionByIdURL = String.format("projects/%s/transactions/begin?projectVersion=%s",
                id, projectVersion);
        /**
         * BEGIN A NEW TRANSACTION
         */
        invokeCallWithAutoLogin(() -> {
            String beginTransactionResponse = CloudServiceHelper.postJson(
                    CloudServiceHelper.EKAPI_BASE_URL + transactionByIdURL, "", getAccessToken());
            JsonObject transactionResponse = JsonHelper.fromJson(beginTransactionResponse, JsonObject.class);
            sb.append("" + transactionResponse.get("transactionId"));

        });

        return sb.toString().replaceAll("\"", "");
    }

    @Override
    public WholeProjectContainer importWholeProjectContainer(ProjectService projectService, UUID projectId,
            Optional<Integer> startVersion, CancellationHandle cancelHandle, XrayTraceBuilder traceBuilder,
            DoubleProgressReporter progressReporter) throws CloudStorageException, IOException {
        return importWholeProjectContainer(projectService, projectId, startVersion,
                cancelHandle, traceBuilder, progressReporter, Collections.emptySet());
    }

    /**
     * With a start version, only changes since that version come from /sync; without one, the
     * whole project comes from /batch. Binary files are downloaded in the same call.
     */
    public WholeProjectContainer importWholeProjectContainer(ProjectService projectService, UUID projectId,
        Optional<Integer> startVersion, CancellationHandle cancelHandle, XrayTraceBuilder traceBuilder,
        DoubleProgressReporter progressReporter, Set<UUID> fileUUIDsAlreadyDownloaded)
            throws CloudStorageException, IOException {

        AtomicReference<WholeProjectContainer> wpc = new AtomicReference<>();
        // The downloads run inside the same CloudCall, so an AUTH_ERROR from a download makes
        // invokeCallWithAutoLogin repeat the whole fetch and download once.
        invokeCallWithAutoLogin(() -> {
            Response response = null;
            String accessToken = getAccessToken();
            try {
                // A cancellation before the request is reported as ACTION_CANCELLED, which tryCall
                // does not retry.
                if (cancelHandle.isCancelled()) {
                    throw new CloudStorageException(ErrorCode.ACTION_CANCELLED,
                            "User cancelled import before requesting whole project container");
                }
                LOGGER.info("Current schema version - 1.9.0");
                if ( startVersion.isPresent() ) {
                    response = CloudServiceHelper.getJson(
                            CloudServiceHelper.EKAPI_BASE_URL + "projects/" + projectId
                                    + "/sync?schemaVersion=1.9.0&version=" + startVersion.get(),
                            accessToken);
                } else {
                    response = CloudServiceHelper.getJson(
                            CloudServiceHelper.EKAPI_BASE_URL + "projects/" + projectId + "/batch?schemaVersion=1.9.0",
                            accessToken);
                }
                LOGGER.debug("RESPONSE FOR GET (BATCH PROJECT) project --> " + response);
                
                WholeProjectContainer newWpc = JsonHelper.fromJson(response.body().charStream(),
                        WholeProjectContainer.class);
                // A full import gives a fresh copy of the server's state, so every item's status
                // is set to null rather than keeping change flags.
                if ( ! startVersion.isPresent() ) {
                    // FULL IMPORT. WPC HAS BEEN REBUILT. CLEAR ALL CHANGED STATUSES
                    CloudUtils.getAllWholeProjectContainerLists(newWpc).stream()
                            .filter(poss -> poss.get() != null)
                                .forEach(poss -> poss.get().stream().forEach(i -> i.setStatus(null)));
                }
                wpc.set(newWpc);
                if ( ! startVersion.isPresent() ) {
                    dumpDebugData("import", null, wpc.get());
                }

                // A null project means there is nothing to apply, so no binaries are requested.
                if (wpc.get().getProject() != null) {
                    Map<UUID, RemoteFileToImport> binaryFiles = new HashMap<>();
                    // Incremental fetches pass mergeOnly, so only newly created surveys and images
                    // bring in their files.
                    extractProjectBinaries(wpc.get(), binaryFiles, cancelHandle, startVersion.isPresent());

                    //clean up the file uuids that are already downloaded.
                    fileUUIDsAlreadyDownloaded.forEach(uuid -> binaryFiles.remove(uuid));

                    importBinaries(projectService, wpc.get().getProject(), binaryFiles.values(), cancelHandle,
                            traceBuilder, progressReporter);
                }
            } finally {
                if ( response != null ) {
                    response.body().close();
                }
            }
        });

        return wpc.get();
    }

    /**
     * Maps each file's cloud id to a RemoteFileToImport; an id seen twice keeps the later entry.
     * URLs ask for redirect=true, and the token is read once at the start and shared by every
     * file. Deleted items are skipped, and in merge mode surveys and images not marked CREATED are
     * skipped too.
     */
    private void extractProjectBinaries(WholeProjectContainer wpc, Map<UUID, RemoteFileToImport> binaryFiles,
            CancellationHandle cancelHandle, boolean mergeOnly) throws CloudStorageException {
        String accessToken = getAccessToken();
        if (wpc != null) {
            List<Survey> surveysToCheck = wpc.getSurveys();
            List<Image> surveyImages = wpc.getImages();
            List<FloorPlan> floorPlans = wpc.getFloorPlans();

            // Checked once before building the list; a cancel during the downloads is caught by
            // importBinaries instead.
            if ( cancelHandle.isCancelled() ) {
                throw new CloudStorageException(ErrorCode.ACTION_CANCELLED, "User cancelled import before requesting binary files import");
            }

            if (surveysToCheck != null) {
                for (Survey survey : surveysToCheck) {
                    if ( survey.getStatus() == StatusEnum.DELETED || (mergeOnly && survey.getStatus() != StatusEnum.CREATED)) {
                        continue;
                    }
                    List<WifiTrack> wifiDataFiles = survey.getWifiTracks();
                    List<SpectrumSession> spectrumFiles = survey.getSpectrumSessions();
                    for (WifiTrack wifiTrackDataFile : wifiDataFiles) {
                        String transactionURL = CloudServiceHelper.EKAPI_BASE_URL + "projects/"
                                + wpc.getProject().getId() + "/binaryFiles/" + wifiTrackDataFile.getBinaryFileId()
                                + "?redirect=true";
                        // A track with binary id X becomes "track-X.bin", keyed by that binary id.
                        String filename = PREFIX_TRACK + wifiTrackDataFile.getBinaryFileId() + ".bin";
                        RemoteFileToImport remoteFile = new RemoteFileToImport(filename, transactionURL, accessToken,
                                this);
                        binaryFiles.put(wifiTrackDataFile.getBinaryFileId(), remoteFile);
                    }

                    for (SpectrumSession spectrumSession : spectrumFiles) {
                        List<UUID> chunks = spectrumSession.getChunks();
                        // Each chunk of a spectrum session is a separate file,
                        // "spectrum-<chunk>.bin".
                        for (UUID chunk : chunks) {
                            String transactionURL = CloudServiceHelper.EKAPI_BASE_URL + "projects/"
                                    + wpc.getProject().getId() + "/binaryFiles/" + chunk
                                    + "?redirect=true";
                            String filename = PREFIX_SPECTRUM + chunk + ".bin";

                            RemoteFileToImport remoteFile = new RemoteFileToImport(filename, transactionURL,
                                    accessToken, this);
                            binaryFiles.put(chunk, remoteFile);
                        }
                    }
                }
            }
            if (surveyImages != null) {
                for (Image image : surveyImages) {
                    if ( image.getStatus() == StatusEnum.DELETED || (mergeOnly && image.getStatus() != StatusEnum.CREATED)) {
                        continue;
                    }
                    String transactionURL = CloudServiceHelper.EKAPI_BASE_URL + "projects/"
                            + wpc.getProject().getId() + "/imageFiles/" + image.getId()
                            + "?redirect=true";
                    // Image files are keyed by the image's own id and their name has no extension.
                    String filename = PREFIX_IMAGE + image.getId();

                    RemoteFileToImport remoteFile = new RemoteFileToImport(filename, transactionURL, accessToken, this);
                    binaryFiles.put(image.getId(), remoteFile);
                }
            }
            if ( floorPlans != null ) {
                for ( FloorPlan fp : floorPlans ) {
                    // Floor plans are filtered only by DELETED status and by having WCS radio
                    // mapping data, whatever the merge mode.
                    if ( fp.getStatus() == StatusEnum.DELETED || (mergeOnly && fp.getStatus() == StatusEnum.DELETED)) {
                        continue;
                    } else if ( fp.getCiscoWcsRadioMappingDataId() == null ) {
                        continue;
                    }
                    String transactionURL = CloudServiceHelper.EKAPI_BASE_URL + "projects/"
                            + wpc.getProject().getId() + "/binaryFiles/" + fp.getCiscoWcsRadioMappingDataId()
                            + "?redirect=true";
                    String filename = PREFIX_WCS + fp.getCiscoWcsRadioMappingDataId()  + ".csv";

                    RemoteFileToImport remoteFile = new RemoteFileToImport(filename, transactionURL, accessToken, this);
                    binaryFiles.put(fp.getCiscoWcsRadioMappingDataId(), remoteFile);
                }
            }
        } // end if(wpc!=null)
    }

    /**
     * Downloads every file on a pool of ten threads and waits for all of them. The first recorded
     * worker exception is rethrown in the same way as in the upload. An empty collection gives a
     * latch of zero, so it goes straight to the cancel check.
     */
    private void importBinaries(ProjectService projectService, Project finalProject,
            Collection<RemoteFileToImport> remoteFiles, CancellationHandle cancelHandle, XrayTraceBuilder traceBuilder,
            DoubleProgressReporter downloadReporter)
            throws CloudStorageException {
        ExecutorService importThreadPool = Executors.newFixedThreadPool(10, new DownloadThreadFactory(this));
        try {
            String projectName = finalProject.getName();
            AtomicReference<Exception> ref = new AtomicReference<>(null);
            int totalCount = remoteFiles.size();
            // Each ImportBinaryWorker must count down once, even on failure, or await blocks for
            // good.
            CountDownLatch count = new CountDownLatch(totalCount);

            AtomicInteger binaryDownloadedCount = new AtomicInteger(0);
            AtomicLong bytesDownloadedCountAtomic = new AtomicLong(0);
            JavaFXUtil
                    .runLaterInJfxThread(
                            () -> downloadReporter.updateTotalProgressText(
                                    MessageFormat.format(Messages.getString("EkaConnect.Progress.Total"),
                                            Integer.toString(0),
                                            Integer.toString(totalCount))));
            remoteFiles.forEach(remoteFile -> {
                ImportBinaryWorker worker = new ImportBinaryWorker(count, remoteFile,
                        projectService, downloadReporter, totalCount, ref, cancelHandle,
                        binaryDownloadedCount, bytesDownloadedCountAtomic, traceBuilder);
                importThreadPool.execute(worker);
            });

            count.await();

            if (ref.get() != null) {
                LOGGER.error(
                        "Exception occured in one of the executor threads. Terminating import for project id - "
                                + finalProject.getId() + " | name - " + projectName);
                if (ref.get() instanceof CloudStorageException) {
                    throw (CloudStorageException) ref.get();
                } else if (ref.get() instanceof IOException
                        && ref.get().getCause() instanceof CloudStorageException) {
                    throw (CloudStorageException)ref.get().getCause();
                } else {
                    throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR,
                            "Error while importing files", ref.get());
                }
            }

            // Throws if the user cancelled, even when every download succeeded, so the project is
            // not opened.
            cancelHandle.throwCloudExceptionIfCancelled(
                    "User cancelled just before open was called. Terminating import for project id - "
                            + finalProject.getId() + " | name - " + projectName);
        } catch (InterruptedException e) {
            throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR,
                    "Interrupted while importing binaries");
        } finally {
            importThreadPool.shutdown();
        }
    }

    @Override
    public String deleteProject(UUID projectId, Integer version) throws CloudStorageException, IOException {

        String transactionId = beginTransaction(projectId.toString(), (version).toString());
        String deleteProjectByIdURL = String.format("projects/%s?transactionId=%s", projectId,
                transactionId);
        /**
         * DELETE THE PROJECT
         */
        invokeCallWithAutoLogin(() -> {
            CloudServiceHelper.deleteJson(CloudServiceHelper.EKAPI_BASE_URL + deleteProjectByIdURL,
                    getAccessToken());
        });

        return transactionId;
    }

    @Override
    public byte[] getActivation(String usernameOrId, String version, String accessToken,
            String instanceId, String visibleName, String hostName, String externalDeviceId, String consent,
            int currentRunTime, boolean freeze) throws CloudStorageException, IOException {

        /**
         * GET ACTIVATION
         */
        ActivationRequest activationRequest = new ActivationRequest();
        activationRequest.setUsernameOrId(usernameOrId);
        activationRequest.setVersion(version);
        activationRequest.setAccessToken(accessToken);
        activationRequest.setInstanceId(instanceId);
        activationRequest.setVisibleName(visibleName);
        activationRequest.setHostName(hostName);
        activationRequest.setExternalDeviceId(externalDeviceId);
        activationRequest.setConsent(consent);
        activationRequest.setCurrentRunTime(currentRunTime);
        activationRequest.setFreeze(freeze);

        Gson gson = new Gson();
        String json = gson.toJson(activationRequest);
        RequestBody body = RequestBody.create(json, CloudServiceHelper.JSON);

        ActivationDebugLog.traceLog(() -> "Activation request: " + json);

        String url;
        Function<String, Request> requestBuilder;
        OkHttpClient client;

        // The mock URL contains the user name, so the method waits for startup and, if no user is
        // known yet, refreshes to get one; a failed refresh ends the activation with its
        // exception.
        if (mockLicenseServiceUrl != null) {
            ensureUserInited();
            if (loggedInUserProperty.get() == null) {
                authenticateUsingRefreshToken(Optional.empty());
            }
            url = mockLicenseServiceUrl + "activate/" + loggedInUserProperty.get();
            // Built from the token at send time, so the retry after a refresh sends the new token;
            // the same request body object is used for both attempts.
            requestBuilder = at -> new Request.Builder().url(url).post(body).build();
            client = MockActivationHelper.getOkHttpClientInstance();
        } else {
            url = CloudServiceHelper.ACTIVATION_BASE_URL + "device/activate";
            // The stored access token is sent as the Authorization value as it is, with no scheme
            // prefix; the accessToken argument only travels in the JSON body.
            requestBuilder = at -> new Request.Builder().url(url).header("Authorization", at).post(body).build();
            client = CloudServiceHelper.getOkHttpClientInstance();
        }

        AtomicReference<byte[]> activationKey = new AtomicReference<>(null);
        invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                String accessToken2 = getAccessToken();
                response = client.newCall(requestBuilder.apply(accessToken2)).execute();
                /**
                 * CHECK RESPONSE CODE
                 */
                CloudServiceHelper.failOnErrorCode(response, url, accessToken2, 200, 201);
                // The whole response body is returned as raw bytes.
                activationKey.set(response.body().bytes());
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }
        });

        return activationKey.get();
    }

    @Override
    public void releaseActivation(String usernameOrId, String visibleName) throws CloudStorageException, IOException {
        /**
         * RELEASE ACTIVATION
         */
        ReleaseRequest releaseRequest = new ReleaseRequest();
        releaseRequest.setUsernameOrId(usernameOrId);
        releaseRequest.setVisibleName(visibleName);

        Gson gson = new Gson();
        String json = gson.toJson(releaseRequest);
        RequestBody body = RequestBody.create(json, CloudServiceHelper.JSON);

        ActivationDebugLog.traceLog(() -> "Release request: " + json);

        String url;
        Function<String, Request> requestBuilder;
        OkHttpClient client;

        if (mockLicenseServiceUrl != null) {
            ensureUserInited();
            if (loggedInUserProperty.get() == null) {
                authenticateUsingRefreshToken(Optional.empty());
            }
            url = mockLicenseServiceUrl + "release/" + loggedInUserProperty.get();
            requestBuilder = at -> new Request.Builder().url(url).post(body).build();
            client = MockActivationHelper.getOkHttpClientInstance();
        } else {
            url = CloudServiceHelper.ACTIVATION_BASE_URL + "device/release";
            requestBuilder = at -> new Request.Builder().url(url).header("Authorization", at).post(body).build();
            client = CloudServiceHelper.getOkHttpClientInstance();
        }

        invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                String accessToken = getAccessToken();
                response = client.newCall(requestBuilder.apply(accessToken)).execute();
                /**
                 * CHECK RESPONSE CODE
                 */
                CloudServiceHelper.failOnErrorCode(response, url, accessToken, 200, 201);
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void reportUsage(ActiveUsageReport usageReport) throws CloudStorageException, IOException {
        /**
         * ACTIVE USAGE
         */

        RequestBody body = RequestBody.create(usageReport.toJson(), CloudServiceHelper.JSON);
        String url;
        Function<String, Request> requestBuilder;
        OkHttpClient client;

        if (mockLicenseServiceUrl != null) {
            ensureUserInited();
            if (loggedInUserProperty.get() == null) {
                authenticateUsingRefreshToken(Optional.empty());
            }
            url = mockLicenseServiceUrl + "reportUsage/" + loggedInUserProperty.get();
            requestBuilder = at -> new Request.Builder().url(url).post(body).build();
            client = MockActivationHelper.getOkHttpClientInstance();
        } else {
            url = CloudServiceHelper.ACTIVATION_BASE_URL + "device/reportUsage";
            requestBuilder = at -> new Request.Builder().url(url).header("Authorization", at).post(body).build();
            client = CloudServiceHelper.getOkHttpClientInstance();
        }

        invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                String accessToken = getAccessToken();
                response = client.newCall(requestBuilder.apply(accessToken)).execute();
                CloudServiceHelper.failOnErrorCode(response, url, accessToken, 200, 201);
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Shares the instance lock with the login and refresh methods. Any HTTP or parse failure is
     * only logged and gives null, and the stored tokens are not touched.
     */
    public synchronized AuthRespObject fetchOauthAuth(FormBody.Builder formBuilder) {
        AuthRespObject rval = null;

        String authUrl = CloudServiceHelper.EKAAS_BASE_URL + "oauth2/token";
        Request request = new Request.Builder().url(authUrl).post(formBuilder.build())
                .header(KEY_FOR_DEVICE_ID, deviceIdSupplier.get()).build();
        Response response = null;
        try {
            AuthenticationDebugCode.logIfDetailsShown(
                () -> "Fetching Oauth authentication tokens.");
            response = CloudServiceHelper.getOkHttpClientInstance().newCall(request).execute();
            CloudServiceHelper.failOnErrorCode(response, authUrl, null, 200, 201);
            rval = JsonHelper.fromJson(response.body().charStream(), AuthRespObject.class);
        } catch (CloudStorageException e) {
            rval = null;
            AuthenticationDebugCode.logIfDetailsShown(
                () -> "Fetching authentication tokens failed: " + e);
        } catch (IOException e) {
            rval = null;
            AuthenticationDebugCode.logIfDetailsShown(
                () -> "Fetching authentication tokens failed: " + e);
        } finally {
            if ( response != null ) {
                response.body().close();
            }
        }
        
        return rval;
    }

    @Override
    public synchronized boolean authenticateUser(AuthObject authObject, boolean verbose) throws CloudStorageException, IOException {
        boolean rval = false;
        /**
         * AUTHENTICATION
         */
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add(KEY_FOR_USERNAME, authObject.getUserName());
        formBuilder.add(KEY_FOR_PASSWORD, authObject.getPassword());
        formBuilder.add(KEY_FOR_GRANT_TYPE, GRANT_TYPE_PASSWORD);
        formBuilder.add(KEY_FOR_CLIENT_SECRET, CLIENT_SECRET_KEY);
        formBuilder.add(KEY_FOR_CLIENT_ID, CLIENT_ID_APP);

        String authUrl = CloudServiceHelper.EKAAS_BASE_URL + "authentications";
        Request request = new Request.Builder().url(authUrl).post(formBuilder.build())
                .header(KEY_FOR_DEVICE_ID, deviceIdSupplier.get()).build();
        Response response = null;
        try {
            AuthenticationDebugCode.logIfDetailsShown(
                () -> "Authenticating for: " + authObject.getUserName());
            AuthenticationDebugCode.logTraceIfEnabled(
                () -> "Authenticating with credentials: " + authObject.getUserName() +  " / ********");
            response = CloudServiceHelper.getOkHttpClientInstance().newCall(request).execute();
            CloudServiceHelper.failOnErrorCode(response, authUrl, null, 200, 201);
            AuthRespObject authResponse = JsonHelper.fromJson(response.body().charStream(), AuthRespObject.class);
            rval = handleAuthResponse(authResponse);
        } catch (CloudStorageException e) {
            AuthenticationDebugCode.logIfDetailsShown(
                () -> "Authentication FAILED: " + e);
            if (e.getErrorCode().equals(ErrorCode.AUTH_ERROR)) {
                this.resetTokens(false);
            }

            invalidateActivationIfApplicable(e);
            throw e;
        } finally {
            if ( response != null ) {
                response.body().close();
            }
        }

        return rval;
    }

    /**
     * Looks up the user with the new access token before saving anything, so a failed lookup
     * leaves the old tokens in place. It returns true or throws.
     */
    public boolean handleAuthResponse(AuthRespObject authObject) throws CloudStorageException, IOException {
        boolean success = false;

        AuthenticationDebugCode.logIfDetailsShown(
            () -> "Authenticated successfully.");
        AuthenticationDebugCode.logTraceIfEnabled(
            () -> "Authenticated successfully. New access token is: " + authObject.getAccess_token() + ". New refresh token is: " + authObject.getRefresh_token());

        /// fetch user details
        User u = this.getUserDetails(authObject.getAccess_token());
        LOGGER.info("Logged in as - {}", u.getEmail());
        saveAuthResponseValues(u.getEmail(), u.getId(), authObject.getRefresh_token(), authObject.getAccess_token());
        success = true;
        return success;
    }

    /**
     * Synchronized, so concurrent 401s refresh one at a time. It requires a non-empty stored
     * access token: without one it throws BLANK_ACCESS_TOKEN and may invalidate the activation.
     */
    synchronized boolean authenticateUsingRefreshToken(Optional<String> failedAccessToken) throws CloudStorageException, IOException {
        boolean success = false;
        /**
         * REFRESH TOKEN
         */
        String refreshToken = systemSettings.getCloudRefreshToken();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add(KEY_FOR_REFRESH, refreshToken);
        formBuilder.add(KEY_FOR_GRANT_TYPE, GRANT_TYPE_REFRESH);
        formBuilder.add(KEY_FOR_CLIENT_SECRET, CLIENT_SECRET_KEY);
        formBuilder.add(KEY_FOR_CLIENT_ID, CLIENT_ID_APP);


        if ( getAccessToken() != null && !getAccessToken().isEmpty() ) {
            // If threads A and B both fail with token T1 and A refreshes to T2, B finds T2 here
            // instead of T1 and returns without a second refresh.
            if ( failedAccessToken.isPresent() && ! Objects.equals(failedAccessToken.get(), getAccessToken())) {
                LOGGER.info("Assuming token was refreshed in another thread");
                return true;
            }
            String refreshTokenUrl = CloudServiceHelper.EKAAS_BASE_URL + "authentications/refresh";

            Request request = new Request.Builder().url(refreshTokenUrl).post(formBuilder.build())
                        .header(KEY_FOR_DEVICE_ID, deviceIdSupplier.get()).build();
            Response response = null;
            try {
                AuthenticationDebugCode.logIfDetailsShown(
                    () -> "Reauthenticating with refresh token");
                AuthenticationDebugCode.logTraceIfEnabled(
                    () -> "Reauthenticating with refresh token: " + refreshToken);
                response = CloudServiceHelper.getOkHttpClientInstance().newCall(request).execute();
                CloudServiceHelper.failOnErrorCode(response, refreshTokenUrl, null, 200, 201);
                AuthRespObject newAuthResponse = JsonHelper.fromJson(response.body().charStream(),
                        AuthRespObject.class);
                AuthenticationDebugCode.logIfDetailsShown(
                    () -> "Refreshed token successfully. New access token.");
                AuthenticationDebugCode.logTraceIfEnabled(
                    () -> "Refreshed token successfully. New access token is: " + newAuthResponse.getAccess_token() + ". New refresh token is: " + newAuthResponse.getRefresh_token());
                // Set before the user lookup, but a lookup failure goes to the catch below and
                // rethrows, so true is only returned after the values are saved.
                success = true;

                //// fetch user details before saving the values with the logged in user

                User u = this.getUserDetails(newAuthResponse.getAccess_token());

                LOGGER.info("Refreshed token as - " + u.getEmail());
                saveAuthResponseValues(u.getEmail(), u.getId(), newAuthResponse.getRefresh_token(),
                        newAuthResponse.getAccess_token());


            } catch (CloudStorageException e) {
                AuthenticationDebugCode.logIfDetailsShown(
                    () -> "Reauthenticating with refresh token FAILED");
                AuthenticationDebugCode.logTraceIfEnabled(
                    () -> "Reauthenticating with refresh token FAILED: " + e);
                // A rejected refresh token clears both tokens, which leaves the user logged out.
                if (e.getErrorCode().equals(ErrorCode.AUTH_ERROR)) {
                    this.resetTokens(false);
                }

                invalidateActivationIfApplicable(e);
                throw e;
            } finally {
                if(response != null) {
                    response.body().close();
                }
            }
        } else {
            CloudStorageException cse = new CloudStorageException(ErrorCode.BLANK_ACCESS_TOKEN, "No stored access token");
            invalidateActivationIfApplicable(cse);
            throw cse;
        }
        return success;
    }

    /**
     * Returns true for COMMITTED and false for any other status except ROLLED_BACK, which throws
     * CLOUD_ROLLED_BACK with the server's rollback reason.
     */
    private boolean getTransactionStatusById(String projectId, String transactionId)
            throws CloudStorageException, IOException {
        AtomicBoolean success = new AtomicBoolean(false);

        String getStatusOfTransaction = String.format("projects/%s/transactions/%s", projectId, transactionId);
        invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                response = CloudServiceHelper.getJson(CloudServiceHelper.EKAPI_BASE_URL + getStatusOfTransaction,
                        getAccessToken());
                JsonObject objCommitResFetched = JsonHelper.fromJson(response.body().charStream(), JsonObject.class);
                // The JSON value prints with its quotes, hence the contains checks instead of an
                // equality test.
                String committed = "" + objCommitResFetched.get("status");
                if (committed.contains(CloudStatusEnum.COMMITTED.getStatus())) {
                    success.set(true);
                } else if (committed.contains(CloudStatusEnum.ROLLED_BACK.getStatus())) {
                    String exmesg = "" + objCommitResFetched.get("rollbackReason");
                    throw new CloudStorageException(ErrorCode.CLOUD_ROLLED_BACK, exmesg);
                }
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }
        });

        return success.get();
    }

    /**
     * LOGOUT DEVICE
     */
    @Override
    public void logOut() throws CloudStorageException, IOException {
        String authUrl = "authentications";
        try {
            // Runs through the wrapper, so logout waits for startup and gets one retry on auth
            // errors. If the server call still throws, the token reset in this lambda is skipped.
            invokeCallWithAutoLogin(() -> {
                String accessToken2 = getAccessToken();
                if (accessToken2 != null && !accessToken2.isEmpty()) {
                    AuthenticationDebugCode.logIfDetailsShown(
                        () -> "Logging out");
                    AuthenticationDebugCode.logTraceIfEnabled(
                        () -> "Logging out with access token: " + accessToken2);
                    CloudServiceHelper.logOut(CloudServiceHelper.EKAAS_BASE_URL + authUrl, accessToken2,
                            CLIENT_ID_APP, deviceIdSupplier.get());
                    this.resetTokens(true);
                } else {
                    this.resetTokens(true);
                }
            });
        } finally {
            try {
                // Listener errors are logged rather than thrown, so they cannot hide the logout's
                // own result.
                loggedOutEvent.stateUpdated();
            } catch (Throwable t) {
                LOGGER.error("Unexpected exception from logout event listener", t);
            }
        }
    }

    /**
     * Not wrapped in the auto-login, so the caller's token is used as given. Quotes are stripped
     * from the JSON strings; a missing userId becomes "null", and UUID.fromString then throws
     * IllegalArgumentException.
     */
    private User getUserDetails(String accessToken) throws CloudStorageException, IOException {
        Response response = null;
        try {
            response = CloudServiceHelper.getJson(CloudServiceHelper.EKAUSER_BASE_URL + "users/who-am-i",
                    accessToken);

            JsonObject objCommitResFetched = JsonHelper.fromJson(response.body().charStream(), JsonObject.class);
            String useremail = ("" + objCommitResFetched.get("email")).replace("\"", "");
            String userId = ("" + objCommitResFetched.get("userId")).replace("\"", "");
            User u = new User();
            u.setEmail(useremail);
            u.setId(UUID.fromString(userId));
            LOGGER.info("Cloud User email -> " +useremail +" | id -> " + userId);
            return u;
        } finally {
            if ( response != null ) {
                response.body().close();
            }
        }
    }

    public void resetTokens() {
        resetTokens(true);
    }

    public void resetTokens(boolean verbose) {
        if (verbose) {
            LOGGER.info("Resetting auth tokens");
        }
        AuthenticationDebugCode.logIfDetailsShown(
            () -> "Resetting auth tokens");
        // Empty tokens make authenticateUsingRefreshToken throw BLANK_ACCESS_TOKEN and make
        // InitialTokenRefreshThread skip the refresh on the next start.
        saveAuthResponseValues(null, null, "", "");
    }

    /**
     * Properties are set first, then persisted. Their listeners run on the calling thread, which
     * can be a worker such as InitialTokenRefreshThread. A null name is stored as "".
     */
    private void saveAuthResponseValues(String u, UUID userUUID, String refreshToken, String accessToken) {
        loggedInUserProperty.set(u);
        loggedInUserIdProperty.set(userUUID);
        systemSettings.setCloudTokenUserName(u != null ? u : "");
        systemSettings.setCloudTokenUserId(userUUID);
        systemSettings.setCloudRefreshToken(refreshToken);
        systemSettings.setCloudAccessToken(accessToken);
    }

    @Override
    public String getAccessToken() {
        return systemSettings.getCloudAccessToken();
    }

    @Override
    public void invokeCallWithAutoLogin(CloudCall cloudCall) throws CloudStorageException, IOException {
        /**
         * FOR EVERY CLOUD CALL, WE NEED TO WAIT FOR USER AUTHENTICATION TO HAVE BEEN
         * DONE
         */
        ensureUserInited();
        tryCall(cloudCall, true);
    }

    /**
     * The recursion is at most two levels deep: the first failure may retry, the second is always
     * thrown.
     */
    private void tryCall(CloudCall cloudCall, boolean allowRetry) throws CloudStorageException, IOException {
        try {
            cloudCall.call();
        } catch (CloudStorageException cse) {
            if (allowRetry) {
                retryOrInvalidateActivationIfNeeded(cse);
                tryCall(cloudCall, false);
            } else {
                throw cse;
            }
        }
    }

    @Override
    public ReadOnlyStringProperty loggedInUserProperty() {
        return loggedInUserProperty;
    }

    @Override
    public String getLoggedInUser() {
        return loggedInUserProperty.get();
    }

    @Override
    public ReadOnlyObjectProperty<UUID> loggedInUserIdProperty() {
        return loggedInUserIdProperty;
    }

    @Override
    public void dispose() {
        cloudLogger.destroy();
    }

    /**
     * Sends one trace segment (or an independent subsegment) to the trace API.
     */
    @Override
    public boolean logEvent(final Entity traceEntity) throws CloudStorageException, IOException {
        // Serialized once, so a retried call posts the same JSON. The method returns true whenever
        // no exception is thrown.
        String traceJson = traceEntity.serialize();
        invokeCallWithAutoLogin(() -> {
            CloudServiceHelper.postJson(CloudServiceHelper.EKATRACE_BASE_URL + "traces", traceJson, getAccessToken());
        });
        return true;
    }

    @Override
    public CloudLogger getCloudLogger() {
        return cloudLogger;
    }

    /**
     * An access token for the analytics events of this device; no user login is needed.
     */
    @Override
    public String getAnalyticsToken() throws CloudStorageException, IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add(KEY_FOR_CLIENT_SECRET, CLIENT_SECRET_KEY);
        formBuilder.add(KEY_FOR_CLIENT_ID, CLIENT_ID_APP);
        String tokenUrl = CloudServiceHelper.EKAAS_BASE_URL + "authentications/analytics";
        Request request = new Request.Builder().url(tokenUrl).post(formBuilder.build())
                .header(KEY_FOR_DEVICE_ID, deviceIdSupplier.get()).build();
        Response response = null;
        try {
            response = CloudServiceHelper.getOkHttpClientInstance().newCall(request).execute();
            CloudServiceHelper.failOnErrorCode(response, tokenUrl, null, 200, 201);
            return JsonHelper.fromJson(response.body().charStream(), AuthRespObject.class).getAccess_token();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    @Override
    public void setProjectHistoryService(ProjectHistoryService projectHistoryService) {
        // Only stored and returned by this class.
        this.projectHistoryService = projectHistoryService;
    }

    @Override
    public ProjectHistoryService getProjectHistoryService() {
        return this.projectHistoryService;
    }

    @Override
    public Observable getLoggedOutEvent() {
        return loggedOutEvent;
    }
}
