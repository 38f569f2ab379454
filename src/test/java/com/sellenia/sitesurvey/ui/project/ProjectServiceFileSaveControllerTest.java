/*
 * Checks that saving through ProjectServiceFileSaveController records the file in the recently
 * used projects, read back by a second RecentlyUsedProjectsManager over the same Preferences node.
 * Each test gets its own data folder, a conf folder found from a test resource, a Preferences node
 * under a unique name, and a new project. tearDown closes the service, removes the node and clears
 * both properties. The save helper waits on the Swing event queue after writing, so work the
 * controller queued there is done before the list is read.
 */
package com.sellenia.sitesurvey.ui.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.recent.LocalProjectEntry;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.commons.recent.RecentlyUsedProjectsManager;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.project.DefaultProjectServiceHelper;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving through the save controller of the save and save-as menu actions (as EsxSaveUI makes
 * it) puts the file at the top of the recently used projects, which the next start lists again.
 */
public class ProjectServiceFileSaveControllerTest {

    private static final String CONF_DIR = "com.sellenia.conf.dir";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Preferences recentFiles;
    private DefaultProjectService service;

    @BeforeClass
    public static void startToolkit() {
        // the controller answers on the JavaFX thread; CI runs the tests under Xvfb
        assumeTrue(System.getenv("DISPLAY") != null);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            assumeNoException(noDisplay);
        }
        // closing the last window must not end JavaFX for the tests that follow
        Platform.setImplicitExit(false);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, temp.newFolder("data").getPath());
        // the program is started with -Dcom.sellenia.conf.dir=<the shipped conf folder>
        System.setProperty(CONF_DIR, new File(getClass().getResource("/conf/wallTypes.xml").toURI()).getParent());
        // Naming the node after the current nanoTime keeps each run apart from earlier runs and
        // from other nodes under the user root; tearDown removes it.
        recentFiles = Preferences.userRoot().node("sitesurvey-test-" + System.nanoTime());
        service = DefaultProjectServiceHelper.createIndependent(new DefaultSiteSurveyDomain());
        service.newProject(Optional.empty());
    }

    @After
    public void tearDown() throws Exception {
        service.close();
        recentFiles.removeNode();
        System.clearProperty(CONF_DIR);
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    private RecentlyUsedProjectsManager startRecentProjects() {
        return new RecentlyUsedProjectsManager(new RecentlyUsedFilesManager(recentFiles));
    }

    private boolean save(RecentlyUsedProjectsManager recentProjects, File file) throws Exception {
        // A new controller for each save, all writing to the one recent list passed in.
        ProjectServiceFileSaveController controller = new ProjectServiceFileSaveController(service, recentProjects.getList());
        // With the extension set, a file chosen without it is saved with it, so the file Office is
        // written as Office.esx.
        controller.setExtension("esx");
        controller.setSelectedFile(file);
        boolean saved = controller.write(Optional.empty(), Optional.empty());
        // An empty task run with invokeAndWait returns only after everything queued on the Swing
        // event thread before it, including any list update the controller posted there.
        SwingUtilities.invokeAndWait(() -> { });
        return saved;
    }

    @Test
    public void savedProjectIsListedFirstAmongTheRecentProjectsAtTheNextStart() throws Exception {
        RecentlyUsedProjectsManager recentProjects = startRecentProjects();
        File office = new File(temp.getRoot(), "Office.esx");

        assertTrue(save(recentProjects, new File(temp.getRoot(), "Office")));
        assertTrue(save(recentProjects, new File(temp.getRoot(), "Office copy.esx")));
        assertTrue(save(recentProjects, office));
        // a save that fails is not listed
        assertFalse(save(recentProjects, new File(temp.newFile("not a folder"), "Lost.esx")));

        // A fresh manager over the same node acts as the next start, so the list comes from what
        // was stored.
        List<ProjectEntry> listed = startRecentProjects().getList().listRecentlyUsedElements();
        // Two entries from four saves: Office and Office.esx are one file, and the failed save
        // adds nothing. The last successful save, Office.esx, moved back to the top rather than
        // being listed twice.
        assertEquals(2, listed.size());
        assertEquals(new LocalProjectEntry(office), listed.get(0));
        assertEquals(new LocalProjectEntry(new File(temp.getRoot(), "Office copy.esx")), listed.get(1));
    }
}
