/*
 * Connects the login and floor-listing dialogs to a Scraper, and imports the floors the user picks
 * as maps. Login first checks the three fields, then logs in and lists floors. Each floor is
 * marked already imported when an existing WCS map has the same id and name, and the listing
 * dialog replaces the login dialog. Import builds an ImportTransaction for the selected floors and
 * downloads them one at a time on importExecutor. Each floor's result is recorded in the
 * transaction, and its completion listeners refresh the statuses, build buildings and close the
 * dialog. An interrupt cancels the scraper; the cancelled floor aborts the transaction so that
 * every later floor is marked cancelled without being downloaded.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.AirMagnetParser;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.project.wcsimport.DownloadCallback;
import com.sellenia.sitesurvey.project.wcsimport.ListFloorsCallback;
import com.sellenia.sitesurvey.project.wcsimport.LoginCallback;
import com.sellenia.sitesurvey.project.wcsimport.MissingSessionException;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.sitesurvey.project.wcsimport.Scraper;
import com.sellenia.sitesurvey.ui.project.wcsimport.ImportStatus.State;
import com.sellenia.survey.image.InputStreamFactory;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.FloorManager;
import com.sellenia.support.MapService;
import com.sellenia.support.ReportingHooks;

import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.nio.reactor.IOReactorException;

public class ImportController {
    /**
     * Warnings shown in the login dialog when a field is empty; they are read from the message
     * bundle once, when the class loads.
     */
    public static final String PASSWORD_MISSING_TEXT = Messages.getString("ImportController.MissingPasswordWarning");
    public static final String USERNAME_MISSING_TEXT = Messages.getString("ImportController.MissingUserNameWarning");
    public static final String HOST_MISSING_TEXT = Messages.getString("ImportController.MissingHostWarning");

    private final LoginView loginView;
    private final MapService mapService;
    private final Scraper scraper;
    /**
     * Runs the download chain: each finished floor hands the next step back to this executor.
     */
    final Executor importExecutor;
    private final CiscoWcsDataService wcsDataService;
    final ListingView listingView;

    public ImportController(LoginView loginView, ListingView listingView, final MapService mapService,
                            final FloorManager floorManager, final Scraper scraper, Executor importExecutor,
                            final CommandHistory commandHistory, final CiscoWcsDataService wcsDataService,
                            ReportingHooks reportingHooks) {
        this.loginView = loginView;
        this.listingView = listingView;
        this.mapService = mapService;
        this.scraper = scraper;
        this.importExecutor = importExecutor;
        this.wcsDataService = wcsDataService;
        // Fields are checked in the order host, user name, password, and the check stops at the
        // first null or empty one, showing its warning; the scraper is contacted only when all
        // three have text.
        loginView.onLogin(() -> {
            String host = loginView.getHost();
            if (host == null || host.isEmpty()) {
                loginView.setStatusText(HOST_MISSING_TEXT);
                return;
            }
            String userName = loginView.getUserName();
            if (userName == null || userName.isEmpty()) {
                loginView.setStatusText(USERNAME_MISSING_TEXT);
                return;
            }
            String password = loginView.getPassword();
            if (password == null || password.isEmpty()) {
                loginView.setStatusText(PASSWORD_MISSING_TEXT);
                return;
            }
            scraper.login(loginView.getHost(), loginView.getUserName(), loginView.getPassword(),
                    new LoginCallback() {

                        @Override
                        public void onSuccess() {
                            // The floor list is requested only after a successful login; until it
                            // arrives the login dialog stays open, so a listing failure shows up
                            // as its status text.
                            scraper.listFloors(new ListFloorsCallback() {

                                @Override
                                public void onSuccess(List<ScrapedFloor> result) {
                                    // Floors already imported come from the maps that the WCS data
                                    // service holds; this set decides which floors are shown as
                                    // imported.
                                    Collection<WcsFloor> alreadyImportedFloors = wcsDataService
                                            .getMapsWithWcsAccessPoints().values();
                                    Map<ScrapedFloor, ImportStatus> floorList = mapStatusOfFloors(result,
                                            alreadyImportedFloors);
                                    listingView.setFloors(floorList);
                                    loginView.hideProgress();
                                    // The login dialog is closed only after the listing dialog has
                                    // its floors, just before the listing dialog is shown.
                                    loginView.disposeDialog();
                                    listingView.show();
                                }

                                @Override
                                public void onFail(Throwable t) {
                                    loginView.hideProgress();
                                    loginView.setStatusText(t.getMessage());
                                }

                                @Override
                                public void onStart() {
                                    loginView.showProgress(Messages.getString("ImportController.GettingFloorListProgressText"));
                                }

                                @Override
                                public void onCancel() {
                                    loginView.hideProgress();
                                }

                            });
                        }

                        @Override
                        public void onFailedCredentials() {
                            loginView.hideProgress();
                            loginView.setStatusText(Messages.getString("ImportController.AuthenticationFailureWarning"));
                        }

                        @Override
                        public void onStart() {
                            loginView.showProgress(Messages.getString("ImportController.LoginProgressText"));
                        }

                        @Override
                        public void onFail(Throwable t) {
                            loginView.hideProgress();
                            // Rethrow to pick a status message by the failure's type
                            try {
                                throw t;
                            } catch (UnknownHostException e) {
                                loginView.setStatusText(String.format(Messages.getString("ImportController.UnknownHostWarningFormat"),
                                        loginView.getHost()));
                            } catch (MissingSessionException e) {
                                loginView.setStatusText(Messages.getString("ImportController.TemporaryLoginFailureWarning"));
                            } catch (GeneralSecurityException
                                    | IOReactorException
                                    | IllegalStateException e) {
                                loginView.setStatusText(Messages.getString("ImportController.UnableToEstablishConnection"));
                            } catch (Throwable e) {
                                // Any other failure shows its own message, or a generic warning
                                // when it has none.
                                if (e.getMessage() == null) {
                                    loginView.setStatusText(Messages.getString("ImportController.UnexpectedErrorWarningText"));
                                } else {
                                    loginView.setStatusText(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            loginView.hideProgress();
                        }

                    });
        });
        // Cancel only closes the login dialog; interrupt cancels the scraper, which reports back
        // through the active callback's onCancel.
        loginView.onCancel(() -> loginView.disposeDialog());
        loginView.onInterrupt(() -> scraper.cancel());
        listingView.onImport(() -> {
            // Analytics usage is started and tracked before the selection is read, including when
            // nothing is selected.
            String analyticsType = AnalyticsToolUsage.CISCO_PRIME_IMPORT.getTypeAsString();
            mapService.startAnalyticsUsageTask(analyticsType);
            mapService.trackUsageForAnalytics(analyticsType, null, null);
            final List<ScrapedFloor> floors = listingView.getSelectedFloors();
            if (floors.isEmpty()) {
                return;
            }
            // The transaction is done once it holds one status per selected floor; the three
            // listeners below then refresh the statuses, import buildings from the collected
            // mappings and, if no floor failed or was cancelled, close the dialog.
            ImportTransaction importTransaction = new ImportTransaction(floors.size(), commandHistory);
            importTransaction.onComplete(
                    () -> listingView.setDownloadStatuses(importTransaction.getImportStatuses()));
            importTransaction.onComplete(() -> {
                BuildingImport.importBuildings(floorManager, importTransaction.getMappings(),
                        wcsDataService.getMapsWithWcsAccessPoints());
            });
            importTransaction.onComplete(() -> {
                Collection<ImportStatus> importStatuses = importTransaction.getImportStatuses().values();
                List<ImportStatus> failedImports = listImportsWithState(importStatuses, State.ImportFailed);
                List<ImportStatus> cancelledImports = listImportsWithState(importStatuses, State.ImportCancelled);
                // When any floor ended ImportFailed or ImportCancelled, the dialog stays open so
                // the user can read the per-floor statuses.
                if (failedImports.isEmpty() && cancelledImports.isEmpty()) {
                    listingView.disposeDialog();
                }
            });
            queueDownloads(floors, importTransaction);
            // Reached as soon as the downloads are queued; it does not wait for the transaction's
            // completion listeners.
            mapService.endAnalyticsUsageTask(analyticsType);
        });
        listingView.onInterrupt(() -> {
            scraper.cancel();
        });
    }

    private void queueDownloads(List<ScrapedFloor> list, ImportTransaction transaction) {
        // The selection is copied so that removing floors as they are processed leaves the view's
        // list untouched.
        final List<ScrapedFloor> remainingFloors = new ArrayList<>(list);
        // Starting the transaction before any map is imported groups every map imported in this
        // batch into one undoable step.
        transaction.start();
        // Floors are downloaded one at a time; each finished download schedules this runnable again
        importExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // With floors A and B, the first run takes A; A's callback reschedules this
                // runnable, which takes B; the third run finds the list empty and ends the chain.
                if (remainingFloors.isEmpty()) {
                    return;
                }
                download(remainingFloors.remove(0), transaction, this);
            }

        });
    }

    /**
     * Processes one floor; each branch records exactly one status for it and then hands next to
     * the executor. This keeps the chain moving and lets the transaction's count reach the number
     * of selected floors.
     */
    void download(final ScrapedFloor floor, final ImportTransaction transaction, final Runnable next) {
        // After an abort, later floors are not downloaded but are still marked cancelled, so the
        // status count still reaches the total and the completion listeners fire.
        if (transaction.isAborted()) {
            transaction.complete(floor, DefaultImportStatus.cancelled(Messages.getString("ImportController.ImportCancelledStatus")));
            importExecutor.execute(next);
            return;
        }
        scraper.downloadFloor(floor,
                new DownloadCallback() {

                    @Override
                    public void onSuccess(InputStreamFactory streamFactory) {
                        listingView.hideProgress();
                        // importFloor records the floor's status itself, either success or
                        // failure.
                        importFloor(streamFactory, floor, transaction);
                        importExecutor.execute(next);
                    }

                    @Override
                    public void onStart() {
                        listingView.showProgress(String.format(
                                Messages.getString("ImportController.ImportInProgressFormat"), floor.name));
                    }

                    @Override
                    public void onCancel() {
                        listingView.hideProgress();
                        // This floor is marked cancelled before the abort, and the abort makes
                        // every remaining floor short-circuit at the top of download.
                        transaction.complete(floor, DefaultImportStatus.cancelled(Messages.getString("ImportController.ImportCancelledStatus")));
                        transaction.abort();
                        importExecutor.execute(next);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        listingView.hideProgress();
                        transaction.complete(floor, DefaultImportStatus.notOk(String.format(
                                Messages.getString("ImportController.DownloadFailureStatus"),
                                floor.name)));
                        importExecutor.execute(next);
                    }

                });
    }

    private static Specification<ScrapedFloor> wcsFloorSpecification(final Collection<WcsFloor> alreadyImportedFloors) {
        return (ScrapedFloor scrapedFloor) -> {
            for (WcsFloor item : alreadyImportedFloors) {
                // Both the numeric id and the name must match. A stored id of "42" named "Level 1"
                // matches a scraped floor with id 42 and name "Level 1", but not a floor with id
                // 42 under a new name. An id that is not numeric makes parseLong throw.
                if (Long.parseLong(item.getId()) == scrapedFloor.id && item.getName().equals(scrapedFloor.name)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Gives every listed floor an entry: floors that match an already-imported WCS floor get an ok
     * status with the already-imported message, and all others get notImported. Each floor is
     * compared against every imported floor.
     */
    Map<ScrapedFloor, ImportStatus> mapStatusOfFloors(List<ScrapedFloor> floors,
                                                      Collection<WcsFloor> alreadyImportedFloors) {
        Map<ScrapedFloor, ImportStatus> statusMap = new HashMap<>();
        Specification<ScrapedFloor> specification = wcsFloorSpecification(alreadyImportedFloors);
        floors.forEach(f -> {
            if (specification.matches(f)) {
                statusMap.put(f, DefaultImportStatus.ok(Messages.getString("ImportController.FloorAlreadyImportedStatus")));
            } else {
                statusMap.put(f, DefaultImportStatus.notImported());
            }
        });
        return statusMap;
    }

    /**
     * The map is created from the floor of the first parsed access point. A file with no access
     * points records a failure naming the floor, and any exception records a failure carrying the
     * exception's message.
     */
    void importFloor(InputStreamFactory streamFactory, ScrapedFloor floor, ImportTransaction transaction) {
        try {
            List<WcsAccessPoint> accessPoints = AirMagnetParser.parse(streamFactory);
            if (!accessPoints.isEmpty()) {
                final WcsFloor image = accessPoints.get(0).getFloor();
                com.sellenia.survey.model.map.Map newMap = mapService.importMapFrom(image);
                // The mapping goes to the transaction, which groups it by building for
                // BuildingImport, and to the WCS data service together with the stream factory.
                transaction.addMapping(image, newMap);
                wcsDataService.addMapping(newMap, streamFactory);
                transaction.complete(floor, DefaultImportStatus.ok(String.format(
                        Messages.getString("ImportController.DownloadSuccesfullStatusFormat"),
                        floor.name, floor.building.name, floor.site.name)));
            } else {
                transaction.complete(floor, DefaultImportStatus.notOk(String.format(Messages.getString("ImportController.NoDeployedAccessPointsStatusFormat"),
                        floor.name)));
            }
        } catch (Exception ex) {
            transaction.complete(floor, DefaultImportStatus.notOk(ex.getMessage()));
        }
    }

    /**
     * Both views are cleared before the login dialog is shown.
     */
    public void start() {
        clearViews();
        loginView.show();
    }

    private void clearViews() {
        loginView.setStatusText("");
        listingView.clear();
    }

    /**
     * Keeps only the statuses whose state equals the given one, filtering with
     * CollectionUtils.listAll.
     */
    public static List<ImportStatus> listImportsWithState(Collection<ImportStatus> statusCollection, final State state) {
        return CollectionUtils.listAll(statusCollection, status -> status.getState().equals(state));
    }
}
