/*
 * Adds a popup menu entry for each selected reference point handle, labelled with that point's GPS
 * point, which opens a GPS point dialog. When the dialog reports an updated GPS point, a listener
 * builds a new projection. In it the reference point keeps its current map point but takes the new
 * GPS point. The change is then executed and recorded through the command history. Selected
 * handles of other types are skipped, and every entry is placed inside one menu group.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.ProjectionChangeCommand;
import com.sellenia.gps.GpsPoint;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.text.MessageFormat;
import java.util.stream.Stream;
import java.util.Iterator;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ReferencePointPopupMenuContributor
implements HandlePopupMenuContributor {

    final GpsPointDialogFactory dialogFactory;
    final MapRepository mapRepository;
    final SurveyRepository surveyRepository;
    final CommandHistory executor;

    public ReferencePointPopupMenuContributor(
            GpsPointDialogFactory dialogFactory, MapRepository mapRepository,
            SurveyRepository surveyRepository, CommandHistory executor) {

        this.dialogFactory = dialogFactory;
        this.mapRepository = mapRepository;
        this.surveyRepository = surveyRepository;
        this.executor = executor;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder,
            HandleSystem handleSystem) {
        
        Stream<Handle> selectedHandles = handleSystem.selectedHandles();
        Iterator<Handle> iterator = selectedHandles.iterator();
        // An empty selection adds nothing, not even an empty group.
        if (iterator == null || !iterator.hasNext()) {
            return;
        }
        // The group is opened before filtering, so a selection holding no reference point handles
        // still yields an empty group.
        builder.beginGroup();
        while (iterator.hasNext()) {
            Handle handle = iterator.next();
            if (handle instanceof ReferencePointHandle) {
                ReferencePointHandle referencePointHandle =
                        (ReferencePointHandle) handle;
                ReferencePoint referencePoint = referencePointHandle.getReferencePoint();
                // The GPS point is captured when the menu is built; it fills the entry's label and
                // prefills the dialog.
                GpsPoint gpsPoint = referencePoint.getGpsPoint();
                builder.add(createEditGpsPointAction(referencePointHandle, gpsPoint));
            }
        }
        
        builder.endGroup();
        
    }

    private BaseAction createEditGpsPointAction(
            final ReferencePointHandle handle, final GpsPoint gpsPoint) {
        
        // The localized pattern receives the GPS point's toString as its single argument.
        String text = MessageFormat.format(
                Messages.getString("ReferencePointPopupMenuContributor.EditActionName"),
                    gpsPoint.toString());
        return new BaseAction(text) {

            @Override
            public Consumer<ActionEvent> eventHandler() {
                // The action event is a JavaFX event, but the dialog is opened on the AWT thread
                // through runInAwtThread.
                return x -> SwingUtilitiesSellenia.runInAwtThread(
                        () -> dialogFactory.showGpsPointDialog(
                        createGpsPointUpdateListener(handle), gpsPoint));
            }
        };
    }

    GpsPointUpdateListener createGpsPointUpdateListener(
            final ReferencePointHandle handle) {
        return new GpsPointUpdateListener() {
            
            @Override
            public void updated(GpsPoint updatedGpsPoint) {
                // The map point is read again when the update arrives, so a move made while the
                // dialog was open is kept. The replacement is then stored under the handle's
                // identifier by withSet.
                ReferencePoint referencePoint = new ReferencePoint(
                        handle.getReferencePoint().getMapPoint(),
                        updatedGpsPoint);
                Projection projection = handle.getMap().getProjection().withSet(
                        handle.getReferencePointIdentifier(),
                        referencePoint);
                try {
                    executor.executeAndRecord(new ProjectionChangeCommand(
                            handle.getMap(),
                            projection, 
                            mapRepository, surveyRepository));
                } catch (CommandException e) {
                    // The listener method declares no checked exception, so command failures
                    // surface as RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
