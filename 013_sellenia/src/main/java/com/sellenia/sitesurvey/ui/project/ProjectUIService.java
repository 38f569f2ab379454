/*
 * Drives the user-facing flows for creating, closing and opening survey projects, and hands the
 * real work to ProjectService. Entry points that can block, such as the unsaved-data check and the
 * file chooser, move off the caller's thread onto ioOperationExecutor. taskService then runs the
 * create or open work on heavyWorkExecutor under a progress task key. Every open first waits for
 * any running AtomicOperation to finish, then wraps itself in a new one that is started and
 * completed on the AWT thread. Warnings and errors collected during an open are queued as JavaFX
 * alerts on the parent window, and the callbacks of imported-project opens get TRUE or FALSE on
 * the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.LocalProjectEntry;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.ProjectEntryType;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CheckExecutor;
import com.sellenia.sitesurvey.project.ProjectOpenTaskKeys;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.ProjectWarning;
import com.sellenia.sitesurvey.project.ProjectWarningType;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileException;
import com.sellenia.sitesurvey.project.XrayTraceBuilder;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.project.airmagnet.AirMagnetParser;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ProjectUIService {

	private static final Logger LOGGER = Logger.getLogger(ProjectUIService.class);

	/**
	 * Owns the file chooser dialog and every alert, and is passed to ProjectService as the parent
	 * of any dialogs it opens.
	 */
	private final WindowContext parent;
	private final ProjectService projectService;
	/**
	 * Runs the task bodies handed to taskService, and the close request.
	 */
	private final ExecutorService heavyWorkExecutor;
	/**
	 * Runs the steps that block waiting for the user (unsaved-data check, file chooser) before the
	 * heavy task is submitted.
	 */
	private final Executor ioOperationExecutor;
	/**
	 * Evaluated blocking before an open that replaces the current project; a false result cancels
	 * the open.
	 */
	private final Check unsavedDataCheck;
	/**
	 * Runs after each successful open, still on the heavy-work thread and inside the atomic
	 * operation.
	 */
	private final Runnable postOpenOperation;
	private final TaskService taskService;
	/**
	 * Supplies the chooser's starting directory and gets a new entry on the Swing thread after
	 * each successful non-AirMagnet file open.
	 */
	private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;

	public ProjectUIService(WindowContext parent, ProjectService projectService,
			ExecutorService heavyWorkExecutor, Executor ioOperationExecutor, Check unsavedDataCheck,
			Runnable postOpenOperation, TaskService taskService,
			RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {

		this.parent = parent;
		this.projectService = projectService;
		this.heavyWorkExecutor = heavyWorkExecutor;
		this.ioOperationExecutor = ioOperationExecutor;
		this.unsavedDataCheck = unsavedDataCheck;
		this.postOpenOperation = postOpenOperation;
		this.taskService = taskService;
		this.recentlyUsedProjects = recentlyUsedProjects;
	}

	/**
	 * Returns at once; there is no unsaved-data check on this path. onComplete runs on the
	 * heavy-work thread only if newProject and both analytics calls return normally.
	 */
	public void newProject(Optional<Runnable> onComplete) {
		ioOperationExecutor.execute(() -> runNewProjectTask(onComplete));
	}

	private void runNewProjectTask(Optional<Runnable> onComplete) {
		// The empty map gives this task no weighted sub-steps, unlike the open tasks.
		taskService.executeTask(ProjectOpenTaskKeys.NEW_PROJECT,
				Messages.getString("ProjectUIService.CreatingNewProject"), heavyWorkExecutor,
						() -> {
				String eventType = EventType.NEW.getTypeAsString();
				projectService.startAnalyticsUsageTask(eventType);
				projectService.newProject(Optional.of(eventType));
				projectService.endAnalyticsUsageTask(eventType);
				onComplete.ifPresent(Runnable::run);
			}, Collections.emptyMap());
	}

	/**
	 * Fire-and-forget: the empty callback means nothing waits for the close to finish.
	 */
	public void closeProject() {
		heavyWorkExecutor.execute(() -> projectService.close(() -> {
		}));
	}

	/**
	 * A missing file is silently ignored here, and no unsaved-data check is made, unlike
	 * openFileWithUnsavedDataCheck.
	 */
	public void openFile(File selectedProject) {
		if (selectedProject.exists()) {
			ioOperationExecutor.execute(() -> runOpenProjectFileTask(selectedProject));
		}
	}

	/**
	 * Opens the imported project that ProjectService already holds. executeTask is called directly
	 * on the caller's thread, not through ioOperationExecutor.
	 */
	public void openImportedProject(Optional<Consumer<Boolean>> runAfterOpen, Optional<XrayTraceBuilder> xrayTraceBuilder) {
		runOpenImportedProjectTask(runAfterOpen, xrayTraceBuilder);
	}

	private void runOpenImportedProjectTask(Optional<Consumer<Boolean>> runAfterOpen,
                                            Optional<XrayTraceBuilder> xrayTraceBuilder) {
		// The LinkedHashMap keeps EXTRACT ahead of PARSE_SURVEYS; the weights 0.60 and 0.40 add up
		// to 1.0 across the OPEN task.
		Map taskAndWeight = new LinkedHashMap<>();
		taskAndWeight.put(ProjectOpenTaskKeys.EXTRACT, 0.60);
		taskAndWeight.put(ProjectOpenTaskKeys.PARSE_SURVEYS, 0.40);

		String title = Messages.getString("ProjectUIService.OpeningProjectText");
		taskService.executeTask(ProjectOpenTaskKeys.OPEN, title,
			heavyWorkExecutor,
			getRunnableForOpenImportedProject(runAfterOpen, xrayTraceBuilder),
			taskAndWeight);
	}

	/**
	 * The tool usage of the outgoing project is logged before the open is deferred behind any
	 * running AtomicOperation, so the open never interleaves with another operation.
	 */
	protected Runnable getRunnableForOpenImportedProject(Optional<Consumer<Boolean>> runAfterOpen,
                                                         Optional<XrayTraceBuilder> xrayTraceBuilder) {
		return () -> {
            projectService.logSelectedToolUsageForPreviousProject();
            AtomicOperation.runWhenCurrentOperationIsDone(() -> ProjectUIService
                    .runInAtomicOperation(() -> doOpenImportedProject(runAfterOpen, xrayTraceBuilder)));
        };
	}

	public void openFileWithUnsavedDataCheck(File selectedProject) {
		ioOperationExecutor.execute(() -> {
			// Runs on the io thread because the check blocks until it is answered; when it fails,
			// nothing is opened.
			boolean proceedWithOpening = CheckExecutor.passesAllChecksBlocking(unsavedDataCheck);
			if (proceedWithOpening) {
				runOpenProjectFileTask(selectedProject);
			}
		});
	}

	public void openSelectedFile() {
		ioOperationExecutor.execute(() -> {
			boolean proceedWithOpening = CheckExecutor.passesAllChecksBlocking(unsavedDataCheck);
			if (proceedWithOpening) {
				try {
					FileChooser projectFileChooser = FileChooserFactory.INSTANCE
                            .createProjectFileChooser(recentlyUsedProjects,
                            FilePathsUtil.getDefaultProjectSavingPath().toFile());

					projectFileChooser.titleProperty().set(Messages.getString("FileOpenAction.ShortDescription"));
					// The ESX filter is added next to the accept-all filter, so the user can still
					// pick files such as AirMagnet projects that doOpenProjectFile routes
					// elsewhere.
					projectFileChooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);
					projectFileChooser.setAcceptAllFileFilterUsed(true);
					// Walks the recent list in its stored order. The first local FILE entry whose
					// file still exists sets the chooser directory, and the break stops later
					// entries from overriding it. If no entry qualifies, the chooser keeps the
					// default saving path.
					for (ProjectEntry projectEntry : recentlyUsedProjects.listRecentlyUsedElements()) {
                        if (projectEntry.getType() != ProjectEntryType.FILE) {
                            continue;
                        }
                        // The cast is valid only because non-FILE entries were skipped above.
                        File file = ((LocalProjectEntry) projectEntry).getFile();
                        if (!file.exists()) {
                            continue;
                        }
						projectFileChooser.setCurrentDirectory(file);
						break;
					}

					// Blocks the io thread until the dialog closes. An empty Optional or an empty
					// list means the user cancelled; if several files are chosen, only the first
					// is opened.
					Optional<List<File>> selectedProjectFile = projectFileChooser.showOpenDialogBlocking(parent);
					if (selectedProjectFile.isPresent() && !selectedProjectFile.get().isEmpty()) {
						File selectedProject = selectedProjectFile.get().get(0);
						runOpenProjectFileTask(selectedProject);
					}
				} catch (IOException e) {
					LOGGER.error("Failed to open default project path", e);
				}
			}
		});
	}

	private void runOpenProjectFileTask(File selectedProject) {
		// Uses the same 0.60/0.40 weighting as the imported-project open.
		Map taskAndWeight = new LinkedHashMap<>();
		taskAndWeight.put(ProjectOpenTaskKeys.EXTRACT, 0.60);
		taskAndWeight.put(ProjectOpenTaskKeys.PARSE_SURVEYS, 0.40);

		String title = Messages.getString("ProjectUIService.OpeningProjectText");
		taskService.executeTask(ProjectOpenTaskKeys.OPEN, title,
			heavyWorkExecutor,
			getRunnableForOpenProjectFile(selectedProject),
			taskAndWeight);
		// Runs on the calling thread right after submission, in addition to the call made inside
		// the task body.
		projectService.logSelectedToolUsageForPreviousProject();
	}

	protected Runnable getRunnableForOpenProjectFile(File selectedProject) {
		return () -> {
			projectService.logSelectedToolUsageForPreviousProject();
			AtomicOperation.runWhenCurrentOperationIsDone(
					() -> ProjectUIService.runInAtomicOperation(() -> doOpenProjectFile(selectedProject)));
		};
	}

	/**
	 * Runs on the heavy-work thread inside the atomic operation. AirMagnet files with a major
	 * version of 8 or above are imported; a version 7 AirMagnet file, like any other file, goes to
	 * openProjectFile. The import branch collects no warnings and adds no recent entry, but
	 * postOpenOperation runs after both branches.
	 */
	private void doOpenProjectFile(File selectedProject) {
		String eventType = EventType.OPEN.getTypeAsString();
		try {
			projectService.startAnalyticsUsageTask(eventType);
			Set<ProjectWarning> warnings = new HashSet<>();
			// A null or vanished file skips postOpenOperation and shows only the not-found error.
			if (selectedProject != null && selectedProject.exists()) {
				if (AirMagnetParser.isAirmagnetProject(selectedProject)
						&& AirMagnetParser.getMajorVersionOfApp(selectedProject) >= 8) {
					projectService.importAirmagnetProject(selectedProject);
				} else {
					projectService.openProjectFile(Optional.of(parent), selectedProject, warnings);
					// The recent list is updated on the Swing thread, after openProjectFile
					// returns without throwing.
					SwingUtilities.invokeLater(() -> recentlyUsedProjects.add(new LocalProjectEntry(selectedProject)));
					// Only HAS_RTLS and INVALID_SURVEYS warnings produce dialogs, one dialog per
					// warning; other warning types are dropped.
					for (ProjectWarning warning : warnings) {
						if (warning.getType().equals(ProjectWarningType.HAS_RTLS)) {
							JavaFXUtil.runLaterInJfxThread(() -> showRtlsDataWarning());
						} else if (warning.getType().equals(ProjectWarningType.INVALID_SURVEYS)) {
							JavaFXUtil.runLaterInJfxThread(() -> showInvalidSurveysWarning(warning.getParameters()));
						}
					}
				}
				postOpenOperation.run();
			} else {
				JavaFXUtil.runLaterInJfxThread(() -> showFileNotFoundError());
			}
		} catch (UnsupportedProjectFileException e) {
			LOGGER.error("Project does not look like an ESX file, or version is unsupported", e);
			// The localized reason from the exception becomes the dialog body.
			JavaFXUtil.runLaterInJfxThread(() -> showUnknownFileFormatError(e.getReason().getMessageLocalized()));
		} catch (IOException e) {
			JavaFXUtil.runLaterInJfxThread(() -> showIOExceptionError(e));
		} catch (InvalidProjectFormatException e) {
			// no error dialog is shown for this case
		} catch (Exception e) {
			LOGGER.error("Error when opening project", e);
			JavaFXUtil.runLaterInJfxThread(() -> showUnknownFileFormatError());			
		} finally {
			// Runs on success and on every caught failure, so each start of the analytics task is
			// paired with an end.
			projectService.endAnalyticsUsageTask(eventType);
		}
	}

	/**
	 * Unlike the file open, this path records no analytics and adds no recent entry. Each failure
	 * path queues its error dialog and a FALSE callback in the same JavaFX runnable, so the
	 * callback runs after showAlert returns.
	 */
	private void doOpenImportedProject(Optional<Consumer<Boolean>> runAfterOpen,
            Optional<XrayTraceBuilder> xrayTraceBuilder) {
		try {
			Set<ProjectWarning> warnings = new HashSet<>();
			projectService.openImportedProject(Optional.of(parent), warnings, xrayTraceBuilder);
			for (ProjectWarning warning : warnings) {
				if (warning.getType().equals(ProjectWarningType.HAS_RTLS)) {
					JavaFXUtil.runLaterInJfxThread(() -> showRtlsDataWarning());
				} else if (warning.getType().equals(ProjectWarningType.INVALID_SURVEYS)) {
					JavaFXUtil.runLaterInJfxThread(() -> showInvalidSurveysWarning(warning.getParameters()));
				}
			}
			postOpenOperation.run();
			// Queued after the warning dialogs, so on the JavaFX queue the TRUE callback runs
			// after them.
			JavaFXUtil.runLaterInJfxThread(() -> runAfterOpen.ifPresent((x) -> x.accept(Boolean.TRUE)));
		} catch (UnsupportedProjectFileException e) {
			LOGGER.error("Project does not look like an ESX file, or version is unsupported", e);
			JavaFXUtil.runLaterInJfxThread(() -> {
				showUnknownFileFormatError(e.getReason().getMessageLocalized());
				runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE));
			});
		} catch (IOException e) {
			JavaFXUtil.runLaterInJfxThread(() -> {
				showIOExceptionError(e);
				runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE));
			});
		} catch (InvalidProjectFormatException e) {
			// reported as a failed open without an error dialog
			JavaFXUtil.runLaterInJfxThread(() -> runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE)));
		} catch (Exception e) {
			LOGGER.error("Error when opening project", e);
			JavaFXUtil.runLaterInJfxThread(() -> {
				showUnknownFileFormatError();
				runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE));
			});
		}
	}

	private void showIOExceptionError(IOException e) {
		String errorFormat = Messages.getString("ProjectUIService.OpeningProjectFailedFormat");
		// The IOException message fills placeholder {0} of the localized format.
		String error = MessageFormat.format(errorFormat, e.getMessage());
		String title = Messages.getString("ProjectUIService.OpeningProjectFailedDialogTitle");
		showErrorMessage(title, error);
	}

	private void showUnknownFileFormatError() {
		String error = Messages.getString("ProjectUIService.UnknownFileFormatText");
		String title = Messages.getString("ProjectUIService.UnknownFileFormatDialogTitle");
		showErrorMessage(title, error);
	}

	/**
	 * The caller's reason text is used verbatim as the dialog body.
	 */
	private void showUnknownFileFormatError(String reasonMessage) {
		String title = Messages.getString("ProjectUIService.UnknownFileFormatDialogTitle");
		showErrorMessage(title, reasonMessage);
	}

	private void showFileNotFoundError() {
		String error = Messages.getString("ProjectUIService.FileNotFoundText");
		String title = Messages.getString("ProjectUIService.FileNotFoundDialogTitle");
		showErrorMessage(title, error);
	}

	private void showRtlsDataWarning() {
		String message = Messages.getString("ProjectUIService.RtlsDataWarningMessage");
		String title = Messages.getString("ProjectUIService.RtlsDataWarningTitle");
		showWarningMessage(title, message);
	}

	private void showInvalidSurveysWarning(List<String> list) {
		String message = Messages.getString("ProjectUIService.InvalidSurveysWarningMessage");
		// Each list entry fills the placeholder of the same index; for example, ["A", "B"] puts A
		// in {0} and B in {1}. Entries with no matching placeholder are ignored.
		String errorMessage = MessageFormat.format(message, list.toArray());
		String title = Messages.getString("ProjectUIService.InvalidSurveysWarningTitle");
		showWarningMessage(title, errorMessage);
	}

	/**
	 * Reached from runnables queued with runLaterInJfxThread, so the alert is built on the JavaFX
	 * thread.
	 */
	private void showErrorMessage(String title, String message) {
		Alert alert = UIUtil.createAlert(AlertType.ERROR, Optional.of(title), message);
		parent.showAlert(alert);
	}

	private void showWarningMessage(String title, String message) {
		Alert alert = UIUtil.createAlert(AlertType.WARNING, Optional.of(title), message);
		parent.showAlert(alert);
	}

	/**
	 * Both start and complete run on the AWT thread and wait for it to finish, while the task
	 * itself runs on the caller's thread. The finally block completes the operation even when the
	 * task throws.
	 */
	private static void runInAtomicOperation(Runnable task) {
		SwingUtilitiesSellenia.runInAwtThreadAndWait(AtomicOperation::start);
        try {
			task.run();
		} finally {
			SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> AtomicOperation.current().complete());
        }
    }

	/**
	 * Same flow as the other openImportedProject overload, except that the given container is
	 * handed to ProjectService.
	 */
	public void openImportedProject(Optional<Consumer<Boolean>> runAfterOpen, WholeProjectContainer container,
									Optional<XrayTraceBuilder> xrayTraceBuilder) {
		runOpenImportedProjectTask(runAfterOpen, container, xrayTraceBuilder);
	}

    private void runOpenImportedProjectTask(Optional<Consumer<Boolean>> runAfterOpen,
											WholeProjectContainer container, Optional<XrayTraceBuilder> xrayTraceBuilder) {
		Map taskAndWeight = new LinkedHashMap<>();
		taskAndWeight.put(ProjectOpenTaskKeys.EXTRACT, 0.60);
		taskAndWeight.put(ProjectOpenTaskKeys.PARSE_SURVEYS, 0.40);

		String title = Messages.getString("ProjectUIService.OpeningProjectText");
		taskService.executeTask(ProjectOpenTaskKeys.OPEN, title,
								heavyWorkExecutor,
								getRunnableForOpenImportedProject(runAfterOpen, container, xrayTraceBuilder),
								taskAndWeight);
	}

	/**
	 * Same deferral and logging as the container-less overload; the container is captured for the
	 * deferred open.
	 */
	protected Runnable getRunnableForOpenImportedProject(Optional<Consumer<Boolean>> runAfterOpen,
														 WholeProjectContainer container, Optional<XrayTraceBuilder> xrayTraceBuilder) {
		return () -> {
			projectService.logSelectedToolUsageForPreviousProject();
			AtomicOperation.runWhenCurrentOperationIsDone(() -> ProjectUIService
					.runInAtomicOperation(() -> doOpenImportedProject(runAfterOpen, container, xrayTraceBuilder)));
		};
	}

    /**
     * Mirrors the container-less doOpenImportedProject, with the same warning handling and
     * TRUE/FALSE callback contract.
     */
    private void doOpenImportedProject(Optional<Consumer<Boolean>> runAfterOpen, WholeProjectContainer container,
                                       Optional<XrayTraceBuilder> xrayTraceBuilder) {
		try {
			Set<ProjectWarning> warnings = new HashSet<>();
			projectService.openImportedProject(Optional.of(parent), warnings, container, xrayTraceBuilder);
			for (ProjectWarning warning : warnings) {
				if (warning.getType().equals(ProjectWarningType.HAS_RTLS)) {
					JavaFXUtil.runLaterInJfxThread(() -> showRtlsDataWarning());
				} else if (warning.getType().equals(ProjectWarningType.INVALID_SURVEYS)) {
					JavaFXUtil.runLaterInJfxThread(() -> showInvalidSurveysWarning(warning.getParameters()));
				}
			}
			postOpenOperation.run();
			JavaFXUtil.runLaterInJfxThread(() -> runAfterOpen.ifPresent((x) -> x.accept(Boolean.TRUE)));
		} catch (UnsupportedProjectFileException e) {
			LOGGER.error("Project does not look like an ESX file, or version is unsupported", e);
			JavaFXUtil.runLaterInJfxThread(() -> {
				showUnknownFileFormatError(e.getReason().getMessageLocalized());
				runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE));
			});
		} catch (IOException e) {
			JavaFXUtil.runLaterInJfxThread(() -> {
				showIOExceptionError(e);
				runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE));
			});
		} catch (InvalidProjectFormatException e) {
			// reported as a failed open without an error dialog
			JavaFXUtil.runLaterInJfxThread(() -> runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE)));
		} catch (Exception e) {
			LOGGER.error("Error when opening project", e);
			JavaFXUtil.runLaterInJfxThread(() -> {
				showUnknownFileFormatError();
				runAfterOpen.ifPresent((x) -> x.accept(Boolean.FALSE));
			});
		}
	}

	public TaskService getTaskService() {
		return taskService;
	}

	public ProjectService getProjectService() {
		return projectService;
	}
}
