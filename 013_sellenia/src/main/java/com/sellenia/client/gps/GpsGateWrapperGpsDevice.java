package com.sellenia.client.gps;

import com.sellenia.windows.GpsGateService;

import org.apache.log4j.Logger;

/**
 * The GpsGate device on 64-bit Windows: starts the GpsGate service and reads its NMEA output from
 * the service's local TCP port (setting "gpsgate.port", default 1234, the port the
 * "useGpsGateSocket" device reads too).
 */
public class GpsGateWrapperGpsDevice implements GpsDevice {

    private static final Logger LOGGER = GpsLogger.subLogger(GpsGateWrapperGpsDevice.class);

    private final SocketGpsDevice socketGpsDevice = new SocketGpsDevice();

    public GpsGateWrapperGpsDevice() {
        socketGpsDevice.setEndpoint("localhost", Integer.getInteger("gpsgate.port", 1234));
    }

    @Override
    public void addReceiver(GpsReceiver receiver) {
        socketGpsDevice.addReceiver(receiver);
    }

    /**
     * NOT_INSTALLED when the GpsGate service cannot be started (or this is not Windows).
     */
    @Override
    public GpsStatus start(String email, String licenseKey) {
        if (!startService()) {
            return GpsStatus.NOT_INSTALLED;
        }
        return socketGpsDevice.start(email, licenseKey);
    }

    protected boolean startService() {
        try {
            return GpsGateService.start();
        } catch (LinkageError e) {
            LOGGER.debug("GpsGate service unavailable", e);
            return false;
        }
    }

    @Override
    public void stop() {
        socketGpsDevice.stop();
    }

    @Override
    public void shutdown() {
        socketGpsDevice.shutdown();
    }
}
