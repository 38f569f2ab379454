/*
 * Checks that WallService.loadDefaultWallTypes reads wallTypes.xml from the folder named by the
 * CONF_DIR system property. It checks that a repeated load does not duplicate the types, and that
 * the default type is selected. It also checks that a missing or malformed file raises
 * IOException. The property is global, so tearDown clears it after each test.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new project's wall types come from the configuration folder's wallTypes.xml.
 */
public class WallServiceTest {

    /**
     * This is the system property that names the configuration folder. Each test sets it and
     * tearDown clears it.
     */
    private static final String CONF_DIR = "com.sellenia.conf.dir";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty(CONF_DIR);
    }

    /**
     * The service and the segment repository share the same point and type repositories, so the
     * types the service loads are the ones the test inspects.
     */
    private static WallService wallService(WallTypeRepository types) {
        WallPointRepository points = new WallPointRepository();
        return new WallService(points, types, new WallSegmentRepository(points, types), null);
    }

    @Test
    public void shippedDefaultWallTypesAreLoadedAndTheDefaultOneSelected() throws Exception {
        // The property is pointed at the folder that holds the wallTypes.xml test resource.
        System.setProperty(CONF_DIR, new File(getClass().getResource("/conf/wallTypes.xml").toURI()).getParent());
        WallTypeRepository types = new WallTypeRepository();
        WallService service = wallService(types);

        service.loadDefaultWallTypes();
        // The second load must still leave six types, not twelve.
        service.loadDefaultWallTypes();

        assertEquals(6, types.listAll().size());
        WallType selected = service.getWallParametersModel().getSelectedObject();
        assertEquals("Drywall (3dB)", selected.getDisplayName());
        assertEquals(30.0, selected.getAttenuationFactor().todBPerMeter(), 1e-9);
        assertEquals(0.1, selected.getWidth().toMetres(), 1e-9);
    }

    @Test
    public void missingOrBrokenWallTypesFileIsReported() throws Exception {
        System.setProperty(CONF_DIR, folder.getRoot().getPath());
        WallService service = wallService(new WallTypeRepository());
        try {
            service.loadDefaultWallTypes();
            fail("missing file accepted");
        } catch (IOException expected) {
        }
        // The file holds a truncated document that cannot be parsed, so a parse failure must also
        // surface as IOException.
        Files.write(new File(folder.getRoot(), "wallTypes.xml").toPath(), "<wallTypes".getBytes(StandardCharsets.UTF_8));
        try {
            service.loadDefaultWallTypes();
            fail("broken file accepted");
        } catch (IOException expected) {
        }
    }
}
