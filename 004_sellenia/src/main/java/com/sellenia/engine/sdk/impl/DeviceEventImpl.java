/*
 * Builds a device event from a message. When the message has a "mac" field, a Device is made from
 * its mac, name, type and assetid fields; otherwise the device is null. Each listener receives the
 * event twice: once as a generic newEvent with no location, and once as a newDeviceDeletedEvent
 * for the same device.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.Device;
import com.sellenia.engine.sdk.event.IEngineEventListener;

class DeviceEventImpl extends EngineEventImpl {
    private final Device mDevice;
    
    DeviceEventImpl(EMsg msg) throws EException {
        super(msg);
        
        String mac = msg.get("mac", null);
        if (mac != null) {
        	String name = msg.get("name", null);
        	String type = msg.get("type", null);
        	Long assetId = msg.getLong("assetid", null);
        	mDevice = new Device(mac, name, type, assetId);
        } else {
        	mDevice = null;
        }
    }
    
    Device getDevice() {
        return mDevice;
    }
    
    protected void callListener(IEngineEventListener l) {
        // Notify both new and deleted handlers of the deleted events
        l.newEvent(this, mDevice, null);
        l.newDeviceDeletedEvent(this, mDevice);
    }
}
