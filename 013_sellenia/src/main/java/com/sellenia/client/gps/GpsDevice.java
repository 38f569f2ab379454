package com.sellenia.client.gps;

/**
 * A source of NMEA text. Receivers are added before start; start takes the GpsGate registration
 * (email and licence key), which devices without GpsGate ignore.
 */
public interface GpsDevice {

    void addReceiver(GpsReceiver receiver);

    GpsStatus start(String email, String licenseKey);

    void stop();

    void shutdown();
}
