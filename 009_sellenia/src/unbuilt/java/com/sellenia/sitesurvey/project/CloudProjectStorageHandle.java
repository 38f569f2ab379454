/*
 * Cloud-backed save target for the current survey project. From construction it polls the cloud
 * every 60 seconds on a shared executor and compares the remote project version with the local
 * one; each new remote version raises one notification and switches the save icon. save() asks for
 * migration confirmation when the schema was upgraded, then runs doSave on the JavaFX thread.
 * doSave flushes the project to the working directory behind a progress dialog and then either
 * replaces a same-named cloud project (when the flush changed the project ID) or synchronises the
 * existing one. Polling is paused while exporting and rescheduled afterwards, and destroy() stops
 * it for good.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.executors.SelleniaExecutors;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.google.common.base.Objects;

import java.io.IOException;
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

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudProjectStorageHandle implements ProjectStorageHandle {
	private static final Logger LOGGER = LoggerFactory.getLogger(CloudProjectStorageHandle.class);
	/**
	 * The dialog result is compared against this exact instance at the overwrite check, so the
	 * same constant must be passed to replaceProjectAlert.
	 */
	private static final ButtonType OVERWRITE_BUTTON = new ButtonType(Messages.getString("EkaConnect.ReplaceAlertOverwriteButton"), ButtonData.NO);
	/**
	 * Used as both the initial delay and the period, so the first remote check happens a full
	 * interval after scheduling.
	 */
	private static final int POLL_STATUS_INTERVAL_SECONDS = 60;
	private static final Image SYNCH_ICON = ThemeIcon.TOPBAR_SYNC.getImage();
	private static final Image SYNCH_CHANGES_ICON = ThemeIcon.TOPBAR_SYNC_CHANGES.getImage();


	private final CloudService cloudService;

	private final EsxSaveUI saveUi;
	private final ExporterUI exporterUi;
	private final CloudExporter cloudExporter;
	private final SiteSurveyDomain siteSurveyDomain;
	private final EssNotificationService notificationService;


	private final ReadOnlyObjectWrapper<Image> saveIconImage;
	private final ReadOnlyObjectWrapper<String> actionName;
	private final ReadOnlyObjectWrapper<String> actionDescription;
	/**
	 * Remote version already announced to the user; null means none since the last successful
	 * save. A given remote version therefore produces at most one notification.
	 */
	private Integer lastNotifiedChangeVersion;
	/**
	 * Handle of the current poll task; replaced each time schedulePolling runs, so a reschedule
	 * must follow a cancel.
	 */
	private ScheduledFuture<?> pollFuture;

	public CloudProjectStorageHandle(CloudService cloudService, EsxSaveUI saveUi, ExporterUI exporterUi,
			CloudExporter cloudExporter, SiteSurveyDomain siteSurveyDomain, EssNotificationService notificationService) {
		this.saveIconImage = new ReadOnlyObjectWrapper<>(SYNCH_ICON);
		this.actionName = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.CloudName"));
		this.actionDescription = new ReadOnlyObjectWrapper<>(
				StringEscapeUtils.unescapeJava(Messages.getString("FileSaveAction.CloudLongDescription")));
		this.lastNotifiedChangeVersion = null;

		this.cloudService = cloudService;
		this.saveUi = saveUi;
		this.exporterUi = exporterUi;
		this.siteSurveyDomain = siteSurveyDomain;
		this.cloudExporter = cloudExporter;
		this.notificationService = notificationService;
		// Polling starts as soon as the handle exists and keeps running until destroy() is called.
		schedulePolling();
	}

	private void cancelPolling() {
		if (this.pollFuture != null) {
			// Passing false lets a poll that is already running finish, while stopping all later
			// runs.
			pollFuture.cancel(false);
		}
	}

	private void schedulePolling() {
		// The task runs on the poll executor thread, so the notification and icon change are
		// posted to the JavaFX thread instead of being applied here.
		pollFuture = SelleniaExecutors.CLOUD_POLL_EXECUTOR.scheduleAtFixedRate(() -> {
			try {
				final ProjectInformation currentProjectInformation = siteSurveyDomain
						.getProjectInformationController().getCurrentProjectInformation();
				final Project projectDescriptor = cloudService
						.getProjectDescriptor(currentProjectInformation.getId().toUuid());
				// Example: local version 5, remote 6, nothing announced yet, so it notifies and
				// records 6. The next poll with remote 6 is skipped, and a later remote 7 notifies
				// again.
				if (!projectDescriptor.getProjectVersion().equals(currentProjectInformation.getProjectVersion())
						&& !Objects.equal(lastNotifiedChangeVersion, projectDescriptor.getProjectVersion())) {
					lastNotifiedChangeVersion = projectDescriptor.getProjectVersion();
					JavaFXUtil.runLaterInJfxThread(() -> {
						notificationService.addNotification(new EssNotificationBuilder(
								Messages.getString("EssNotifications.CloudTitle"),
								StringEscapeUtils.unescapeJava(
										Messages.getString("EssNotifications.ProjectHasRemoteChanges")))
										.setNotificationType(NotificationType.INFO).createEssNotification());
						saveIconImage.set(SYNCH_CHANGES_ICON);
					});
				}
			} catch (IOException | CloudStorageException | RuntimeException e) {
				// Every failure is only logged. A task run by scheduleAtFixedRate that throws
				// would suppress all later runs, so catching RuntimeException here keeps polling
				// alive.
				LOGGER.warn("Poll failed", e);
				return;
			}
		}, POLL_STATUS_INTERVAL_SECONDS, POLL_STATUS_INTERVAL_SECONDS, TimeUnit.SECONDS);
	}



	@Override
	public ProjectStorageType getStorageType() {
		return ProjectStorageType.CLOUD;
	}

	@Override
	public ReadOnlyObjectProperty<Image> saveIconImagePathProperty() {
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

	@Override
	public void save(EsxSaveUI ui, Optional<Consumer<Boolean>> callback) {
		// This check runs on the calling thread before anything else. Declining the migration
		// returns without invoking the callback.
		if (isSchemaUpgraded()) {
			if (!EsxSaveUI.confirmMigrationDialog(exporterUi.getParent())) {
				return;
			}
		}

		JavaFXUtil.runLaterInJfxThread(() -> {
			SettingsPanelController.INSTANCE.closeSettings();
			doSave(callback, ui);
		});
	}

	private boolean isSchemaUpgraded() {
		return this.siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation()
				.isSchemaUpgraded();
	}

	private void doSave(Optional<Consumer<Boolean>> callback, EsxSaveUI ui) {
		// When nobody is logged in, no history entry is created, and the callback receives false
		// straight away.
		if (cloudService.getLoggedInUser() == null) {
			JavaFXUtil.runLaterInJfxThread(() -> {
				exporterUi.getParent().showAlert(AlertUtil.createAlert(AlertType.INFORMATION,
						Optional.of(Messages.getString("Cloud.UI.Alert.CannotSynchTitle")),
						Messages.getString("Cloud.UI.Alert.CannotSyncLoggedOut")));
			});
			callback.ifPresent(c -> c.accept(false));
			return;
		}
		final ProjectHistoryService projectHistoryService = cloudService.getProjectHistoryService();
		final Optional<ProjectHistory> historyOptional;
		// A LOCAL_SAVE history entry is added only for unsaved changes. It is kept so that a
		// failed save can remove it again.
		if (siteSurveyDomain.isDirty()) {
			historyOptional = Optional.ofNullable(projectHistoryService
					.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.LOCAL_SAVE));
		} else {
			historyOptional = Optional.empty();
		}
		// The ID is read before the project is flushed, so the export step can tell whether the
		// flush changed it.
		final ID id = this.siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getId();
		this.exporterUi.startExportWithProgressDialog(
				c -> saveUi.flushProjectToWorkingDirectory(Optional.of(c), Messages.getString("FileSaveUI.SaveTaskTitle0")),
				(handle, progressReporter) -> {
					// Polling is paused so a poll cannot compare versions mid-upload. The finally
					// block below reschedules it on every exit path, including the early returns.
					cancelPolling();
					// Visualization updates stay blocked until an outcome clears them: directly
					// when the replace is declined, or inside the finalize methods.
					cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(true);
					try {
						if (!siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getId()
								.equals(id)) {
							// An existing cloud project with the same name is the one to be replaced
							final String currentFileName = siteSurveyDomain.getProjectInformationController()
									.getCurrentProjectInformation().getFileName();
							// The match is by project name only. If no cloud project has that
							// name, exportClean receives an empty Optional.
							Optional<Project> projectToReplace = cloudService.listAvailableProjects().stream()
									.filter(project -> project.getName().equals(currentFileName)).findAny();
							Optional<ButtonType> replace = replaceProjectAlert(
									siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation()
											.getFileName(),
									ButtonType.CANCEL, OVERWRITE_BUTTON);

							// Choosing Cancel or closing the dialog without a choice counts as
							// declining, and the callback gets false.
							if (replace.isPresent() && replace.get().equals(OVERWRITE_BUTTON)) {
								cloudExporter.exportClean(siteSurveyDomain, handle, progressReporter, projectToReplace);
								finalizeSuccessfulSave(callback);
							} else {
								callback.ifPresent(c -> c.accept(false));
								cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(false);
							}
						} else {
							// Same ID: the project is synchronised in place, unless the exporter
							// reports that it can no longer be synched, which is shown as the
							// removed-project message.
							if (cloudExporter.canSynch(siteSurveyDomain)) {
								cloudExporter.exportSynch(siteSurveyDomain, handle, progressReporter);
								finalizeSuccessfulSave(callback);
							} else {
								finalizeFailedSave(callback, historyOptional, null,
										Messages.getString("Cloud.UI.Alert.CannotSynchTitle"),
										Messages.getString("Cloud.UI.Alert.CannotSynchRemoved"));
								return;
							}
						}
					} catch (IOException io) {
						finalizeFailedSave(callback, historyOptional, io,
								Messages.getString("Cloud.UI.Alert.SynchErrorTitle"),
								Messages.getString("Cloud.UI.Alert.SynchIOError"));
						return;
					} catch (Throwable throwable) {
						finalizeFailedSave(callback, historyOptional, throwable,
								Messages.getString("Cloud.UI.Alert.SynchErrorTitle"),
								Messages.getString("Cloud.UI.Alert.SynchError"));
						return;
					} finally {
						schedulePolling();
					}
				});
	}

	private void finalizeSuccessfulSave(Optional<Consumer<Boolean>> callback) {
		JavaFXUtil.runLaterInJfxThread(() -> {
			// On the JavaFX thread this clears the dirty flag, restores the plain icon and resets
			// lastNotifiedChangeVersion, so the next remote change is announced again.
			this.siteSurveyDomain.setNotDirty();
			saveIconImage.set(SYNCH_ICON);
			lastNotifiedChangeVersion = null;
			callback.ifPresent(c -> c.accept(true));
			cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(false);
			this.siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation()
					.setSchemaUpgraded(false);
		});
	}

	private void finalizeFailedSave(Optional<Consumer<Boolean>> callback, Optional<ProjectHistory> historyOptional,
			Throwable throwable, String header, String error) {
		// This drops the LOCAL_SAVE entry created for this attempt. It runs on the calling thread,
		// before the alert is posted.
		historyOptional.ifPresent(history -> cloudService.getProjectHistoryService().removeHistoryFromRepository(history));
		if (throwable != null) {
			LOGGER.error("Exception when synching", throwable);
		}
		JavaFXUtil.runLaterInJfxThread(() -> {
			exporterUi.getParent().showAlert(AlertUtil.createAlert(AlertType.INFORMATION, Optional.of(header), error));
			callback.ifPresent(c -> c.accept(false));
			cloudExporter.getVisualizationControl().setShouldBlockVisualizationUpdates(false);
		});
	}




	private Optional<ButtonType> replaceProjectAlert(String projectName, ButtonType... buttonTypes) {
		// Carries the dialog result out of the lambda run on the JavaFX thread. It is read only
		// after runInJavaFXThreadAndWait returns.
		final AtomicReference<Optional<ButtonType>> type = new AtomicReference<>(Optional.empty());
		JavaFXUtil.runInJavaFXThreadAndWait(() -> {
			Alert alert = AlertUtil.createAlert(AlertType.CONFIRMATION,
					Optional.of(Messages.getString("EkaConnect.ReplaceAlertTitle")),
					StringEscapeUtils
							.unescapeJava(String.format(Messages.getString("EkaConnect.ReplaceAlertHeader"), projectName)),
					buttonTypes);
			// Keeps the confirmation above other windows once it is displayed.
			alert.setOnShown(e -> ((Stage) alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true));
			type.set(exporterUi.getParent().showAlert(alert));
		});
		return type.get();
	}


	@Override
	public void destroy() {
		// Cancels the pending poll; no reschedule happens unless a save later runs.
		cancelPolling();
	}
}
