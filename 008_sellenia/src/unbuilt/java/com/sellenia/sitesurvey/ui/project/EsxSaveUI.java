/*
 * Runs the save and save-as flows for project files with the esx extension. The constructor builds
 * a file write controller tied to the project service and the recent-files list, hands it to a
 * FileSaveUI together with the executor and task service, and makes the esx filter the default.
 * Both save paths first ask the sanity check and do nothing when it refuses. wasSaved reports the
 * FileSaveUI outcome after a flow.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.survey.application.ui.recentFiles.FileEntry;
import com.sellenia.survey.application.ui.recentFiles.RecentlyUsedElementsList;
import com.sellenia.ui.file.FileSaveUI;
import com.sellenia.ui.file.FileWriteController;

import java.awt.Frame;
import java.util.concurrent.ExecutorService;

public class EsxSaveUI {

    private static final String EXTENSION = "esx";
    private final FileSaveUI fileSaveUI;
    private final FileWriteController controller;
    private Check sanityCheck;

    public EsxSaveUI(Frame frame, ProjectService projectService, ExecutorService heavyWorkExecutor,
            Check sanityCheck, TaskService taskService,
            RecentlyUsedElementsList<FileEntry> recentlyUsedFiles) {
        this.controller = createProjectFileSaveController(projectService, recentlyUsedFiles);
        this.fileSaveUI = new FileSaveUI(frame, controller, heavyWorkExecutor, taskService);
        fileSaveUI.setDefaultFilter(SelleniaFilesUtil.ESX_FILE_FILTER);
        this.sanityCheck = sanityCheck;
    }

    public void save(ProjectService projectService) {
        if (sanityCheck.allowsToProceed()) {
            fileSaveUI.showSaveUI(projectService.getCurrentFile());
        }
    }

    public void saveAs(ProjectService projectService) {
        if (sanityCheck.allowsToProceed()) {
            fileSaveUI.setSelectedFile(projectService.getCurrentFile());
            fileSaveUI.showSaveAsUI();
        }
    }

    /**
     * Static, so the esx controller can be built without creating a dialog; the extension is set
     * before the controller is returned.
     */
    public static FileWriteController createProjectFileSaveController(ProjectService projectService,
            RecentlyUsedElementsList<FileEntry> recentlyUsedFiles) {
        FileWriteController controller = new ProjectServiceFileSaveController(projectService, recentlyUsedFiles);
        controller.setExtension(EXTENSION);
        return controller;
    }

    /**
     * Joins the localized default name, a dot and the extension, so a default name of Untitled
     * gives Untitled.esx.
     */
    public void setDefaultSelectedFilename() {
        fileSaveUI.setSelectedFilename(Messages.getString("EsxSaveUI.DefaultFileName") + "." + EXTENSION);
    }

    public boolean wasSaved() {
        return fileSaveUI.wasSaved();
    }
}
