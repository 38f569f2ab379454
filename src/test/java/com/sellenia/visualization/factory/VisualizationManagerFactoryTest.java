package com.sellenia.visualization.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.modelservice.util.CoordinateSystemValidator;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import org.junit.Test;

/**
 * The heatmap updater's visualization manager: VisualizationManagerFactory configured from visualization.conf
 * hands out a new "engine" manager per request, and the engine modules the program asks it for.
 */
public class VisualizationManagerFactoryTest {

    @Test
    public void configuredFactoryHandsOutEngineManagers() throws Exception {
        assertEquals("DEFAULT", VisualizationManagerFactory.getActiveSetup());

        VisualizationManager manager = VisualizationManagerFactory.createVisualizationManager("engine");
        assertNotNull(manager);
        assertNotSame(manager, VisualizationManagerFactory.createVisualizationManager("engine"));
        assertEquals(ExtrapolationModeEnumType.HYBRID,
                manager.reset(new EsxModelService(), true).get(RadioTechnology.IEEE802_11));
        assertNotNull(VisualizationManagerFactory.createRadioCoveragePerimeterEstimator());
        // what the floor service asks the same factory for
        assertTrue(VisualizationManagerFactory.getObjectFactoryService().createObject("CoordinateSystemValidator")
                instanceof CoordinateSystemValidator);
    }
}
