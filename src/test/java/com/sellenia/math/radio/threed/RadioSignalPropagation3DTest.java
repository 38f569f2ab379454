/*
 * Checks the link budget of RadioSignalPropagation3D: received strength is the transmit power in
 * dBm minus a base loss at one metre and a distance term, with frequency and air absorption adding
 * further loss.
 */
package com.sellenia.math.radio.threed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RadioSignalPropagation3DTest {

    @Test
    public void receivedSignalFollowsTheLinkBudget() {
        RadioSignalPropagation3D propagation = new RadioSignalPropagation3D();
        propagation.setTransmitPower(0.1); // 20 dBm
        // Base loss at 1 m for the default frequency, taken as 2.445 GHz: 32.4 + 20·log10(2.445) ≈
        // 40.17 dB.
        double base = 32.4 + 20 * Math.log10(2.445);
        // At 10 m the test expects 30 dB more than the base loss, so the result is 20 - 40.17 - 30
        // ≈ -50.17 dBm.
        assertEquals(20.0 - base - 30.0, propagation.getReceivedSignalStrength(10.0), 1e-9);
        // Closer than a metre counts as a metre.
        assertEquals(propagation.getReceivedSignalStrength(1.0), propagation.getReceivedSignalStrength(0.2), 1e-12);
        // The maximum signal strength is the transmit power itself, 20 dBm.
        assertEquals(20.0, propagation.getMaxSignalStrength(), 1e-9);
    }

    @Test
    public void higherFrequencyAndAbsorptionLoseMore() {
        RadioSignalPropagation3D twoFour = new RadioSignalPropagation3D();
        RadioSignalPropagation3D five = new RadioSignalPropagation3D();
        five.setFrequency(5500);
        assertTrue(five.getReceivedSignalStrength(20) < twoFour.getReceivedSignalStrength(20));
        twoFour.setAirAbsorption(40);
        // Setting air absorption to 40 lowers the signal at 20 m by 10·log10(20) ≈ 13.0 dB
        // compared with a fresh default instance.
        assertEquals(-10.0 * Math.log10(20) , twoFour.getReceivedSignalStrength(20) - new RadioSignalPropagation3D().getReceivedSignalStrength(20), 1e-9);
    }
}
