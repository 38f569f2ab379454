/*
 * Opens a GPS point editor dialog on the JavaFX thread. The OK button and Enter pass the edited
 * point to the caller's listener, while Cancel and the close action only close the dialog. Every
 * close path fires closeEvent first and then disposes the dialog. The dialog is kept in a single
 * field, so the dispose calls act on the dialog built most recently.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.map.gps.GpsPointEditorView;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

public class DefaultGpsPointDialogFactory implements GpsPointDialogFactory {

    private final WindowContext parent;
    private final UpdateSupport closeEvent = new UpdateSupport();
    private ContextDialog<ContextDialogController> contextDialog;

    public DefaultGpsPointDialogFactory( WindowContext parent ) {
        this.parent = parent;
    }

    /**
     * Fires the close event, passes the point currently in the editor to the listener, and then
     * disposes the dialog, in that order.
     */
    private void okPressed( GpsPointUpdateListener gpsPointUpdateListener, GpsPointEditorView content ) {
        closeEvent.stateUpdated();
        gpsPointUpdateListener.updated( content.getGpsPoint() );
        contextDialog.dispose();
    }

    private void dialogClosed() {
        closeEvent.stateUpdated();
        contextDialog.dispose();
    }

    @Override
    public void showGpsPointDialog( GpsPointUpdateListener gpsPointUpdateListener, GpsPoint initialValue ) {

        // The editor is created on the calling thread before the dialog exists, and the button
        // actions below use this same instance.
        GpsPointEditorView content = new GpsPointEditorView( initialValue );

        JavaFXUtil.runLaterInJfxThread( () -> {

            // Cancel and the window close action share dialogClosed. OK and Enter share okPressed,
            // so both confirm in the same way.
            contextDialog = new ContextDialogBuilder( parent ).setDialogTitle(
                    Messages.getString( "DefaultGpsPointDialogFactory.DialogTitle" ) ).setCloseDialogAction( () -> {
                        dialogClosed();
                    } ).setLeftButtonAction( () -> {
                        dialogClosed();
                    } ).setLeftButtonText( Messages.getString( "CancelAction.Name" ) ).setEnterPressAction( () -> {
                        okPressed( gpsPointUpdateListener, content );
                    } ).setRightButtonAction( () -> {
                        okPressed( gpsPointUpdateListener, content );
                    } ).setRightButtonText( Messages.getString( "OkAction.Name" ) ).build();

            contextDialog.getParentController().setContent( content.getNode() );
            contextDialog.show();
        } );

    }

    @Override
    public void showGpsPointDialog( GpsPointUpdateListener gpsPointUpdateListener ) {
        // Without an initial value, the editor starts from a fixed default coordinate.
        GpsPoint gpsPoint = createGpsPoint();
        showGpsPointDialog( gpsPointUpdateListener, gpsPoint );

    }

    private GpsPoint createGpsPoint() {

        // Builds the default point from degrees, minutes and seconds, with the latitude in the
        // north quadrant and the longitude in the east quadrant.
        Latitude latitude = new Latitude( new SexagesimalAngle( 60, 9, 44.0 ), Quadrant.NORTH );
        Longitude longitude = new Longitude( new SexagesimalAngle( 24, 54, 15.0 ), Quadrant.EAST );

        return new GpsPoint( latitude, longitude );
    }
}
