/*
 * Points the configuration folder at the test resources' conf directory, has
 * AttenuationAreaManager load its default types from there, and checks the number of types and the
 * values of the selected one.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertEquals;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * A new project's attenuation area types come from the configuration folder.
 */
public class AttenuationAreaManagerTest {

    @After
    public void tearDown() {
        // The property is cleared after each test so the resource folder does not leak into other
        // tests in the same JVM.
        System.clearProperty("com.sellenia.conf.dir");
    }

    @Test
    public void shippedDefaultTypesAreLoadedAndTheDefaultOneSelected() throws Exception {
        // The folder is the parent of the resource file. new File(URI) accepts only file URIs, so
        // the resources must lie on disk and not inside a jar.
        System.setProperty("com.sellenia.conf.dir",
                new File(getClass().getResource("/conf/attenuationAreaTypes.xml").toURI()).getParent());
        AttenuationAreaTypeRepository types = new AttenuationAreaTypeRepository();
        AttenuationAreaManager manager = new AttenuationAreaManager(new AttenuationAreaRepository(types), types, null);

        manager.loadDefaultTypes();

        assertEquals(3, types.listAll().size());
        AttenuationAreaType selected = manager.getTypeSelection().getSelectedObject();
        assertEquals("Office furniture", selected.getName().getDisplayName());
        assertEquals(1.0, selected.getAttenuationFactor().todBPerMeter(), 1e-9);
        assertEquals(1.5, selected.getUpperEdgeHeightFromFloor().toMetres(), 1e-9);
    }
}
