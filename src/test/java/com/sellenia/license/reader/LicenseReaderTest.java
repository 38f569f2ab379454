/*
 * Checks how license files are read and refused. The tests build license XML, wrap it in an
 * in-memory zip with one entry and hand it to LicenseReader. Its getLicenseProperties throws a
 * LicenseException whose message differs for each kind of refusal. The last test reads the XML
 * directly and runs the expiry validator on the parsed entry.
 */
package com.sellenia.license.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.license.reader.data.LicenseEntry;
import com.sellenia.license.reader.validator.ExpirationValidator;
import com.sellenia.license.reader.xml.LicenseXMLReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class LicenseReaderTest {

    private static String licenseXml(String expires, String checksum) {
        // Builds one license with the given expiry and checksum text; the key, product, features
        // and limitations are fixed.
        return "<License Key=\"ESS01-1234\" Product=\"ESS01\">"
                + "<EndUser>Tester</EndUser><Company>Test Co</Company>"
                + "<Expires>" + expires + "</Expires>"
                + "<Features><ProVersion>true</ProVersion></Features>"
                + "<Limitations><TagLimit>50</TagLimit></Limitations>"
                + "<Checksum>" + checksum + "</Checksum></License>";
    }

    /**
     * The zip exists only in memory; closing the ZipOutputStream finishes the archive before its
     * bytes are taken.
     */
    private static ByteArrayInputStream zip(String entryName, String xml) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static String messageOf(LicenseReader reader, String product) {
        try {
            reader.getLicenseProperties(product);
        } catch (LicenseException e) {
            return e.getMessage();
        }
        // fail throws an AssertionError, so the return after it only satisfies the compiler.
        fail("license accepted");
        return null;
    }

    @Test
    public void licenseZipWithWrongChecksumIsRefused() throws Exception {
        LicenseReader reader = new LicenseReader();
        reader.addLicense(zip("ESS01.xml", licenseXml("Never", "bm90IHRoZSBzdW0gb2YgYW55dGhpbmc=0123456789")));
        assertEquals("CheckSum did not match! License is not valid.", messageOf(reader, "ESS01"));
    }

    @Test
    public void licenseZipWithoutEntryForProductIsRefused() throws Exception {
        LicenseReader reader = new LicenseReader();
        // The entry's name does not match the product asked for, so no license is found.
        reader.addLicense(zip("OTHER.xml", licenseXml("Never", "x0123456789")));
        assertEquals("Could not find a valid license for this application.", messageOf(reader, "ESS01"));
    }

    @Test
    public void brokenLicenseZipIsRefused() throws Exception {
        LicenseReader reader = new LicenseReader();
        // Truncated XML makes reading fail, and the message gives the reason after a fixed prefix.
        reader.addLicense(zip("ESS01.xml", "<License"));
        assertTrue(messageOf(reader, "ESS01").startsWith("Could not read license file."));
    }

    @Test
    public void licenseReadFromXmlIsRefusedAfterItsExpiryDate() throws Exception {
        LicenseEntry entry = new LicenseXMLReader().read(new ByteArrayInputStream(
                licenseXml("01.01.2001", "x0123456789").getBytes(StandardCharsets.UTF_8)));
        assertEquals("ESS01-1234", entry.getKey());
        // Limitations come back as string properties.
        assertEquals("50", entry.getLimitations().getProperty("TagLimit"));
        try {
            new ExpirationValidator("ESS01").validate(entry);
            fail("expired license accepted");
        } catch (LicenseException e) {
            assertEquals("This license has expired on 01.01.2001.", e.getMessage());
        }
    }
}
