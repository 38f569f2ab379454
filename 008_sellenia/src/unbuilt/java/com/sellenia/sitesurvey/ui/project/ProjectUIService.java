/*
 * Opens project files for a Swing frame. Each public entry point hands its work to the I/O
 * executor, which may first consult the unsaved-data check or a file chooser. It then registers a
 * progress task whose runnable performs the open, together with the heavy-work executor. The open
 * calls the project service between an atomic-operation start and completion, both posted to the
 * event thread. On success it records the file in the recently-used list and waits on the event
 * thread for the post-open callback; unknown-format and I/O failures become error dialogs there.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.DefaultFileFilter;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectOpenTaskKeys;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.UnknownFileFormatException;
import com.sellenia.survey.application.ui.recentFiles.FileEntry;
import com.sellenia.survey.application.ui.recentFiles.RecentlyUsedElementsList;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.swing.filechooser.JFileChooserFactory;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ProjectUIService {
    private final Frame frame;
    private final ProjectService projectService;
    private final ExecutorService heavyWorkExecutor;
    private final Executor ioOperationExecutor;
    private final Check unsavedDataCheck;
    private final Runnable postOpenOperation;
    private final TaskService taskService;
    /**
     * Created once in the constructor and reused, so its current directory and chosen filter carry
     * over between openSelectedFile calls.
     */
    private final JFileChooser openFileChooser;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedFiles;

    public ProjectUIService(Frame frame, ProjectService projectService,
            ExecutorService heavyWorkExecutor, Executor ioOperationExecutor,
            Check unsavedDataCheck, Runnable postOpenOperation,
            TaskService taskService, RecentlyUsedElementsList<FileEntry> recentlyUsedFiles) {
        this.frame = frame;
        this.projectService = projectService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.ioOperationExecutor = ioOperationExecutor;
        this.unsavedDataCheck = unsavedDataCheck;
        this.postOpenOperation = postOpenOperation;
        this.taskService = taskService;
        this.recentlyUsedFiles = recentlyUsedFiles;
        this.openFileChooser = createOpenSelleniaProjectsFileChooser();
    }

    /**
     * A missing file is ignored without any message, and this path never consults the unsaved-data
     * check, unlike the other two entry points.
     */
    public void openFile(File file) {
        if (!file.exists()) {
            return;
        }
        ioOperationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runOpenFileTask(file);
            }
        });
    }

    /**
     * Does not test whether the file exists; the unsaved-data check runs on the I/O executor
     * thread, and a refusal ends the request.
     */
    public void openFileWithUnsavedDataCheck(File file) {
        ioOperationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!unsavedDataCheck.allowsToProceed()) {
                    return;
                }
                runOpenFileTask(file);
            }
        });
    }

    public void openSelectedFile() {
        ioOperationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!unsavedDataCheck.allowsToProceed()) {
                    return;
                }
                // Points the chooser at the first recent entry whose file still exists, in list
                // order. JFileChooser uses the parent of a non-directory as the current directory.
                // If no entry exists, the chooser keeps its previous directory.
                for(FileEntry each : recentlyUsedFiles.listRecentlyUsedElements())
                {
                    File file = each.getFile();
                    if (file.exists()) {
                        openFileChooser.setCurrentDirectory(file);
                        break;
                    }
                }


                if (openFileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    runOpenFileTask(openFileChooser.getSelectedFile());
                }
            }
        });
    }

    private void runOpenFileTask(File file) {
        // Relative weights of the open task's two sub-steps, sent to the task service under the
        // OPEN key: extraction 0.6 and survey parsing 0.4, summing to 1.0.
        HashMap<Object, Double> subTasks = new HashMap<Object, Double>();
        subTasks.put(ProjectOpenTaskKeys.EXTRACT, 0.6);
        subTasks.put(ProjectOpenTaskKeys.PARSE_SURVEYS, 0.4);

        String message = Messages.getString("ProjectUIService.OpeningProjectText");
        taskService.executeTask(ProjectOpenTaskKeys.OPEN, message, heavyWorkExecutor,
                getRunnableForOpenFile(file), subTasks);
    }

    /**
     * Protected, so a subclass can replace the work done inside the progress task; the default
     * wraps doOpenFile in an atomic operation.
     */
    protected Runnable getRunnableForOpenFile(final File file) {
        return new Runnable() {
            @Override
            public void run() {
                runInAtomicOperation(new Runnable() {
                    @Override
                    public void run() {
                        doOpenFile(file);
                    }
                });
            }
        };
    }

    /**
     * Runs on the calling thread, not the event thread. A failed open leaves the recent list
     * untouched and skips the post-open callback.
     */
    private void doOpenFile(final File file) {
        try {
            projectService.openProject(file);

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    recentlyUsedFiles.add(new FileEntry(file));
                }
            });

            // The recently-used add was queued first, and invokeAndWait queues behind it, so the
            // add is done before the callback starts.
            runPostOpenOperation();
        } catch (UnknownFileFormatException ex) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    showUnknownFileFormatError();
                }
            });

        } catch (IOException ex) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    showIOExceptionError(ex);
                }
            });

        }
    }

    /**
     * Blocks the caller until postOpenOperation finishes on the event thread; an interrupt or an
     * exception from the callback is swallowed, so doOpenFile returns normally.
     */
    private void runPostOpenOperation() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    postOpenOperation.run();
                }
            });
        } catch (InterruptedException ex) {
            // Ignored.
        } catch (InvocationTargetException ex) {
            // Ignored.
        }
    }

    private void showIOExceptionError(IOException ex) {
        String errorMessage = Messages.getString("ProjectUIService.OpeningProjectFailedFormat");
        // The exception message fills argument {0} of the localized pattern; MessageFormat prints
        // a null message as the text null.
        String message = MessageFormat.format(errorMessage, ex.getMessage());
        String dialogTitle = Messages.getString("ProjectUIService.OpeningProjectFailedDialogTitle");
        showErrorMessage(dialogTitle, message);
    }

    private void showUnknownFileFormatError() {
        String message = Messages.getString("ProjectUIService.UnknownFileFormatText"); 
        String dialogTitle = Messages.getString("ProjectUIService.UnknownFileFormatDialogTitle");
        showErrorMessage(dialogTitle, message);
    }

    private void showErrorMessage(String title, String message) {
        JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
    }

    private static JFileChooser createOpenSelleniaProjectsFileChooser() {
        DefaultFileFilter selectedFileFilter = SelleniaFilesUtil.SELLENIA_PROJECTS_FILE_FILTER;
        List<FileFilter> fileFilterOptions = SelleniaFilesUtil.projectFileFilters();
        return JFileChooserFactory.INSTANCE.createFileChooser(selectedFileFilter, fileFilterOptions);
    }

    private static void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Runs r synchronously on the current thread, with start and completion posted to the event
     * thread. Because that queue is first-in first-out, event-thread work that r posts lands
     * between them. The finally block queues completion even when r throws.
     */
    private static void runInAtomicOperation(Runnable r) {
        invokeLater(new Runnable() {
            @Override
            public void run() {
                AtomicOperation.start();
            }
        });

        try {
            r.run();
        } finally {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    AtomicOperation.current().complete();
                }
            });
        }
    }
}
