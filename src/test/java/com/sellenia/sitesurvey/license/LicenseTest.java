/*
 * Tests license validation. A zipped license file whose checksum does not match loads, but is
 * invalid, is not the pro version and carries an error message. A machine-bound license, checked
 * by NetworkInterfaceLicensePropertiesCheck, passes only when its "Mac" limitation is absent or
 * equals a hardware address of this machine. The limitedTo helper supplies license properties
 * whose only limitation is that address.
 */
package com.sellenia.sitesurvey.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.sellenia.license.reader.data.LicenseProperties;
import com.sellenia.wifi.MACAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class LicenseTest {

    /**
     * Stub properties: every feature is enabled, there are no properties or keys and one license
     * file, and getLimitation answers only for "Mac", returning null for any other limitation.
     */
    private static LicenseProperties limitedTo(String mac) {
        return new LicenseProperties() {
            public boolean isFeatureEnabled(String feature) {
                return true;
            }

            public Properties getProperties() {
                return new Properties();
            }

            public String getLimitation(String limitation) {
                return "Mac".equals(limitation) ? mac : null;
            }

            public Set<String> getKeys() {
                return Collections.emptySet();
            }

            public int getLicenseFileCount() {
                return 1;
            }
        };
    }

    @Test
    public void licenseFileWithWrongChecksumIsNotValid() throws Exception {
        // A license document whose Checksum element does not match its content.
        String xml = "<License Key=\"ESS01-1234\" Product=\"ESS01\"><EndUser>Tester</EndUser>"
                + "<Expires>Never</Expires><Features><ProVersion>true</ProVersion></Features>"
                + "<Checksum>bm90IHRoZSBzdW0gb2YgYW55dGhpbmc=0123456789</Checksum></License>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory; without
        // try-with-resources, toByteArray would return an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The entry name and the second argument to License.from share the same product code.
            zip.putNextEntry(new ZipEntry("ESS01.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }

        License license = License.from(new ByteArrayInputStream(out.toByteArray()), "ESS01");

        assertFalse(license.isValid());
        assertFalse(license.isProVersion());
        assertEquals("CheckSum did not match! License is not valid.", license.getMessage());
        // The shared empty license is invalid as well.
        assertFalse(License.EMPTY_LICENSE.isValid());
    }

    @Test
    public void machineBoundLicenseMatchesOnlyAnAddressOfThisMachine() throws Exception {
        NetworkInterfaceLicensePropertiesCheck check = new NetworkInterfaceLicensePropertiesCheck();
        // An address taken to be absent from this machine, and a string that is not an address,
        // must both fail.
        assertFalse(check.check(limitedTo("02AB0000F00D")).isValid());
        assertFalse(check.check(limitedTo("not a mac")).isValid());
        // No "Mac" limitation means the license is not bound to a machine, so it passes.
        assertTrue(check.check(limitedTo(null)).isValid());

        byte[] own = null;
        // Keeps the last six-byte hardware address found; interfaces without one return null and
        // are skipped.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] address = networkInterface.getHardwareAddress();
            if (address != null && address.length == 6) {
                own = address;
            }
        }
        // Skips the test, rather than failing it, on a machine with no such interface.
        assumeTrue(own != null);
        // Prints the address with MACAddress and strips the colons to get the bare hex form used
        // above.
        assertTrue(check.check(limitedTo(MACAddress.from(own).toString().replace(":", ""))).isValid());
    }
}
