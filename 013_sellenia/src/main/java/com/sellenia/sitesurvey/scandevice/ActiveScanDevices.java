/*
 * Gathers the scan devices connected through every client gateway into one observable list and
 * keeps it up to date. The filling runs as a task on the scan-device executor. For each gateway,
 * that task first adds the devices already connected, then listens to the gateway's list and
 * copies each later removal and addition across. Callers get only a read-only view of the combined
 * list.
 */
package com.sellenia.sitesurvey.scandevice;

import com.sellenia.client.ClientGateway;
import com.sellenia.executors.SelleniaExecutors;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class ActiveScanDevices {
    
    /**
     * Package-private list that is written by the executor task and the gateway listeners. The
     * view below always reflects its current contents.
     */
    final ObservableList<ScanDevice> scanDevices  = FXCollections.observableArrayList();
    private final ObservableList<ScanDevice> scanDevicesUnmodifiable = FXCollections.unmodifiableObservableList(scanDevices);
    private final List<ClientGateway> clientGateways;

    public ActiveScanDevices(List<ClientGateway> clientGateways) {
        this.clientGateways = clientGateways;       
        SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
            for (ClientGateway clientGateway : clientGateways) {
                this.scanDevices.addAll(clientGateway.connectedScanDevices());               
                clientGateway.connectedScanDevices().addListener(new ListChangeListener<ScanDevice>() {
                    @Override
                    public void onChanged(Change<? extends ScanDevice> c) {
                        // One Change can report several sub-changes, so each must be stepped
                        // through with next() before it is read.
                        while (c.next()) {
                            if(c.wasRemoved()) {
                                // Removals are applied before additions, so a device replaced
                                // within the same sub-change ends up present.
                                scanDevices.removeAll(c.getRemoved());
                            } 
                            if(c.wasAdded()) {
                                scanDevices.addAll(c.getAddedSubList());
                            }
                        }
                    }
                });  
            }
        });
    }

    public ObservableList<ScanDevice> getScanDevices() {
        return scanDevicesUnmodifiable;
    }
        
}
