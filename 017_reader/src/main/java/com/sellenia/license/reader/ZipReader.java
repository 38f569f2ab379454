package com.sellenia.license.reader;

import com.sellenia.license.reader.data.LicenseEntry;
import com.sellenia.license.reader.xml.LicenseXMLReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Parses zip files, so that the original data can be further processed, if
 * needed.
 */
public class ZipReader {

    private String product;
    private LicenseXMLReader xmlReader;
    /**
     * Holds only the most recent error. It is thrown only when no license was read from any
     * stream.
     */
    private LicenseException ioError;

    /**
     * Constructs zip reader.
     *
     * @param product product key to read.
     */
    public ZipReader(String product) {
        this.product = product;
        xmlReader = new LicenseXMLReader();
    }

    /**
     * Reads license files.
     *
     * @param licenseFiles list of streams from which licenses will be read.
     * @return list of licenses read from the files.
     */
    public List<LicenseEntry> read(List<InputStream> licenseFiles)
            throws LicenseException {
        List<LicenseEntry> licenses = new ArrayList<LicenseEntry>();
        for (InputStream is : licenseFiles) {
            extractZip(is, licenses);
        }
        // Errors are dropped once at least one license has been read.
        if (licenses.size() == 0) {
            if (ioError != null) {
                throw ioError;
            }
        }
        return licenses;
    }

    /*
     * Reads licenses belonging to this library from the zip file.
     */
    private void extractZip(InputStream in, List<LicenseEntry> licenses) {
        ZipInputStream zin = null;
        try {
            ZipEntry entry = null;
            zin = new ZipInputStream(in);
            while ((entry = zin.getNextEntry()) != null) {
                // Matching is by name prefix, so product "ABCDE" also matches an entry named
                // "ABCDEF.xml".
                if (entry.getName().startsWith(product)) {
                    InputStream bis = new ByteArrayInputStream(
                            readString(zin).getBytes("UTF-8"));
                    LicenseEntry e = xmlReader.read(bis);
                    // Relies on LicenseEntry.equals to skip a license already read from an earlier
                    // entry or stream.
                    if (!licenses.contains(e)) {
                        licenses.add(e);
                    }
                    bis.close();
                }
            }
        } catch (Exception e) {
            // Any exception, including a parse failure, stops this stream. Entries added before
            // the failure stay in the list.
            ioError = new LicenseException("Could not read license file. "
                    + e.getMessage());
        } finally {
            try {
                // Closing the zip stream also closes the caller's stream.
                zin.close();
            } catch (IOException e) {
                ioError = new LicenseException(
                        "Could not close license file. " + e.getMessage());
            }
        }
    }

    /*
     * Reads contents of the stream into a String.
     *
     */
    private String readString(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                "UTF-8"));
        String line = null;
        StringBuilder b = new StringBuilder();
        // readLine returns null at the end of the current zip entry, not at the end of the
        // archive.
        while ((line = reader.readLine()) != null) {
            b.append(line);
        }
        return b.toString();
    }

}
