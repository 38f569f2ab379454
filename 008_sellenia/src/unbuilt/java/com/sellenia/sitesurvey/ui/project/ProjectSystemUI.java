/*
 * Builds and wires together the project file actions (new, open, recently used files, save,
 * save-as, merge, open from and save to the engine, report, WCS XML export) for one frame.
 * Everything is created in the constructor in a fixed order, because later objects take earlier
 * ones as arguments. The order is save UI, save action, unsaved-data check, open service, then the
 * actions that need them. Two problem-check dialogs are kept: one guards save and save-to-engine,
 * the other guards WCS export. Its own WCS detector reads the domain's repositories each time it
 * runs. Callers get the actions through getters and can open a file or start a new project
 * directly.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.engine.DefaultEngineProjectVersionCommand;
import com.sellenia.sitesurvey.engine.HttpOpenFromEngineCommand;
import com.sellenia.sitesurvey.engine.HttpSaveToEngineCommand;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.problems.MapProblemDetector;
import com.sellenia.sitesurvey.model.map.problems.MapRelatedWarning;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.problems.CompositeProblemDetector;
import com.sellenia.sitesurvey.problems.Problem;
import com.sellenia.sitesurvey.problems.ProblemDetector;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.ReportService;
import com.sellenia.sitesurvey.ui.engine.DefaultOpenFromEngineControllerFactory;
import com.sellenia.sitesurvey.ui.engine.OpenFromEngineController;
import com.sellenia.survey.application.ui.recentFiles.FileEntry;
import com.sellenia.survey.application.ui.recentFiles.RecentlyUsedElementsList;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.transform.ZoomController;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Action;

public class ProjectSystemUI {
    
    private final ProjectService projectService;
    private final Frame frame;
    /**
     * Built from the save action, so a user asked about unsaved changes can save first; the
     * new-file, open service and open-from-engine paths all share this one check.
     */
    private final Check unsavedDataCheck;
    private final ExecutorService heavyWorkExecutor;
    private final ProblemDetectorUI problemDetectorUI;

    private final EsxSaveUI saveUI;
    private final Executor ioOperationExecutor;
    private final FileSaveAction saveAction;
    private final FileSaveAsAction saveAsAction;
    private final FileMergeAction mergeAction;
    private final FileOpenFromEngineAction openFromEngineAction;
    private final FileSaveToEngineAction saveToEngineAction;
    private final FileNewAction fileNewAction;
    private final ZoomController zoomController;
    private final FileOpenAction fileOpenAction;
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;
    private final Action reportAction;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedFiles;
    /**
     * Runs after a project is opened: it turns zoom-to-fit on and selects the first map, if there
     * is one.
     */
    private final Runnable postOpenOperation;
    private final ProjectUIService service;
    private final ProblemDetectorUI wcsExportProblemDetectorUI;
    /**
     * Built last in the constructor, from the WCS problem dialog and its own recently-used export
     * list.
     */
    private final FileExportWcsXmlAction eportWcsXmlAction;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles;

    public ProjectSystemUI(Frame frame, ProjectService projectService, 
            SiteSurveyDomain domain,
            ExecutorService heavyWorkExecutor,
            ProblemDetector problemDetector,
            Executor ioOperationExecutor,
            ZoomController zoomController,
            ActiveMapSelection activeMapSelection,
            ReportService reportService,
            TaskService taskService, 
            RecentlyUsedElementsList<FileEntry> recentlyUsedFiles, 
            RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles) {
        this.frame = frame;
        this.projectService = projectService;
        this.domain = domain;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.ioOperationExecutor = ioOperationExecutor;
        this.zoomController = zoomController;
        this.activeMapSelection = activeMapSelection;
        this.recentlyUsedFiles = recentlyUsedFiles;
        this.recentlyUsedWcsExportFiles = recentlyUsedWcsExportFiles;
        // Built before the service that receives it; the runnable reads the zoom controller,
        // domain and active-map fields only when it runs, and all three are already assigned
        // above.
        this.postOpenOperation = createPostOpenOperation();
        // The save check and the WCS export check share the frame and the map selection, but each
        // has its own detector and wording.
        this.problemDetectorUI = new ProblemDetectorUI(frame, 
                problemDetector, 
                activeMapSelection,
                "Save",
                "There are problems in the project that may result in inaccurate positioning.");

        wcsExportProblemDetectorUI = new ProblemDetectorUI(frame, 
                createWcsProblemDetector(),
                activeMapSelection,
                "WCS Export",
                "There are problems in the project that may result in less optimal WCS export.");

        // One save UI instance is shared by the save and save-as actions, and it carries the save
        // problem check and the recent-files list.
        saveUI = new EsxSaveUI(frame, projectService, heavyWorkExecutor, problemDetectorUI, taskService, recentlyUsedFiles);
        this.saveAction = new FileSaveAction(projectService, saveUI, this.ioOperationExecutor);
        // Needs the save action, so the save action must already exist at this point.
        this.unsavedDataCheck = new UnsavedDataCheck(frame, projectService, domain, saveAction);
        this.fileNewAction = new FileNewAction(projectService, unsavedDataCheck);
        // Needs the unsaved-data check and the post-open runnable, so both are created above.
        this.service = new ProjectUIService(frame, projectService, heavyWorkExecutor, ioOperationExecutor, unsavedDataCheck, postOpenOperation, taskService, recentlyUsedFiles);
        // createFileOpenAction reads the service field, so it has to come after the service is
        // assigned, or the action would get null.
        fileOpenAction = createFileOpenAction();
        this.saveAsAction = new FileSaveAsAction(projectService, saveUI, ioOperationExecutor);
        this.mergeAction = createFileMergeAction(frame, projectService);
        // Reads the unsaved-data check field, which must already be set.
        this.openFromEngineAction = createOpenFromEngineAction();
        this.saveToEngineAction = createSaveToEngineAction();
        this.reportAction = createReportAction(reportService);
        // Reads wcsExportProblemDetectorUI and recentlyUsedWcsExportFiles, both assigned earlier
        // in this constructor.
        this.eportWcsXmlAction = createEportWcsXmlAction();
    }

    /**
     * Combines two detectors into one composite: one for maps and buildings, one for undefined map
     * scales. Both read the domain repositories each time problems are listed, not when the
     * detector is built.
     */
    private ProblemDetector createWcsProblemDetector() {
        List<ProblemDetector> detectors = new ArrayList<ProblemDetector>();
        
        detectors.add(new ProblemDetector() {
            @Override
            public List<Problem> listProblems() {
                List<Problem> problems = new ArrayList<Problem>();
                List<Map> maps = domain.getMapRepository().listAll();
                // An empty project still goes on to the building query, with an empty list, so at
                // most this one warning comes out of the empty case.
                if (maps.isEmpty()) {
                    problems.add(new Problem("No maps in the project. Nothing will be exported.") {
                    });
                }
                Collection<Map> mapsWithoutBuilding = domain
                        .getBuildingRepository()
                        .mapsNotInAnyBuilding(maps);
                // One warning per map outside every building, tied to its map; a map named "Floor
                // 1" gives "Buildingless map 'Floor 1' will be added to a generated Building
                // (Untitled Building)".
                for (Map map : mapsWithoutBuilding) {
                    problems.add(new MapRelatedWarning("Buildingless map '"
                            + map.getName() + "' will be added to a generated Building ("
                            + "Untitled Building" + ")", map));
                }
                return problems;
            }
        });
        
        detectors.add(new ProblemDetector() {
            @Override
            public List<Problem> listProblems() {
                List<Problem> result = new ArrayList<Problem>();
                // Scale warnings are added into the same result list that is returned.
                MapProblemDetector.addWarningsAboutUndefinedMapScale(result, 
                        Elements.of(domain.getMapRepository().findAll()));
                return result;
            }
        });
        
        return new CompositeProblemDetector(detectors);
    }
    
    private Action createReportAction(ReportService reportService) {
        return new ReportAction(frame, reportService, projectService);
    }

    private FileOpenAction createFileOpenAction() {
        return new FileOpenAction(service);
    }

    private FileMergeAction createFileMergeAction(Frame frame, ProjectService projectService) {
        return new FileMergeAction(frame, projectService, ioOperationExecutor, heavyWorkExecutor);
    }

    private FileOpenFromEngineAction createOpenFromEngineAction() {
        DefaultOpenFromEngineControllerFactory factory = new DefaultOpenFromEngineControllerFactory();
        OpenFromEngineController openFromEngineController = new OpenFromEngineController(new HttpOpenFromEngineCommand(projectService), frame, factory);
        return new FileOpenFromEngineAction(openFromEngineController, ioOperationExecutor, unsavedDataCheck);
    }

    private FileSaveToEngineAction createSaveToEngineAction() {
        // Each call builds its own single-thread executor for the presenter, plus an executor that
        // hands work back to the Swing event thread.
        SaveToEnginePresenter presenter = new SaveToEnginePresenter(
                new HttpSaveToEngineCommand(projectService), 
                new DefaultEngineProjectVersionCommand(), 
                new DefaultSaveToEngineView(frame), Executors.newSingleThreadExecutor(),
                new SwingInvokeLaterExecutor());
        // Saving to the engine is guarded by the same problem dialog as a plain save.
        return new FileSaveToEngineAction(presenter, ioOperationExecutor, problemDetectorUI);
    }
    
    private FileExportWcsXmlAction createEportWcsXmlAction() {
        return new FileExportWcsXmlAction(frame, projectService, wcsExportProblemDetectorUI, recentlyUsedWcsExportFiles);
    }
    
    public Check getUnsavedDataCheck() {
        return unsavedDataCheck;
    }

    public Action getSaveAction() {
        return saveAction;
    }

    public Action getSaveAsAction() {
        return saveAsAction;
    }

    public Action getMergeAction() {
        return mergeAction;
    }

    public Action getOpenFromEngineAction() {
        return openFromEngineAction;
    }

    public Action getSaveToEngineAction() {
        return saveToEngineAction;
    }

    public Action getFileNewAction() {
        return fileNewAction;
    }

    public Action getOpenAction() {
        return fileOpenAction;
    }
    
    /**
     * Builds new actions on every call from the list's current contents, numbered from 1 in list
     * order; three entries give indices 1, 2 and 3. All of them open through the shared service.
     */
    public List<Action> createOpenRecentlyUsedEsxActions() {
        List<Action> results = new ArrayList<Action>();
        int index = 1;
        for (FileEntry each : this.recentlyUsedFiles.listRecentlyUsedElements()) {
            results.add(new SpecifiedFileOpenAction(each.getFile(), index, service));
            index++;
        }
        return results;
    }

    /**
     * Maps are reached through the repository's iterator, so which map counts as first follows its
     * iteration order; an empty project leaves the selection unchanged.
     */
    private Runnable createPostOpenOperation() {
        return new Runnable() {
            @Override
            public void run() {
                zoomController.setZoomToFitActive(true);
                Iterator<Map> mapIterator = domain.getMapRepository().findAll();
                if (mapIterator.hasNext()) {
                    activeMapSelection.select(mapIterator.next());
                }
            }
        };
    }

    public Action getReportAction() {
        return reportAction;
    }

    public Action getWcsExportAction() {
        return eportWcsXmlAction;
    }

    /**
     * The name is wrapped in a File and opened through the same service used by the open actions.
     */
    public void openFile(String filename) {
        this.service.openFile(new File(filename));
    }

    public void createNewProject() {
        // Fires the new-file action with a null event, so it takes the same path as choosing the
        // action from the menu.
        this.fileNewAction.actionPerformed(null);
    }

    /**
     * Listeners hear about changes to the recent-files list, for example to rebuild menu entries
     * from createOpenRecentlyUsedEsxActions.
     */
    public void addRecentlyUsedEsxFilesListener(UpdateListener updateListener) {
        this.recentlyUsedFiles.addUpdateListener(updateListener);
    }

}
