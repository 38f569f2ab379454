/*
 * Provides cloud storage for the active project. It exposes its save icon, action name and
 * description as JavaFX properties, saves by flushing the project locally and then uploading it,
 * and polls the cloud for remote changes. The constructor starts a fixed-rate poll that compares
 * the cloud project's version with the local one. For each new remote version it posts one
 * notification and switches the icon to the changes icon. Polling is cancelled while a save
 * exports and rescheduled afterwards, and `destroy` cancels it.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.executors.SelleniaExecutors;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Glorified Button that handles cloud storage.
 *
 */
public class CloudProjectStorageHandle implements ProjectStorageHandle {
    
    private static final Logger LOGGER = Logger.getLogger(CloudProjectStorageHandle.class);
    /**
     * A single shared instance is passed to the replace dialog and then compared with the dialog's
     * result, so the overwrite check matches the button the user pressed.
     */
    private static final ButtonType OVERWRITE_BUTTON = new ButtonType(Messages.getString("EkaConnect.ReplaceAlertOverwriteButton"), ButtonData.NO);
    /**
     * Used as both the initial delay and the period, so the first poll runs 60 seconds after
     * construction and then every 60 seconds.
     */
    private static final int POLL_STATUS_INTERVAL_SECONDS = 60;
    private static final Image SYNCH_ICON = IconManager.getIconAsJfxImage("topbar-icon-sync.png");
    private static final Image SYNCH_CHANGES_ICON = IconManager.getIconAsJfxImage("topbar-icon-sync-changes.png");
    
    private final CloudService cloudService;
    
    private final EsxSaveUI saveUi;
    private final ExporterUI exporterUi;
    private final CloudExporter cloudExporter;
    private final SiteSurveyDomain siteSurveyDomain;
    private final EssNotificationService notificationService;
    
    /**
     * Starts as the sync icon; a detected remote change swaps in the changes icon, and a
     * successful save restores the sync icon.
     */
    private final ReadOnlyObjectWrapper<Image> saveIconImage = new ReadOnlyObjectWrapper<>(SYNCH_ICON);
    private final ReadOnlyObjectWrapper<String> actionName = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.CloudName"));
    private final ReadOnlyObjectWrapper<String> actionDescription = new ReadOnlyObjectWrapper<>(StringEscapeUtils.unescapeJava(
            Messages.getString("FileSaveAction.CloudLongDescription")));
    
    /**
     * Holds only the most recently scheduled poll task; each call to `schedulePolling` replaces
     * it, and `cancelPolling` acts on this one.
     */
    private ScheduledFuture<?> pollFuture;
    
    // Keep track what change version user has been notifieed about
    private Integer lastNotifiedChangeVersion = null;
    
    public CloudProjectStorageHandle(CloudService cloudService,
                                     EsxSaveUI saveUi,
                                     ExporterUI exporterUi,
                                     CloudExporter cloudExporter,
                                     SiteSurveyDomain siteSurveyDomain,
                                     EssNotificationService notificationService) {
        this.cloudService = cloudService;
        this.saveUi = saveUi;
        this.exporterUi = exporterUi;
        this.siteSurveyDomain = siteSurveyDomain;
        this.cloudExporter = cloudExporter;
        this.notificationService = notificationService;
        // Polling starts as soon as the handle is built, so every instance runs a background task
        // until `destroy` is called.
        schedulePolling();
    }
    
    private void cancelPolling() {
        if (pollFuture != null) {
            // Passing false lets a poll that is already running finish instead of interrupting it.
            pollFuture.cancel(false);
        }
    }
    private void schedulePolling() {
        // Runs on the shared cloud poll executor. Any failure inside a run is caught so the
        // periodic schedule keeps going, because an exception escaping `scheduleAtFixedRate` would
        // suppress all later runs.
        pollFuture = SelleniaExecutors.CLOUD_POLL_EXECUTOR.scheduleAtFixedRate(() -> {
            try {
                ProjectInformation pi = siteSurveyDomain.getProjectInformation().getActiveProjectInformation();
                Project cloudProject = cloudService.getProjectDescriptor(pi.getId().toUuid());
                // Example: local version 4 and cloud version 5 give a notification, and 5 is
                // stored. Later polls that still see 5 stay silent. If the cloud reaches 6, a new
                // notification is posted.
                if (!cloudProject.getProjectVersion().equals(pi.getProjectVersion())) {
                    if (!Objects.equal(lastNotifiedChangeVersion, cloudProject.getProjectVersion())) {
                        lastNotifiedChangeVersion = cloudProject.getProjectVersion();
                        // The notification and the icon change are JavaFX state, so they are
                        // posted to the JavaFX thread rather than set from the poll thread.
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            notificationService.addNotification(
                                new EssNotificationBuilder(
                                    Messages.getString("EssNotifications.CloudTitle"),
                                    StringEscapeUtils.unescapeJava(Messages.getString("EssNotifications.ProjectHasRemoteChanges")))
                                    .setNotificationType(NotificationType.INFO)
                                    .createEssNotification());
                            saveIconImage.set(SYNCH_CHANGES_ICON);
                        });
                    }
                }
            } catch (IOException | CloudStorageException | RuntimeException e) {
                // RuntimeException is caught along with the checked exceptions so that one bad
                // poll only logs a warning.
                LOGGER.warn("Poll failed", e);
            }
        }, POLL_STATUS_INTERVAL_SECONDS, POLL_STATUS_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }
    
    @Override
    public ProjectStorageType getStorageType() {
        return ProjectStorageType.CLOUD;
    }
    
    @Override
    public ReadOnlyObjectProperty<Image> saveIconImagePathProperty() {
        // Only a read-only view is handed out, so callers can observe the icon but not change it.
        return saveIconImage.getReadOnlyProperty();
    }
    
    @Override
    public ReadOnlyObjectProperty<String> saveActionNameProperty() {
        return actionName;
    }
    
    @Override
    public ReadOnlyObjectProperty<String> saveActionDescriptionProperty() {
        return actionDescription;
    }
    
    /**
     * Invoke saving of project on the Swing thread.
     *
     * @param ui EsxSaveUI implementation
     * @param completionCallback invoked when save operation has been completed.
     */
    @Override
    public void save(final EsxSaveUI ui, Optional<Consumer<Boolean>> completionCallback) {
        // Returns at once; the whole save then starts on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                doSave(completionCallback, ui);
            }
        });
    }
    
    /**
     * Checks login, records a history entry when the project has unsaved changes, then has the
     * exporter UI run a flush step followed by an export step. Every path that follows the login
     * check ends by reporting true or false to the optional callback.
     */
    void doSave(Optional<Consumer<Boolean>> completionCallback, EsxSaveUI ui) {
        // When no user is logged in, the save reports false immediately. No history entry, trace
        // or export is created.
        if (cloudService.getLoggedInUser() == null) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                exporterUi.getParent().showAlert(UIUtil.createAlert(AlertType.INFORMATION,
                         Optional.of(Messages.getString("Cloud.UI.Alert.CannotSynchTitle")),
                                Messages.getString("Cloud.UI.Alert.CannotSyncLoggedOut")));
            });
            // This runs on the current thread, while the alert is queued for the JavaFX thread, so
            // the callback may fire before the alert appears.
            completionCallback.ifPresent(c -> c.accept(false));
            return;
        }
        
        XrayTraceBuilder traceBuilder = new XrayTraceBuilder(
                cloudService.getCloudLogger(),
                ProductInformationUtil.INSTANCE.getApplicationName() + "." + XrayTraceName.TYPE_CLOUD_START_UPLOAD.getValue());
        
        ProjectHistoryService projectHistoryService = cloudService.getProjectHistoryService();
        Optional<ProjectHistory> projectHistory;
        
        // A history entry is only created when the domain is dirty. Holding it as an Optional lets
        // the failure paths remove it again; ofNullable also covers a null return.
        if (siteSurveyDomain.isDirty()) {
            projectHistory = Optional.ofNullable(
                    projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.LOCAL_SAVE));
        } else {
            projectHistory = Optional.empty();
        }
        
        // The id is captured before the flush so the export step can tell whether the active
        // project changed in between.
        ID id = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getId();
        
        // The first lambda flushes the project to the working directory. The second lambda
        // receives the resulting project handle and does the upload, sharing the same trace
        // builder.
        exporterUi.startExportWithProgressDialog(
            (reporter) -> {
                saveUi.flushProjectToWorkingDirectory(
                        Optional.of(reporter),
                        Messages.getString("FileSaveUI.SaveTaskTitle0"),
                        Optional.of(traceBuilder));
            },
            Optional.of(traceBuilder),
            (projectHandle, reporter) -> {
                // Polling stays off for the whole export and is rescheduled in the finally block
                // on every path. Visualization updates are blocked here and unblocked on each exit
                // path.
                cancelPolling();
                cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(true);
                try {
                    // A different id here means another project became active after the id was
                    // captured. In that case the user must confirm before the cloud copy is
                    // replaced.
                    if (!siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getId().equals(id)) {
                        // active project changed while flushing, so confirm before replacing the cloud project
                        List<Project> availableProjects = cloudService.listAvailableProjects();
                        // Matches on the current project's file name, the name the dialog shows.
                        String filename = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName();
                        // If several cloud projects share the name, any one of them may be picked;
                        // the result is empty when none match.
                        Optional<Project> sameNamedProject = availableProjects.stream().filter(p -> p.getName().equals(filename)).findAny();
                        
                        // The dialog runs on the JavaFX thread and this export thread waits for
                        // the answer.
                        Optional<ButtonType> choice = replaceProjectAlert(
                                siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName(),
                                ButtonType.CANCEL,
                                OVERWRITE_BUTTON);
                        
                        // Closing the dialog or pressing Cancel counts as declining. The callback
                        // gets false and visualization is unblocked, but the history entry is kept
                        // and no alert is shown.
                        if (choice.isPresent() && choice.get().equals(OVERWRITE_BUTTON)) {
                            // Receives the same-named project found above, or an empty Optional
                            // when no name matched.
                            cloudExporter.exportClean(siteSurveyDomain, projectHandle, traceBuilder, reporter, sameNamedProject);
                            finalizeSuccessfulSave(completionCallback);
                        } else {
                            completionCallback.ifPresent(c -> c.accept(false));
                            cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(false);
                        }
                    } else {
                        // When sync is not possible, the failure path runs with a null throwable,
                        // so nothing is logged or added to the trace; only the alert is shown.
                        if (cloudExporter.canSynch(siteSurveyDomain)) {
                            cloudExporter.exportSynch(siteSurveyDomain, projectHandle, traceBuilder, reporter);
                            finalizeSuccessfulSave(completionCallback);
                        } else {
                            finalizeFailedSave(
                                completionCallback,
                                projectHistory,
                                traceBuilder,
                                null,
                                Messages.getString("Cloud.UI.Alert.CannotSynchTitle"),
                                Messages.getString("Cloud.UI.Alert.CannotSynchRemoved"));
                        }
                    }
                } catch (IOException e) {
                    // IOException is caught before Throwable so that I/O problems get their own
                    // alert message.
                    finalizeFailedSave(
                            completionCallback,
                            projectHistory,
                            traceBuilder,
                            e,
                            Messages.getString("Cloud.UI.Alert.SynchErrorTitle"),
                            Messages.getString("Cloud.UI.Alert.SynchIOError"));
                } catch (Throwable t) {
                    // Catching Throwable also covers errors, which are logged and attached to the
                    // trace segment like any other failure.
                    finalizeFailedSave(
                            completionCallback,
                            projectHistory,
                            traceBuilder,
                            t,
                            Messages.getString("Cloud.UI.Alert.SynchErrorTitle"),
                            Messages.getString("Cloud.UI.Alert.SynchError"));
                } finally {
                    // Runs on every exit, including the declined-overwrite branch, so polling
                    // always resumes and the trace is always logged.
                    schedulePolling();
                    EntityUtils.logTrace(traceBuilder);
                }
            });
    }
    
    /**
     * Clears the dirty flag on the calling thread. It then resets the icon, forgets the last
     * notified version, reports true and unblocks visualization on the JavaFX thread.
     */
    private void finalizeSuccessfulSave(Optional<Consumer<Boolean>> completionCallback) {
        siteSurveyDomain.setNotDirty();
        JavaFXUtil.runLaterInJfxThread(() -> {
            saveIconImage.set(SYNCH_ICON);
            // Clearing the notified version means the next remote version that differs from the
            // local one triggers a notification again.
            lastNotifiedChangeVersion = null;
            completionCallback.ifPresent((c) -> c.accept(true));
            cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(false);
        });
    }
    
    private void finalizeFailedSave(Optional<Consumer<Boolean>> completionCallback,
                                    Optional<ProjectHistory> projectHistory,
                                    XrayTraceBuilder traceBuilder,
                                    Throwable t,
                                    String alertHeaderText,
                                    String alertText) {
        // Removes the history entry that `doSave` created for a dirty project, so a failed save
        // leaves no LOCAL_SAVE record behind.
        projectHistory.ifPresent((ph) -> cloudService.getProjectHistoryService().removeHistoryFromRepository(ph));
        if (t != null) {
            LOGGER.error("Exception when synching", t);
            traceBuilder.addErrorDetailsToSegment(t);
        }
        JavaFXUtil.runLaterInJfxThread(() -> {
            exporterUi.getParent().showAlert(UIUtil.createAlert(
                AlertType.INFORMATION,
                Optional.of(alertHeaderText),
                alertText));
            completionCallback.ifPresent((c) -> c.accept(false));
            cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(false);
        });
    }
    
    /**
     * Ask if replace existing project
     */
    private Optional<ButtonType> replaceProjectAlert(String projectName, ButtonType ...buttons) {
        // Carries the answer out of the JavaFX-thread lambda; it stays empty unless `showAlert`
        // sets a value.
        AtomicReference<Optional<ButtonType>> result = new AtomicReference<>(Optional.empty());
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            Alert a = UIUtil.createAlert(
                    AlertType.CONFIRMATION,
                    Optional.of(Messages.getString("EkaConnect.ReplaceAlertTitle")),
                    StringEscapeUtils.unescapeJava(String.format(Messages.getString("EkaConnect.ReplaceAlertHeader"), projectName)),
                    buttons);
            // The dialog is raised to always-on-top only once its window exists, which is why this
            // happens in the on-shown handler.
            a.setOnShown(event -> {
                ((Stage)a.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true);
            });
            result.set(exporterUi.getParent().showAlert(a));
        });
        return result.get();
    }
    
    @Override
    public void destroy() {
        // Stops the current poll task; a running poll is allowed to finish.
        cancelPolling();
    }
    
}
