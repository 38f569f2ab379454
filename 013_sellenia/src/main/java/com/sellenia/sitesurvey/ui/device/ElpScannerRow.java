/*
 * Device-table row for one ELP device: a name label with tooltips and a status combo box offering
 * DISABLED and PASSIVE. The combo starts at the ELP scanner's current allowed state. A user change
 * is passed to the Swing event thread as allow or decline. updated() and removed() do nothing, so
 * presenter refreshes and rebuilds leave this row's state alone.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.scanner.ElpDevice;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

public class ElpScannerRow extends AbstractDeviceRow {

    private final ComboBox<ScannerStatus> stateBox;
    /**
     * The selection listener passes changes on only while this counter is zero.
     */
    final AtomicInteger programmaticChangeCtr = new AtomicInteger(0);

    public ElpScannerRow( ElpDevice elpDevice, DeviceConfigurationPresenter presenter ) {
        this.presenter = presenter;
        Label label = new Label( elpDevice.getFormattedName() );
        label.setTextFill( Color.BLACK );
        deviceNameNode = new SimpleObjectProperty<Label>( label );

        setToolTooltip( elpDevice );
        // When built on the FX thread, this replaces the MAC tooltip just set with one showing the
        // device name. Off that thread, the MAC tooltip is applied later and is the one that
        // remains.
        getDeviceName().setTooltip( new Tooltip( elpDevice.getName() ) );

        stateBox = new ComboBox<>( FXCollections.observableArrayList( ScannerStatus.DISABLED, ScannerStatus.PASSIVE ) );
        stateBox.setPrefWidth( 140 );
        // Selected before the listener is attached, so the initial value does not call allow or
        // decline.
        stateBox.getSelectionModel().select( presenter.getScannerService().getActiveScanners().getElpScanner().isAllowed( elpDevice ) ? ScannerStatus.PASSIVE : ScannerStatus.DISABLED );
        stateBox.getSelectionModel().selectedItemProperty().addListener( new ChangeListener<ScannerStatus>() {

            @Override
            public void changed( ObservableValue<? extends ScannerStatus> observableValue, ScannerStatus oldValue, ScannerStatus newValue ) {
                if (programmaticChangeCtr.get() == 0) {
                    // The handler moves to the Swing event thread and queues a second event there.
                    // PASSIVE allows the device, and the other choice, DISABLED, declines it.
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            if (newValue == ScannerStatus.PASSIVE) {
                                SwingUtilities.invokeLater( new Runnable() {
                                    @Override
                                    public void run() {
                                        presenter.getScannerService().getActiveScanners().getElpScanner().allow(elpDevice);
                                    }
                                } );
                            } else {
                                SwingUtilities.invokeLater( new Runnable() {
                                    @Override
                                    public void run() {
                                        presenter.getScannerService().getActiveScanners().getElpScanner().decline(elpDevice);
                                    }
                                } );
                            }
                        }
                    } );
                }
            }
        } );
        stateBox.setCellFactory( new Callback<ListView<ScannerStatus>, ListCell<ScannerStatus>>() {

            @Override
            public ListCell<ScannerStatus> call( ListView<ScannerStatus> param ) {
                ListCell<ScannerStatus> cell = new ListCell<ScannerStatus>() {

                    @Override
                    public void updateItem( ScannerStatus item, boolean empty ) {
                        super.updateItem( item, empty );
                        // Fixed height for the drop-down entries.
                        setPrefHeight( 20.0d );

                        // Empty or reused cells get a null item, so the text is cleared rather
                        // than left over from a previous item.
                        if (item != null) {
                            setText( item.toString() );
                        } else {
                            setText( null );
                        }

                    }
                };
                cell.getStyleClass().add( "switch-button" );
                return cell;
            }
        } );
        deviceStatusNode = new SimpleObjectProperty<Node>( stateBox );
    }

    @Override
    public void updated() {
        // No op
    }

    @Override
    public void removed() {
        // No op
    }

    @Override
    public Node getDeviceStatus() {
        return deviceStatusNode.getValue();
    }

    @Override
    public Property<Node> deviceStatusProperty() {
        return deviceStatusNode;
    }

    /**
     * Tooltip text is the localized MAC label followed by the device's MAC address. It is set
     * directly on the FX thread and otherwise queued there.
     */
    protected void setToolTooltip( ElpDevice elpDevice ) {
        StringBuilder tooltip = new StringBuilder();
        tooltip.append( Messages.getString( "AbstractScannerRow.MacAddress" ) ).append( " " ).append( elpDevice.getMacAddress() );
        if (Platform.isFxApplicationThread()) {
            getDeviceName().setTooltip( new Tooltip( tooltip.toString() ) );
        } else {
            Platform.runLater( new Runnable() {
                @Override
                public void run() {
                    getDeviceName().setTooltip( new Tooltip( tooltip.toString() ) );
                }
            } );
        }
    }
}
