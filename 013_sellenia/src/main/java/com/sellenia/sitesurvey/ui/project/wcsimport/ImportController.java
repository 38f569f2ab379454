/*
 * Runs the floor import from a remote server through a login view, a listing view and a scraper.
 * The login view's events trigger field checks and scraper.login; a successful login lists the
 * floors, marks each one as already imported or not, closes the login dialog and shows the
 * listing. An import request creates an ImportTransaction, registers three completion listeners,
 * and downloads the selected floors one at a time through NextDownload on importExecutor. Each
 * DownloadCallback parses the downloaded data into a map, records one status per floor in the
 * transaction, and re-queues the chain. Every path records a status, so the transaction always
 * reaches its floor count.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.MapController;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.AirMagnetParser;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.project.wcsimport.ListFloorsCallback;
import com.sellenia.sitesurvey.project.wcsimport.LoginCallback;
import com.sellenia.sitesurvey.project.wcsimport.MissingSessionException;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.sitesurvey.project.wcsimport.Scraper;
import com.sellenia.survey.image.InputStreamFactory;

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
     * Shown through the login view when the matching login field is null or empty.
     */
    public static final String PASSWORD_MISSING_TEXT = Messages.getString("ImportController.MissingPasswordWarning");
    public static final String USERNAME_MISSING_TEXT = Messages.getString("ImportController.MissingUserNameWarning");
    public static final String HOST_MISSING_TEXT = Messages.getString("ImportController.MissingHostWarning");
    private final LoginView loginView;
    final ListingView listingView;
    private final Scraper scraper;
    private final MapController mapService;
    /**
     * Runs the first NextDownload and every continuation after a download finishes, fails or is
     * skipped.
     */
    final Executor importExecutor;
    private final CiscoWcsDataService wcsDataService;

    public ImportController(LoginView loginView, ListingView listingView, MapController mapService,
                            FloorManager floorManager, Scraper scraper, Executor importExecutor,
                            CommandHistory commandHistory, CiscoWcsDataService wcsDataService,
                            AnalyticsHandler analyticsHandler) {
        this.loginView = loginView;
        this.listingView = listingView;
        this.mapService = mapService;
        this.scraper = scraper;
        this.importExecutor = importExecutor;
        this.wcsDataService = wcsDataService;

        loginView.onLogin(() -> {
            // Fields are checked in the order host, user name, password, and only the first
            // missing one is reported. Example: an empty host with an empty password shows only
            // the host message. Null and empty are treated the same, and the scraper is called
            // only when all three are present.
            if (loginView.getHost() == null || loginView.getHost().isEmpty()) {
                loginView.setStatusText(HOST_MISSING_TEXT);
            } else if (loginView.getUserName() == null || loginView.getUserName().isEmpty()) {
                loginView.setStatusText(USERNAME_MISSING_TEXT);
            } else if (loginView.getPassword() == null || loginView.getPassword().isEmpty()) {
                loginView.setStatusText(PASSWORD_MISSING_TEXT);
            } else {
                scraper.login(loginView.getHost(), loginView.getUserName(), loginView.getPassword(),
                        new LoginCompletion(scraper, wcsDataService, listingView, loginView));
            }
        });

        // Only closes the login dialog, while onInterrupt stops the scraper's running operation
        // from the progress popup.
        loginView.onCancel(() -> loginView.disposeDialog());

        loginView.onInterrupt(() -> scraper.cancel());

        listingView.onImport(() -> {
            String taskID = AnalyticsToolUsage.CISCO_PRIME_IMPORT.getTypeAsString();
            mapService.startAnalyticsUsageTask(taskID);
            mapService.trackUsageForAnalytics(taskID, null, null);

            // An empty selection returns before any transaction is created, so no completion
            // listener fires.
            List<ScrapedFloor> selectedFloors = listingView.getSelectedFloors();
            if (selectedFloors.isEmpty()) {
                return;
            }

            // The transaction is sized to the selected count, so its listeners fire once each
            // selected floor has a status.
            final ImportTransaction importTransaction = new ImportTransaction(selectedFloors.size(), commandHistory);
            // The three listeners run in the order added: push the statuses to the view, build
            // buildings from the collected mappings, then close the dialog.
            importTransaction.onComplete(() -> listingView.setDownloadStatuses(importTransaction.getImportStatuses()));
            importTransaction.onComplete(() -> BuildingImport.importBuildings(floorManager,
                    importTransaction.getMappings(), wcsDataService.getMapsWithWcsAccessPoints()));
            importTransaction.onComplete(() -> {
                Collection<ImportStatus> importStatuses = importTransaction.getImportStatuses().values();
                List<ImportStatus> failures = listImportsWithState(importStatuses, ImportStatus.State.ImportFailed);
                List<ImportStatus> cancellations = listImportsWithState(importStatuses,
                        ImportStatus.State.ImportCancelled);
                // The listing dialog closes only when no status is in the failed or cancelled
                // state. Otherwise it stays open so the user can read the statuses.
                if (failures.isEmpty() && cancellations.isEmpty()) {
                    listingView.disposeDialog();
                }
            });

            queueDownloads(selectedFloors, importTransaction);

            mapService.endAnalyticsUsageTask(taskID);
        });

        listingView.onInterrupt(() -> scraper.cancel());
    }

    private void queueDownloads(List<ScrapedFloor> selectedFloors, ImportTransaction importTransaction) {
        // Copied so NextDownload can remove floors from its own list without changing the view's
        // list.
        ArrayList<ScrapedFloor> floorsToDownload = new ArrayList<>(selectedFloors);
        // The atomic operation must start before the first download, so that the map imports fall
        // inside the operation that the transaction later records as one undoable command.
        importTransaction.start();
        importExecutor.execute(new NextDownload(floorsToDownload, importTransaction));
    }

    void download(ScrapedFloor nextFloor, ImportTransaction importTransaction, Runnable continuation) {
        // After an abort, the floor is marked cancelled without contacting the scraper and the
        // chain moves on. Every remaining floor still gets a status, so the transaction completes.
        if (importTransaction.isAborted()) {
            importTransaction.complete(nextFloor,
                    DefaultImportStatus.cancelled(Messages.getString("ImportController.ImportCancelledStatus")));
            importExecutor.execute(continuation);
        } else {
            scraper.downloadFloor(nextFloor,
                    new DownloadCallback(nextFloor, importTransaction, continuation));
        }
    }

    /**
     * Splits allFloors into floors already imported (ok with an "already imported" text) and the
     * rest (not imported). This removes matched floors from the caller's list. Example: floors {id
     * 1 "F1", id 2 "F2"} with one mapped floor id 1 named "F1" gives F1 already imported and F2
     * not imported, and the list keeps only F2.
     */
    Map<ScrapedFloor, ImportStatus> mapStatusOfFloors(List<ScrapedFloor> allFloors, Collection<WcsFloor> mappedFloorsBelongingToSite) {
        HashMap<ScrapedFloor, ImportStatus> statuses = new HashMap<>();
        List<ScrapedFloor> alreadyImportedFloors = CollectionUtils.listAll(allFloors, candidate -> {
            for (WcsFloor mappedFloor : mappedFloorsBelongingToSite) {
                // A match needs both the numeric id and the exact name; a floor with the same id
                // but a renamed name counts as not imported.
                if (Long.valueOf(mappedFloor.getId()).longValue() == candidate.id && mappedFloor.getName().
                        compareTo(candidate.name) == 0) {
                    return true;
                }
            }
            return false;
        });
        CollectionUtils.removeAll(allFloors, alreadyImportedFloors.iterator());
        for (ScrapedFloor floor : allFloors) {
            statuses.put(floor, DefaultImportStatus.notImported());
        }
        for (ScrapedFloor floor : alreadyImportedFloors) {
            statuses.put(floor, DefaultImportStatus.ok(Messages.getString("ImportController.FloorAlreadyImportedStatus")));
        }
        return statuses;
    }

    /**
     * Only the floor of the first parsed access point is used. A file with no access points yields
     * a not-ok status and creates no map. Any exception from parsing or map creation becomes a
     * not-ok status with the exception message, so a floor always gets a status.
     */
    void importFloor(InputStreamFactory dataStreamFactory, ScrapedFloor floor, ImportTransaction importTransaction) {
        try {
            List<WcsAccessPoint> parsedAccessPoints = AirMagnetParser.parse(dataStreamFactory);
            if (!parsedAccessPoints.isEmpty()) {
                WcsFloor parsedFloor = parsedAccessPoints.get(0).getFloor();
                // The map is kept in the transaction's mappings, which BuildingImport.importBuildings uses.
                com.sellenia.survey.model.map.Map map = mapService.importMapFrom(parsedFloor);
                importTransaction.addMapping(parsedFloor, map);
                // Registers the downloaded data with the new map in the data service.
                wcsDataService.addMapping(map, dataStreamFactory);
                importTransaction.complete(floor, DefaultImportStatus
                        .ok(String.format(Messages.getString("ImportController.DownloadSuccesfullStatusFormat"), floor.name, floor.building.name,
                                floor.site.name)));
            } else {
                importTransaction.complete(floor, DefaultImportStatus
                        .notOk(String.format(Messages.getString("ImportController.NoDeployedAccessPointsStatusFormat"), floor.name)));
            }
        } catch (Exception e) {
            importTransaction.complete(floor, DefaultImportStatus.notOk(e.getMessage()));
        }
    }

    /**
     * Clears both views first, so a restarted import shows no stale status or floor list.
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
     * Returns, in iteration order, the statuses whose state equals the given one; an empty
     * collection gives an empty list.
     */
    public static List<ImportStatus> listImportsWithState(Collection<ImportStatus> list, final ImportStatus.State state) {
        return CollectionUtils.listAll(list, element -> {
            ImportStatus status = element;
            return status.getState().equals(state);
        });
    }

    /**
     * Lists the floors once the login succeeds; the login dialog closes when the floor list is shown.
     */
    class LoginCompletion implements LoginCallback {
        /**
         * Captured from the constructor arguments, which are the same objects the outer controller
         * holds.
         */
        private final Scraper scraper;
        private final CiscoWcsDataService wcsDataService;
        private final ListingView listingView;
        private final LoginView loginView;

        LoginCompletion(Scraper scraper, CiscoWcsDataService wcsDataService, ListingView listingView, LoginView loginView) {
            this.scraper = scraper;
            this.wcsDataService = wcsDataService;
            this.listingView = listingView;
            this.loginView = loginView;
        }

        @Override
        public void onSuccess() {
            // A successful login triggers the floor listing, and its own callbacks drive the
            // progress popup and the switch from the login dialog to the listing dialog.
            scraper.listFloors(new ListFloorsCallback() {

                @Override
                public void onSuccess(List<ScrapedFloor> result) {
                    // The values of the data service's map-to-floor table are the floors treated
                    // as already imported.
                    Collection<WcsFloor> alreadyImportedFloors = wcsDataService.getMapsWithWcsAccessPoints().values();
                    listingView.setFloors(mapStatusOfFloors(result, alreadyImportedFloors));
                    // The progress popup is hidden before the dialog is disposed, and the listing
                    // is shown last.
                    loginView.hideProgress();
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
            try {
                // The throwable is rethrown only to branch on its type with the catch clauses
                // below. They are ordered from specific to general, and Throwable comes last; it
                // falls back to a generic text when the message is null.
                throw t;
            } catch (UnknownHostException e) {
                loginView.setStatusText(String.format(Messages.getString("ImportController.UnknownHostWarningFormat"), loginView.getHost()));
            } catch (MissingSessionException e) {
                loginView.setStatusText(Messages.getString("ImportController.TemporaryLoginFailureWarning"));
            } catch (GeneralSecurityException | IOReactorException | IllegalStateException e) {
                loginView.setStatusText(Messages.getString("ImportController.UnableToEstablishConnection"));
            } catch (Throwable e) {
                loginView.setStatusText(e.getMessage() == null ? Messages.getString("ImportController.UnexpectedErrorWarningText") : e.getMessage());
            }
        }

        @Override
        public void onCancel() {
            loginView.hideProgress();
        }
    }

    /**
     * Downloads the next floor of the list; each finished download queues this again.
     */
    class NextDownload implements Runnable {
        /**
         * The list is shared across runs of this same instance and is shortened by one floor each
         * run.
         */
        private final List<ScrapedFloor> remainingFloors;
        private final ImportTransaction importTransaction;

        NextDownload(List<ScrapedFloor> remainingFloors, ImportTransaction importTransaction) {
            this.remainingFloors = remainingFloors;
            this.importTransaction = importTransaction;
        }

        @Override
        public void run() {
            // An empty list ends the chain; nothing is re-queued.
            if (remainingFloors.isEmpty()) {
                return;
            }
            // This instance passes itself as the continuation, so each callback re-runs it through
            // the executor. Example: [A, B] downloads A, the continuation takes B, then the list
            // is empty and the chain stops.
            download(remainingFloors.remove(0), importTransaction, this);
        }
    }

    /**
     * Imports one downloaded floor and records its status, then runs the continuation.
     */
    class DownloadCallback implements com.sellenia.sitesurvey.project.wcsimport.DownloadCallback {
        private final ScrapedFloor floor;
        private final ImportTransaction importTransaction;
        private final Runnable continuation;

        DownloadCallback(ScrapedFloor floor, ImportTransaction importTransaction, Runnable continuation) {
            this.floor = floor;
            this.importTransaction = importTransaction;
            this.continuation = continuation;
        }

        /**
         * The progress popup is hidden before parsing, and the next floor is queued only after
         * importFloor has recorded this floor's status.
         */
        @Override
        public void onSuccess(InputStreamFactory streamFactory) {
            listingView.hideProgress();
            importFloor(streamFactory, floor, importTransaction);
            importExecutor.execute(continuation);
        }

        @Override
        public void onStart() {
            listingView.showProgress(String.format(Messages.getString("ImportController.ImportInProgressFormat"), floor.name));
        }

        /**
         * Besides cancelling this floor, it sets the abort flag, so each later run of download
         * marks its floor cancelled and the transaction still reaches its count.
         */
        @Override
        public void onCancel() {
            listingView.hideProgress();
            importTransaction.complete(floor, DefaultImportStatus.cancelled(Messages.getString("ImportController.ImportCancelledStatus")));
            importTransaction.abort();
            importExecutor.execute(continuation);
        }

        /**
         * Only this floor fails; the chain continues with the next one.
         */
        @Override
        public void onFail(Throwable t) {
            listingView.hideProgress();
            importTransaction.complete(floor, DefaultImportStatus.notOk(String.format(Messages.getString("ImportController.DownloadFailureStatus"), floor.name)));
            importExecutor.execute(continuation);
        }
    }
}
