/*
 * Drives the device configuration dialog. It lists every scanner from the ScannerService as a
 * DeviceRow with a derived status, reacts to view events (selection, activate, channel
 * configuration, T201 and T301 setup, close) and refreshes the rows when the service reports
 * changes. The view listeners are created once in the constructor and kept in fields. start
 * connects them, fills the table and shows the view; the close listener hides the view and
 * disconnects them again. deviceRows is shared state that maps table indexes to scanners and is
 * rebuilt on each refresh.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.CardScannerCollector;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.sitesurvey.ui.channel.ChannelConfigurationPresenter;
import com.sellenia.sitesurvey.ui.tag.T201ConfigurationController;
import com.sellenia.sitesurvey.ui.tag.T301ConfigurationView;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfigurationPresenter {
    private final DeviceConfigurationView view;
    private final ChannelConfigurationPresenter channelConfigurationPresenter;
    private final T201ConfigurationController t201ConfigurationController;
    private final T301ConfigurationView t301ConfigurationView;
    private final ScannerService scannerService;
    /**
     * This is null until start runs. Every row index from the view is resolved through this list,
     * so it is rebuilt whenever the view's rows are replaced.
     */
    private List<DeviceRow> deviceRows;

    private UpdateListener viewClosingListener;
    private UpdateListener tableSelectionListener;
    private UpdateListener channelConfigurationListener;
    private UpdateListener activateListener;
    private UpdateListener serialPortConfigureListener;
    private UpdateListener t301ConfigurationListener;

    public DeviceConfigurationPresenter(DeviceConfigurationView view, ChannelConfigurationPresenter channelConfigurationPresenter, T201ConfigurationController t201ConfigurationController, T301ConfigurationView t301ConfigurationView, ScannerService scannerService) {
        this.view = view;
        this.channelConfigurationPresenter = channelConfigurationPresenter;
        this.t201ConfigurationController = t201ConfigurationController;
        this.t301ConfigurationView = t301ConfigurationView;
        this.scannerService = scannerService;
        createListeners();
        // Unlike the view listeners, this one stays registered with the service for the
        // presenter's whole life, which is why it checks visibility itself.
        scannerService.addUpdateListener(createRowsUpdateListener());
    }

    private UpdateListener createRowsUpdateListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                // Service updates that arrive while the dialog is hidden are ignored. start
                // rebuilds the rows from scratch when the dialog is next shown.
                if (!view.isVisible()) {
                    return;
                }
                updateDeviceRows();
            }
        };
    }

    private boolean isT301(ScanningInterface iface) {
        return iface.hasChipSet(ChipSet.T301);
    }

    public void start() {
        List<Scanner> scanners = scannerService.listScanners();
        // The rows are given to the view before the listeners are connected, so deviceRows is set
        // before any listener can read it.
        deviceRows = prepareDeviceRows(scanners);
        view.setDeviceRows(deviceRows);
        connectListeners();
        // This is -1 when no listed scanner equals the active one. In that case nothing is
        // preselected and the activate button keeps its current state.
        int selectionIndex = indexOfActiveDevice(scanners);
        if (selectionIndex != -1) {
            view.select(selectionIndex);
            view.showDevice(selectionIndex);
            // The activate button is disabled when the preselected device is already the active
            // scanner.
            view.setActivateButtonEnabled(!isSelectedForScanning(scanners.get(selectionIndex)));
        }
        // T301 calibration is enabled only when collecting ChipSet.ATHEROS from the listed
        // scanners yields at least one entry.
        if (CardScannerCollector.collectFrom(scannerService.listScanners(), ChipSet.ATHEROS).isEmpty()) {
            view.setT301CalibrationEnabled(false);
        } else {
            view.setT301CalibrationEnabled(true);
        }
        view.show();
    }

    private boolean isSelectedForScanning(Scanner scanner) {
        return scannerService.getActiveScanner().equals(scanner);
    }

    private List<DeviceRow> prepareDeviceRows(List<Scanner> scanners) {
        List<DeviceRow> rows = new ArrayList<DeviceRow>();
        // The rows keep the order of listScanners, so row i corresponds to scanner i.
        for (Scanner each : scanners) {
            rows.add(new DeviceRow(each.getName(), createStatus(each), each));
        }
        return rows;
    }

    private void createListeners() {
        viewClosingListener = createViewClosingListener();
        tableSelectionListener = createTableSelectionListener();
        channelConfigurationListener = createChannelConfigurationListener();
        activateListener = createActivateListener();
        serialPortConfigureListener = createSerialPortConfigureListener();
        t301ConfigurationListener = t301ConfigurationListener();
    }

    private UpdateListener t301ConfigurationListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                t301ConfigurationView.start();
            }
        };
    }

    /**
     * These are connected on each start and removed on close. The same instances are stored in
     * fields so that the removal matches what was added.
     */
    private void connectListeners() {
        view.addCloseListener(viewClosingListener);
        view.addTableSelectionListener(tableSelectionListener);
        view.addChannelConfigurationListener(channelConfigurationListener);
        view.addActivateListener(activateListener);
        view.addSerialPortConfigureListener(serialPortConfigureListener);
        view.addT301ConfigurationListener(t301ConfigurationListener);
    }

    private void disconnectListeners() {
        view.removeCloseListener(viewClosingListener);
        view.removeSelectionListener(tableSelectionListener);
        view.removeChannelConfigurationListener(channelConfigurationListener);
        view.removeActivateListener(activateListener);
        view.removeSerialPortConfigureListener(serialPortConfigureListener);
        view.removeT301ConfigurationListener(t301ConfigurationListener);
    }

    private UpdateListener createSerialPortConfigureListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                t201ConfigurationController.showTagView();
            }
        };
    }

    private UpdateListener createActivateListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                Scanner selectedDevice = getSelectedDevice();
                if (selectedDevice != null) {
                    scannerService.activate(selectedDevice);
                    // The rows are rebuilt after activation so that the ACTIVE status and the
                    // selection move to the newly activated device.
                    updateDeviceRows();
                }
            }
        };
    }

    private Scanner getSelectedDevice() {
        int selectionIndex = view.getSelectionIndex();
        if (selectionIndex == -1) {
            return null;
        }
        // The scanner is looked up through deviceRows, not the service, so it matches the row the
        // table displays.
        return deviceRows.get(selectionIndex).getScanner();
    }

    private UpdateListener createChannelConfigurationListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                Scanner selectedDevice = getSelectedDevice();
                // Only card scanners supply a ScanningInterface for channel configuration; any
                // other scanner kind is ignored here.
                if (selectedDevice != null && selectedDevice instanceof CardScanner) {
                    channelConfigurationPresenter.start(((CardScanner) selectedDevice).getScanningInterface());
                }
            }
        };
    }

    private UpdateListener createTableSelectionListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                int index = view.getSelectionIndex();
                if (index == -1) {
                    return;
                }
                view.showDevice(index);

                // The index is resolved against a fresh listScanners result, which relies on it
                // having the same order as deviceRows.
                Scanner scanner = scannerService.listScanners().get(index);
                if (scanner instanceof CardScanner) {
                    ScanningInterface iface = ((CardScanner) scanner).getScanningInterface();
                    // Channel configuration is offered only for a known interface that is not a
                    // T301 tag.
                    if (!iface.equals(ScanningInterface.UNKNOWN)
                            && !isT301(iface)) {
                        view.setChannelConfigurationEnabled(true);
                    } else {
                        view.setChannelConfigurationEnabled(false);
                    }
                }

                view.setActivateButtonEnabled(!isSelectedForScanning(scanner));
            }
        };
    }

    private int indexOfActiveDevice(List<Scanner> scanners) {
        for (int i = 0; i < scanners.size(); i++) {
            if (isSelectedForScanning(scanners.get(i))) {
                return i;
            }
        }
        return -1;
    }


    /**
     * The checks run in priority order. For example, an active scanner that also has a T201 chip
     * set shows ACTIVE, and an Atheros card with neither tag chip set shows AVAILABLE_FOR_PING.
     */
    private Status createStatus(Scanner scanner) {
        if (isSelectedForScanning(scanner)) {
            return Status.ACTIVE;
        } else if (hasChipSet(scanner, ChipSet.T201) || hasChipSet(scanner, ChipSet.T301)) {
            return Status.CONNECTED;
        } else if (isFreeWlanAdapter(scanner)) {
            return Status.AVAILABLE_FOR_PING;
        } else {
            return Status.AVAILABLE;
        }
    }

    /**
     * A fresh visitor is built for each query, so no found flag carries over from an earlier
     * scanner.
     */
    private boolean hasChipSet(Scanner scanner, ChipSet chipSet) {
        ChipSetScannerVisitor visitor = new ChipSetScannerVisitor(chipSet);
        scanner.accept(visitor);
        return visitor.chipSetFound();
    }

    private boolean isFreeWlanAdapter(Scanner scanner) {
        FreeWlanAdapterScannerVisitor visitor = new FreeWlanAdapterScannerVisitor();
        scanner.accept(visitor);
        return visitor.isFree();
    }

    private UpdateListener createViewClosingListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                // Once the listeners are disconnected, view events stop reaching this presenter
                // until start connects them again.
                view.hide();
                disconnectListeners();
            }
        };
    }

    private void updateDeviceRows() {
        List<Scanner> scanners = scannerService.listScanners();
        deviceRows = prepareDeviceRows(scanners);
        view.setDeviceRows(deviceRows);
        // Selects the row of the active device, or passes -1 when no listed scanner is active.
        view.select(indexOfActiveDevice(scanners));
    }
}
