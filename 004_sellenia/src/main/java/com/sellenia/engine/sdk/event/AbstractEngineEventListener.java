package com.sellenia.engine.sdk.event;

import com.sellenia.engine.sdk.Device;

/**
 * This abstract class provides default implementations for all methods in the
 * {@link IEngineEventListener} interface. This allows derived classes to only
 * implement those methods they are interested in. A class derived from
 * AbstractEngineEventListener should be added to positioning engine instances
 * using the
 * {@link com.sellenia.engine.sdk.PositioningEngine#addEventListener addEventListener}
 * method.
 */
public abstract class AbstractEngineEventListener
    implements IEngineEventListener {


    /**
     * Called when a "GENERIC_EVENT" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device, may be null if the debug event has not been
     *                clearly attached to a device.
     * @param pLocationEstimate the location estimate (never null)
     */
    public void newEvent(EngineEvent pEvent, Device pDevice,
                         LocationEstimate pLocationEstimate) {
    }


    /**
     * Called when a "SCAN" event occurs.
     *
     * @param pEvent the "SCAN" event
     * @param pDevice the device (never null)
     * @param pLocationEstimate the location estimate (never null)
     */
    public void newScanEvent (ScanEvent pEvent, Device pDevice,
                              LocationEstimate pLocationEstimate) {
    }


    /**
     * Called when a "DEVICE_ENTERED_MAP" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     * @param pLocationEstimate the location estimate (never null)
     */
    public void newMapEnteredEvent (MapEvent pEvent, Device pDevice,
                                    LocationEstimate pLocationEstimate) {
    }


    /**
     * Called when a "DEVICE_EXITED_MAP" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     * @param pLocationEstimate the location estimate (never null)
     */
    public void newMapExitedEvent (MapEvent pEvent, Device pDevice,
                                   LocationEstimate pLocationEstimate) {
    }


    /**
     * Called when a "DEVICE_ENTERED_ZONE" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     * @param pLocationEstimate the location estimate (never null)
     */
    public void newZoneEnteredEvent (ZoneEvent pEvent, Device pDevice,
                                     LocationEstimate pLocationEstimate) {
    }


    /**
     * Called when a "DEVICE_EXITED_ZONE" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     * @param pLocationEstimate the location estimate (never null)
     */
    public void newZoneExitedEvent (ZoneEvent pEvent, Device pDevice,
                                    LocationEstimate pLocationEstimate) {
    }


    /**
     * Called when a "DEVICE_ENTERED_SITE" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     */
    public void newSiteEnteredEvent (SiteEvent pEvent, Device pDevice) {
    }


    /**
     * Called when a "DEVICE_EXITED_SITE" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     */
    public void newSiteExitedEvent (SiteEvent pEvent, Device pDevice) {
    }


    /**
     * Called when a "BATTERY_LOW" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     */
    public void newBatteryLowEvent (BatteryEvent pEvent, Device pDevice) {
    }


    /**
     * Called when a "BATTERY_HIGH" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     */
    public void newBatteryHighEvent (BatteryEvent pEvent, Device pDevice) {
    }


    /**
     * Called when a "DEVICE_DELETED" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device. This might be null, if the device has
     *                already deleted.
     */
    public void newDeviceDeletedEvent (EngineEvent pEvent, Device pDevice) {
    }


    /**
     * Called when a "COMMANDS_SENT_ONCE" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     */
    public void newCommandsSentEvent (CommandsSentEvent pEvent, Device pDevice) {
    }


    /**
     * Called when a "ATTRIBUTES_CHANGED" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device (never null)
     */
    public void newDeviceInfoChangedEvent (DeviceInfoEvent pEvent,
                                           Device pDevice) {
    }


    /**
     * Called when a "ACTIVE_MODEL_CHANGED" event occurs.
     *
     * @param pEvent the event
     */
    public void newActiveModelChangedEvent (ModelEvent pEvent) {
    }


    /**
     * Called when a "TAG_GROUP_CHANGED" event occurs.
     *
     * @param pEvent the event
     */
    public void newTagGroupChangedEvent (TagGroupEvent pEvent) {
    }


    /**
     * Called when a "TEMPERATURE" event occurs.
     *
     * @param pEvent the event
     * @param pDevice the device
     */
    public void newTemperatureEvent (TemperatureEvent pEvent, Device pDevice) {
    }

    /**
     * Invoked when Java SDK loses the connection to the Sellenia RTLS Engine.
     *
     * @param reason the reason for connection closing
     */
    abstract public void connectionClosed(Exception reason);
}
