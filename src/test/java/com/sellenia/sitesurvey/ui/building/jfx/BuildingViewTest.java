/*
 * Builds a BuildingView on the JavaFX thread, makes a building with no floors active, finds the
 * add-floor button by its localized text and fires it. The insert-floors listener records each
 * index it gets and checks that no map came with it. A CompletableFuture carries the recorded
 * indexes, or any failure, back to the test thread, which waits for it.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.ReportingApplication;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The building view of a building that has no floors yet offers to add floors, from the unassigned maps the user
 * selects or, with no unassigned map, one floor without a map.
 */
public class BuildingViewTest {

    @BeforeClass
    public static void startToolkit() {
        ReportingApplication.startToolkit();
    }

    @Test
    public void withNoUnassignedMapsTheFirstFloorIsAddedWithoutAMap() throws Exception {
        CompletableFuture<List<Integer>> inserted = new CompletableFuture<>();
        // Assertions inside Platform.runLater do not reach JUnit by themselves, so every Throwable
        // is passed into the future for get() to throw again on the test thread.
        Platform.runLater(() -> {
            try {
                BuildingModel model = new BuildingModel();
                BuildingView view = new BuildingView(model, null);
                List<Integer> floors = new ArrayList<>();
                // The listener is added before the building is made active, so no insert request
                // can be missed.
                view.addInsertFloorsActionListener((index, maps) -> {
                    assertFalse(maps.get(0).isPresent());
                    floors.add(index);
                });
                // A new building with no floors and no unassigned maps is the case in which the
                // view offers a single floor with no map.
                model.setActiveBuilding(Optional.of(new BuildingData(new ID(), "Office")));
                Button add = null;
                // The button is matched by its localized label. The loop keeps the last match, and
                // add stays null if none is found.
                for (Node node : view.getRootPane().lookupAll(".button")) {
                    if (node instanceof Button && Messages.getString("BuildingView.AddFloorActionName").equals(((Button) node).getText())) {
                        add = (Button) node;
                    }
                }
                assertFalse(add.isDisabled());
                // The listener is expected to run during fire(), so the list is complete when it
                // is handed to the future.
                add.fire();
                inserted.complete(floors);
            } catch (Throwable e) {
                inserted.completeExceptionally(e);
            }
        });

        // A single insert at index 0 is expected. get() waits up to 30 seconds for the FX thread.
        assertEquals(List.of(0), inserted.get(30, TimeUnit.SECONDS));
    }
}
