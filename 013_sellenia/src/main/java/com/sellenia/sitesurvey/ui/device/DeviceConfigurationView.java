/*
 * Builds and shows the device configuration dialog: a heading above a three-column table whose
 * items are the presenter's sorted device rows. Each column takes a ready-made Node from the row:
 * the name, the status control and the configuration controls. Row selection is switched off, so
 * the table acts as a plain list of controls. Dialog creation is deferred to the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class DeviceConfigurationView {

    private final DeviceConfigurationPresenter presenter;
    private ContextDialog<ContextDialogController> contextDialog;
    private final WindowContext parent;

    /**
     * Preferred size of the dialog content; the table width and column widths are set separately
     * below.
     */
    private final static int CONTENT_WIDTH = 720;
    private final static int CONTENT_HEIGHT = 300;

    private final static int DEVICES_WIDTH = 620;
    private final static double COLUMNS_SMALL_WIDTH = 160.0;
    private final static double COLUMNS_WIDTH = 200.0;
    private final static double COLUMNS_LARGE_WIDTH = 270.0;


    public DeviceConfigurationView( final WindowContext parent, final DeviceConfigurationPresenter presenter ) {
        this.parent = parent;
        this.presenter = presenter;
    }

    public void show() {
        // The dialog is built later on the FX thread, so contextDialog stays null until this
        // runnable has run.
        JavaFXUtil.runLaterInJfxThread( () -> {
            contextDialog = new ContextDialog.ContextDialogBuilder( parent )
                    .setDialogTitle( Messages.getString( "DeviceConfigurationView.DialogTitle" ) )
                    .setCssStyles( this.getClass().getResource( "device-configuration-view.css" ).toExternalForm() )
                    .setContentNode( createDeviceConfigurationListNode() )
                    .setRightButtonText( Messages.getString( "DeviceConfigurationView.Close" ) )
                    .build();
            contextDialog.show();
            if (OS.isMacOS()) {
                // On macOS, refresh the device list once the dialog is shown
                presenter.refreshScannerList();
            }
        } );
    }

    /**
     * Works only after show() has built the dialog; before its runnable runs, contextDialog is
     * still null.
     */
    public void hide() {
        contextDialog.dispose();
    }

    private Node createDeviceConfigurationListNode() {
        BorderPane listRoot = new BorderPane();
        listRoot.setPrefSize( CONTENT_WIDTH, CONTENT_HEIGHT );

        Text connectedDevices = new Text( Messages.getString( "DeviceConfigurationView.ConnectedDevices" ));
        connectedDevices.setFont(ESSFont.REGULAR.getJFXFont( FontWeight.NORMAL, 18 ));
        listRoot.setTop( connectedDevices );

        TableView<AbstractDeviceRow> scannersTable = new TableView<>();
        scannersTable.getStyleClass().add( "scanner-table" );
        scannersTable.setPrefWidth(DEVICES_WIDTH);
        scannersTable.setFocusTraversable(false);
        // Swaps in a selection model that ignores selection, so clicks and arrow keys never
        // highlight a row.
        scannersTable.setSelectionModel( new DisabledSelectionModel<>( scannersTable ) );
        scannersTable.getColumns().clear();
        TableColumn deviceNameColumn = new TableColumn( "Device Info" );
        // PropertyValueFactory looks up deviceNameProperty(), or else getDeviceName(), on
        // AbstractDeviceRow by reflection. Renaming those accessors leaves the column empty.
        deviceNameColumn.setCellValueFactory( new PropertyValueFactory<AbstractDeviceRow,Node>( "deviceName" ) );
        TableColumn deviceStatusColumn = new TableColumn( "Status" );
        deviceStatusColumn.setCellValueFactory( new PropertyValueFactory<AbstractDeviceRow,Node>( "deviceStatus" ) );
        TableColumn deviceButtonsColumn = new TableColumn( "Configuration" );
        // The same lookup by the name "deviceChannels" fills the configuration column.
        deviceButtonsColumn.setCellValueFactory( new PropertyValueFactory<AbstractDeviceRow,Node>( "deviceChannels" ) );

        deviceNameColumn.setPrefWidth(COLUMNS_LARGE_WIDTH);
        deviceStatusColumn.setPrefWidth(COLUMNS_SMALL_WIDTH);
        deviceButtonsColumn.setPrefWidth(COLUMNS_WIDTH);

        scannersTable.getColumns().add( deviceNameColumn );
        scannersTable.getColumns().add( deviceStatusColumn );
        scannersTable.getColumns().add( deviceButtonsColumn );
        scannersTable.setRowFactory( row -> {
            TableRow<AbstractDeviceRow> scannerRow = new TableRow<>();
            scannerRow.getStyleClass().add( "scanner-table-row" );
            return scannerRow;
        } );
        // Bound to the presenter's sorted view, so rows rebuilt in the presenter show up here
        // without further calls.
        scannersTable.setItems( presenter.getScannerRows() );
        scannersTable.getStyleClass().add( "scanner-table" );
        listRoot.setCenter( scannersTable );
        // Clearing first leaves "grid" as the root's only style class for the stylesheet loaded in
        // show().
        listRoot.getStyleClass().clear();
        listRoot.getStyleClass().add("grid");
        return listRoot;
    }
}
