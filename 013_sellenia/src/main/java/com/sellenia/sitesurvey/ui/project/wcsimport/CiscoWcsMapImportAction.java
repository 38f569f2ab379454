/*
 * Starts the Cisco WCS map import from a menu action. The constructor wires one ImportController
 * with login and listing views, a queueing scraper and a background executor, and that same
 * controller is reused for every trigger. Each trigger calls start on the AWT thread.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.MapController;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.project.wcsimport.QueueingAsyncScraper;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class CiscoWcsMapImportAction extends DisableableAction
{
    private final ImportController controller;
    private final WindowContext parent;

    public CiscoWcsMapImportAction(WindowContext parent, MapController mapController,
            FloorManager floorManager, CommandHistory commandHistory, CiscoWcsDataService dataService,
            DisableableActionHelper surveyRecorderStateProvider, AnalyticsHandler analyticsHandler)
    {
        super(Messages.getString("CiscoWcsMapImportAction.MenuItemText"),
                surveyRecorderStateProvider.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.parent = parent;
        // One executor is shared by the scraper and the controller, so both hand their work to the
        // same background executor.
        BackgroundExecutor backgroundExecutor = new BackgroundExecutor();
        controller = new ImportController(new DefaultLoginView(parent), new DefaultListingView(parent), mapController,
                floorManager, new QueueingAsyncScraper(backgroundExecutor), backgroundExecutor, commandHistory,
                dataService, analyticsHandler);
    }

    private void doAction()
    {
        // The handler receives a JavaFX ActionEvent, but start is handed to the AWT thread through
        // runInAwtThread.
        SwingUtilitiesSellenia.runInAwtThread(() -> controller.start());
    }

    @Override
    public Consumer<ActionEvent> eventHandler()
    {
        return event -> doAction();
    }
}
