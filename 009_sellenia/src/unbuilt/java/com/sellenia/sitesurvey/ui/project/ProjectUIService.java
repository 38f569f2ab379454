/*
 * Drives the user-facing flows for creating, opening and closing survey projects, and hands the
 * actual loading to ProjectService. Most opens run as a task through TaskService, inside an
 * AtomicOperation that is started and completed on the AWT thread, while error and warning dialogs
 * are queued to the JavaFX thread. Local opens first pass the unsaved-data check, then a file
 * chooser, then a feature-licence check. The open itself collects ProjectWarnings that become
 * dialogs, after which postOpenOperation runs. Local, sidekick and cloud opens share the same
 * warning and error handling, and the sidekick and cloud paths also report success or failure to
 * an optional callback.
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
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectOpenTaskKeys;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.ProjectWarning;
import com.sellenia.sitesurvey.project.ProjectWarningType;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileException;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Alert.AlertType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectUIService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectUIService.class);

    /**
     * Owner window for file choosers and alerts, also passed on to ProjectService for its own
     * dialogs.
     */
    private final WindowContext parent;
    private final ProjectService projectService;
    /**
     * Used only by closeProject; the open and new-project flows go through taskService instead.
     */
    private final ExecutorService heavyWorkExecutor;
    /**
     * Runs on the worker thread after a successful open, once the warning dialogs have been
     * queued; it is skipped when an open fails.
     */
    private final Runnable postOpenOperation;
    private final TaskService taskService;
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;
    /**
     * Gate that must answer true before a user-chosen file replaces the current project; the check
     * answers through a callback.
     */
    private final Check unsavedDataCheck;
    /**
     * Not final and set only through setCloudStorageAction, so the open-mode prompt gets whatever
     * value was last set.
     */
    private CloudStorageAction cloudStorageAction;

    public ProjectUIService(WindowContext parent,
                            ProjectService projectService,
                            ExecutorService heavyWorkExecutor,
                            Check unsavedDataCheck,
                            Runnable postOpenOperation,
                            TaskService taskService,
                            RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {
        this.parent = parent;
        this.projectService = projectService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.unsavedDataCheck = unsavedDataCheck;
        this.postOpenOperation = postOpenOperation;
        this.taskService = taskService;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    public void newProject(Optional<Runnable> onCompleted) {
        runNewProjectTask(onCompleted);
    }

    /**
     * Wraps project creation in start and end analytics calls that share the request id taken from
     * EventType.NEW; the optional callback runs last, on the task's thread.
     */
    private void runNewProjectTask(Optional<Runnable> onCompleted) {
        taskService.executeTask(ProjectOpenTaskKeys.NEW_PROJECT, () -> {
            String requestId = EventType.NEW.getTypeAsString();
            projectService.startAnalyticsUsageTask(requestId);
            projectService.newProject(Optional.of(requestId));
            projectService.endAnalyticsUsageTask(requestId);
            onCompleted.ifPresent(objectConsumer -> objectConsumer.run());
        });
    }

    public void closeProject() {
        // The close runs off the calling thread with an empty completion callback, so callers get
        // no signal when it finishes.
        heavyWorkExecutor.execute(() -> projectService.close(() -> {
        }));
    }

    /**
     * Opens directly, without the unsaved-data check; a path that does not exist is ignored
     * silently, with no error dialog.
     */
    public void openFile(File file) {
        if (file.exists()) {
            runOpenProjectFileTask(file);
        }
    }

    public void openSidekickProject(Optional<Consumer<Boolean>> onCompleted) {
        taskService.executeTask(ProjectOpenTaskKeys.OPEN, () -> {
            projectService.logSelectedToolUsageForPreviousProject();
            // Loading is deferred until any running atomic operation finishes, then runs in a new
            // one, so it does not interleave with other model edits.
            AtomicOperation.runWhenCurrentOperationIsDone(() -> runInAtomicOperation(() -> doOpenSidekickProject(onCompleted)));
        });

    }

    /**
     * Unlike openFile, the existence check here happens later, in doOpenProjectFile, which shows a
     * file-not-found error.
     */
    public void openFileWithUnsavedDataCheck(File file) {
        unsavedDataCheck.allowsToProceed(isAllowed -> {
            if (isAllowed) {
                runOpenProjectFileTask(file);
            }
        });

    }

    public void openSelectedFile() {
        this.openSelectedFile(true); // show local/cloud prompt
    }

    /**
     * With shouldShowOpenModeDialog false the local file chooser opens directly; otherwise the
     * local/cloud prompt gets the chooser as its local action.
     */
    public void openSelectedFile(boolean shouldShowOpenModeDialog) {
        unsavedDataCheck.allowsToProceed(isAllowed -> {
            if (isAllowed) {
                Runnable showDialogHere = () -> {
                    try {
                        FileChooser fileChooser = FileChooserFactory.INSTANCE.createProjectFileChooser(recentlyUsedProjects, FilePathsUtil.getDefaultProjectSavingPath().toFile());
                        fileChooser.titleProperty().set(Messages.getString("FileOpenAction.ShortDescription"));
                        fileChooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);
                        fileChooser.setAcceptAllFileFilterUsed(true);

                        // Start in the location of the most recent local project that still exists
                        for (ProjectEntry entry : recentlyUsedProjects.listRecentlyUsedElements()) {
                            if (entry.getType() != ProjectEntryType.FILE) {
                                continue;
                            }

                            File file = ((LocalProjectEntry) entry).getFile();
                            if (file.exists()) {
                                fileChooser.setCurrentDirectory(file);
                                break;
                            }
                        }

                        Optional<List<File>> filesSelected = fileChooser.showOpenDialogBlocking(parent);
                        // Only the first selected file is opened, even when the chooser returns
                        // several; a cancelled or empty choice does nothing.
                        if (filesSelected.isPresent() && !filesSelected.get().isEmpty()) {
                            runOpenProjectFileTask(filesSelected.get().get(0));
                        }

                    } catch (IOException e1) {
                        // Thrown while resolving the default save path, so the chooser is never
                        // shown and the user sees no dialog.
                        LOGGER.error("Failed to open default project path", e1);
                    }
                };

                // Choose whether to open local or cloud
                if (shouldShowOpenModeDialog) {
                    LocalOrCloudPromptView.show(parent, showDialogHere, cloudStorageAction, false);
                } else {
                    showDialogHere.run();
                }
            }
        });
    }

    /**
     * Same as the local chooser, but it starts in the example-projects folder and gets a fresh,
     * empty recent list, so no recent projects are offered.
     */
    public void openSelectedExampleFile() {
        unsavedDataCheck.allowsToProceed(isAllowed -> {
            if (isAllowed) {
                ((Runnable) () -> {
                    try {
                        FileChooser fileChooser = FileChooserFactory.INSTANCE.createProjectFileChooser(new RecentlyUsedElementsList<ProjectEntry>(), FilePathsUtil.getExampleProjectsLocationPath().toFile());
                        fileChooser.titleProperty().set(Messages.getString("FileOpenAction.ShortDescription"));
                        fileChooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);
                        fileChooser.setAcceptAllFileFilterUsed(true);

                        Optional<List<File>> filesSelected =
                                fileChooser.showOpenDialogBlocking(parent);

                        if (filesSelected.isPresent() && !filesSelected.get().isEmpty()) {
                            File file = filesSelected.get().get(0);
                            runOpenProjectFileTask(file);
                        }

                    } catch (IOException e) {
                        LOGGER.error("Failed to open example project path", e);
                    }

                    return;
                }).run();
            }
        });

    }

    public RecentlyUsedElementsList<ProjectEntry> getRecentlyUsedProjects() {
        return recentlyUsedProjects;
    }

    /**
     * When local opening is licensed off, only demo project files may still be opened; any other
     * file produces a feature-disabled warning on the JavaFX thread, and no task is queued.
     */
    private void runOpenProjectFileTask(File file) {
        FeatureManager featureManager = FeatureManager.getInstance();
        if (featureManager.isDisabled(Feature.OPEN_LOCAL_PROJECT) && !featureManager.isDemoProjectFile(file)) {
            JavaFXUtil.runLaterInJfxThread(() -> featureManager.warnFeatureDisabled(Feature.OPEN_LOCAL_PROJECT));
        } else {
            taskService.executeTask(ProjectOpenTaskKeys.OPEN, getRunnableForOpenProjectFile(file));

            // Called right after the task is submitted; the submitted runnable calls the same
            // method again when it runs.
            projectService.logSelectedToolUsageForPreviousProject();
        }
    }

    @SuppressWarnings("CodeBlock2Expr")
    protected Runnable getRunnableForOpenProjectFile(File file) {
        return () -> {
            projectService.logSelectedToolUsageForPreviousProject();
            AtomicOperation.runWhenCurrentOperationIsDone(() -> runInAtomicOperation(() -> doOpenProjectFile(file)));
        };
    }

    /**
     * Runs inside runInAtomicOperation on the task thread. The analytics task ends in the finally
     * block, so it is closed on every exit, including the early return for a missing file.
     */
    private void doOpenProjectFile(File file) {
        String requestId = EventType.OPEN.getTypeAsString();
        try {
            projectService.startAnalyticsUsageTask(requestId);

            Set<ProjectWarning> warnings = new HashSet<>();
            // A null or missing file skips the load entirely and shows the file-not-found dialog
            // instead.
            if (file != null && file.exists()) {
                projectService.openProjectFile(Optional.of(parent), file, warnings);
                // The file is added to the recent list only after openProjectFile returns without
                // throwing, and the change is made on the JavaFX thread.
                Platform.runLater(() -> {
                    recentlyUsedProjects.add(new LocalProjectEntry(file));
                });

            } else {
                JavaFXUtil.runLaterInJfxThread(() -> showFileNotFoundError());
                return;
            }

            // Only HAS_RTLS and INVALID_SURVEYS warnings produce dialogs; other warning types are
            // ignored. Each one is queued separately, so two warnings give two dialogs.
            for (ProjectWarning warning : warnings) {
                if (warning.getType().equals(ProjectWarningType.HAS_RTLS)) {
                    JavaFXUtil.runLaterInJfxThread(() -> showRtlsDataWarning());
                } else if (warning.getType().equals(ProjectWarningType.INVALID_SURVEYS)) {
                    JavaFXUtil.runLaterInJfxThread(() -> showInvalidSurveysWarning(warning.getParameters()));
                }
            }

            postOpenOperation.run();
        } catch (UnsupportedProjectFileException ex) {
            // The catch order gives unsupported-file, I/O and invalid-format errors their own
            // handling before the general Exception branch.
            LOGGER.error("Project does not look like an ESX file, or version is unsupported", ex);
            JavaFXUtil.runLaterInJfxThread(() -> showUnknownFileFormatError(ex.getReason().getMessageLocalized()));
        } catch (IOException ex) {
            JavaFXUtil.runLaterInJfxThread(() -> showIOExceptionError(ex));
        } catch (InvalidProjectFormatException ex) {
            // Do nothing
        } catch (Exception ex) {
            LOGGER.error("Error when opening project", ex);
            JavaFXUtil.runLaterInJfxThread(() -> showUnknownFileFormatError());
        } finally {
            // Pairs with startAnalyticsUsageTask above using the same request id.
            projectService.endAnalyticsUsageTask(requestId);
        }
    }

    /**
     * Same warning and error handling as doOpenProjectFile, without analytics or the recent list.
     * Every path ends by passing TRUE or FALSE to the optional callback on the JavaFX thread.
     */
    private void doOpenSidekickProject(Optional<Consumer<Boolean>> onCompleted) {
        try {
            Set<ProjectWarning> warnings = new HashSet<>();
            projectService.openSidekickProject(Optional.of(parent), warnings);

            for (ProjectWarning warning : warnings) {
                if (warning.getType().equals(ProjectWarningType.HAS_RTLS)) {
                    JavaFXUtil.runLaterInJfxThread(() -> showRtlsDataWarning());
                } else if (warning.getType().equals(ProjectWarningType.INVALID_SURVEYS)) {
                    JavaFXUtil.runLaterInJfxThread(() -> showInvalidSurveysWarning(warning.getParameters()));
                }
            }

            postOpenOperation.run();
            // TRUE is sent only after postOpenOperation has returned, so the caller sees a fully
            // opened project.
            JavaFXUtil.runLaterInJfxThread(() -> onCompleted.ifPresent(consumer -> consumer.accept(Boolean.TRUE)));
        } catch (UnsupportedProjectFileException ex) {
            LOGGER.error("Project does not look like an ESX file, or version is unsupported", ex);
            JavaFXUtil.runLaterInJfxThread(() -> {
                showUnknownFileFormatError(ex.getReason().getMessageLocalized());
                onCompleted.ifPresent(consumer -> consumer.accept(Boolean.FALSE));
            });
        } catch (IOException ex) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                showIOExceptionError(ex);
                onCompleted.ifPresent(consumer -> consumer.accept(Boolean.FALSE));
            });
        } catch (InvalidProjectFormatException ex) {
            // An invalid format shows no dialog here and only reports FALSE to the caller.
            JavaFXUtil.runLaterInJfxThread(() -> {
                onCompleted.ifPresent(consumer -> consumer.accept(Boolean.FALSE));
            });
        } catch (Exception ex) {
            LOGGER.error("Error when opening project", ex);
            JavaFXUtil.runLaterInJfxThread(() -> {
                showUnknownFileFormatError();
                onCompleted.ifPresent(consumer -> consumer.accept(Boolean.FALSE));
            });
        }
    }

    private void showIOExceptionError(IOException ex) {
        // The exception message fills the {0} slot of the localized format string.
        String message = MessageFormat.format(Messages.getString("ProjectUIService.OpeningProjectFailedFormat"), ex.getMessage());
        String title = Messages.getString("ProjectUIService.OpeningProjectFailedDialogTitle");
        showErrorMessage(title, message);
    }

    private void showUnknownFileFormatError() {
        String message = Messages.getString("ProjectUIService.UnknownFileFormatText");
        String title = Messages.getString("ProjectUIService.UnknownFileFormatDialogTitle");

        showErrorMessage(title, message);
    }

    private void showUnknownFileFormatError(String message) {
        String title = Messages.getString("ProjectUIService.UnknownFileFormatDialogTitle");
        showErrorMessage(title, message);
    }

    private void showFileNotFoundError() {
        String message = Messages.getString("ProjectUIService.FileNotFoundText");
        String title = Messages.getString("ProjectUIService.FileNotFoundDialogTitle");
        showErrorMessage(title, message);
    }

    private void showRtlsDataWarning() {
        String message = Messages.getString("ProjectUIService.RtlsDataWarningMessage");
        String title = Messages.getString("ProjectUIService.RtlsDataWarningTitle");
        showWarningMessage(title, message);
    }

    private void showInvalidSurveysWarning(List<String> listOfInvalidSurveys) {
        // Each list element becomes a positional MessageFormat argument. For example, ["A", "B"]
        // fills {0} with A and {1} with B; extra elements are ignored if the pattern uses fewer
        // slots.
        String message = MessageFormat.format(Messages.getString("ProjectUIService.InvalidSurveysWarningMessage"), listOfInvalidSurveys.toArray());
        String title = Messages.getString("ProjectUIService.InvalidSurveysWarningTitle");
        showWarningMessage(title, message);
    }

    private void showErrorMessage(String title, String message) {
        ContextAlert alert = AlertUtil.createAlert(AlertType.ERROR, Optional.of(title), message);
        // Alerts go through the parent context rather than being shown directly, so they are tied
        // to that window.
        parent.showAlert(alert);
    }

    private void showWarningMessage(String title, String message) {
        ContextAlert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.of(title), message);
        parent.showAlert(alert);
    }

    /**
     * Start and complete both block until the AWT thread has run them, while the work itself runs
     * on the calling thread. Because completion is in finally, the operation is closed even when
     * the runnable throws.
     */
    private static void runInAtomicOperation(Runnable runnable) {
        SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> AtomicOperation.start());
        try {
            runnable.run();
        } finally {
            SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> AtomicOperation.current().complete());
        }
    }

    /**
     * The cloud project arrives already fetched as a WholeProjectContainer; from there it follows
     * the same deferred, atomic path as the sidekick open.
     */
    public void openCloudProject(Optional<Consumer<Boolean>> onCompleted, WholeProjectContainer project) {
        taskService.executeTask(ProjectOpenTaskKeys.OPEN, () -> {
            projectService.logSelectedToolUsageForPreviousProject();
            AtomicOperation.runWhenCurrentOperationIsDone(() -> runInAtomicOperation(() -> doOpenCloudProject(onCompleted, project)));
        });
    }

    /**
     * Mirrors doOpenSidekickProject; only the ProjectService call differs.
     */
    private void doOpenCloudProject(Optional<Consumer<Boolean>> onComplete, WholeProjectContainer project) {
        try {
            Set<ProjectWarning> warnings = new HashSet<>();
            projectService.openCloudProject(Optional.of(parent), warnings, project);
            for (ProjectWarning warning : warnings) {
                if (warning.getType().equals(ProjectWarningType.HAS_RTLS)) {
                    JavaFXUtil.runLaterInJfxThread(() -> showRtlsDataWarning());
                } else if (warning.getType().equals(ProjectWarningType.INVALID_SURVEYS)) {
                    JavaFXUtil.runLaterInJfxThread(() -> showInvalidSurveysWarning(warning.getParameters()));
                }
            }

            postOpenOperation.run();
            JavaFXUtil.runLaterInJfxThread(() -> onComplete.ifPresent(act -> act.accept(Boolean.TRUE)));

        } catch (UnsupportedProjectFileException ex) {
            LOGGER.error("Project does not look like an ESX file, or version is unsupported", ex);
            JavaFXUtil.runLaterInJfxThread(() -> {
                showUnknownFileFormatError(ex.getReason().getMessageLocalized());
                onComplete.ifPresent(act -> act.accept(Boolean.FALSE));
            });
        } catch (IOException ex) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                showIOExceptionError(ex);
                onComplete.ifPresent(act -> act.accept(Boolean.FALSE));
            });
        } catch (InvalidProjectFormatException ex) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                onComplete.ifPresent(act -> act.accept(Boolean.FALSE));
            });
        } catch (Exception ex) {
            LOGGER.error("Error when opening project", ex);
            JavaFXUtil.runLaterInJfxThread(() -> {
                showUnknownFileFormatError();
                onComplete.ifPresent(act -> act.accept(Boolean.FALSE));
            });
        }
    }

    public TaskService getTaskService() {
        return taskService;
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    /**
     * Must be called before the open-mode prompt is shown for that prompt to receive a cloud
     * action.
     */
    public void setCloudStorageAction(CloudStorageAction cloudStorageAction) {
        this.cloudStorageAction = cloudStorageAction;
    }
}
