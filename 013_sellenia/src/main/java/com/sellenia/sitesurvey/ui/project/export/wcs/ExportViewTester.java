/*
 * A standalone JavaFX application that shows ExportView inside a ContextDialog with fixed sample
 * data, so the tree and the warnings can be checked by hand. start creates a window with a no-op
 * session monitor, fills the view through setFloors, and shows the dialog with only the view as
 * its content.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.accesspoint.NoOpUserSessionMonitor;
import com.sellenia.sitesurvey.model.map.EmptyImageResource;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsBuilding;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsSite;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.wifi.physics.Length;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Application;
import javafx.stage.Stage;

import javax.swing.UnsupportedLookAndFeelException;

public class ExportViewTester extends Application {
    
    @Override
    public void start(Stage primaryStage) throws Exception {
        primaryStage.setTitle("ExportViewTester");
        DefaultWindow parent = new DefaultWindow(Optional.empty(), primaryStage, new NoOpUserSessionMonitor());
        ExportView exportView = new ExportView();
        Map<WcsFloor, FloorStatus> floors = createData();
        exportView.setFloors(floors);
        new ContextDialogBuilder(parent)
                .setContentNode(exportView.getComponent())
                .build()
                .show();
    }

    /**
     * Covers two sites, a site with two buildings, a building with two floors, and three statuses.
     * The expected tree is Salmisaari with Technopolis (NO_SURVEYS, NOT_ENOUGH_COVERAGE) and Varma
     * (OK), then jatkansaari with verkkokauppa (OK). Because some statuses are not OK, the icon
     * legend appears. In a HashMap, createTree does not see the entries in insertion order.
     */
    private static Map<WcsFloor, FloorStatus> createData() {
        Map<WcsFloor, FloorStatus> floors = new HashMap<>();
        WcsSite site = new WcsSite(0, "Salmisaari");
        WcsBuilding wcsBuildingShort = new WcsBuilding(0, "Technopolis", site);
        WcsBuilding wcsBuildingLong = new WcsBuilding(1, "Varma", site);
        
        WcsFloor f1 = createFloor("1", 2, wcsBuildingShort);
        floors.put(f1, FloorStatus.NO_SURVEYS);
        
        WcsFloor f2 = createFloor("0", 1, wcsBuildingShort);
        floors.put(f2, FloorStatus.NOT_ENOUGH_COVERAGE);
        
        WcsFloor f3 = createFloor("0", 1, wcsBuildingLong);
        floors.put(f3, FloorStatus.OK);
    
        WcsSite site2 = new WcsSite(1, "jatkansaari");
        WcsBuilding wcsBuildingDifferentSite = new WcsBuilding(0, "verkkokauppa", site2);
        WcsFloor f4 = createFloor("0", 1, wcsBuildingDifferentSite);
        floors.put(f4, FloorStatus.OK);
        return floors;
    }

    /**
     * Only the id, the name "Floor n", the building and the floor number vary. All other
     * constructor arguments are fixed.
     */
    private static WcsFloor createFloor(String id, int floor, WcsBuilding building) {
        return new WcsFloor(id,
                            "Floor " + floor,
                            Length.metres(10),
                            Length.metres(10),
                            Length.metres(2),
                            "foo",
                            new EmptyImageResource(10, 10),
                            building,
                            floor);
    }
    
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
        // Starts the JavaFX runtime, which calls start on the application thread.
        launch(args);
    }
}
