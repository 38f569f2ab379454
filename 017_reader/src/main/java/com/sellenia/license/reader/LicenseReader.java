package com.sellenia.license.reader;

import com.sellenia.license.reader.data.ApplicationLicense;
import com.sellenia.license.reader.data.LicenseEntry;
import com.sellenia.license.reader.data.LicenseProperties;
import com.sellenia.license.reader.validator.CheckValueValidator;
import com.sellenia.license.reader.validator.ExpirationValidator;
import com.sellenia.license.reader.validator.ValidationManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Processes license files.
 */
public class LicenseReader {

    /**
     * Every stream added so far is passed to each read. Streams are never removed from the list.
     */
    private ArrayList<InputStream> licenseFiles;

    /**
     * Constructs license reader.
     */
    public LicenseReader() {
        licenseFiles = new ArrayList<InputStream>();
    }

    /**
     * Reads license files specified for this library.
     *
     * @param product product key to read.
     * @return parsed licenses.
     * @throws LicenseException if there's something wrong with the license
     * files or if license files could not be read.
     */
    public LicenseProperties getLicenseProperties(String product)
            throws LicenseException {
        ZipReader reader = new ZipReader(product);
        List<LicenseEntry> validLicenses = null;
        List<LicenseEntry> licenses = reader.read(licenseFiles);
        // This is reached when no entry matched the product and no read error occurred. If there
        // was an error, ZipReader throws its own first.
        if (licenses.size() == 0) {
            throw new LicenseException(
                    "Could not find a valid license for this application.");
        }
        // Each entry gets both validators before ValidationManager filters the list.
        for (LicenseEntry entry : licenses) {
            entry.addValidation(new CheckValueValidator());
            entry.addValidation(new ExpirationValidator(product));
        }
        ValidationManager manager = new ValidationManager();
        validLicenses = manager.getValidLicenses(licenses);
        // validLicenses may be empty. The result then has no features or limitations and a file
        // count of zero.
        return new ApplicationLicense(validLicenses);
    }

    /*
     * Add a library license file to the list
     */
    public void addLicense(InputStream license) {
        this.licenseFiles.add(license);
    }

    /**
     * Gets a license from the license generator service and reads it for
     * the product given by the first five characters of the key.
     */
    public LicenseProperties getLicenseFromGenerator(String key, String endUser, String company, String identifier) throws LicenseException, IOException {
        // The default constructor takes host, port and path from generator.properties.
        LicenseGeneratorClient client = new LicenseGeneratorClient();
        this.licenseFiles.add(client.getLicense(key, endUser, company, identifier));
        // The product code is the key's first five characters. A shorter key throws
        // StringIndexOutOfBoundsException, but only after the license has been fetched.
        String product = key.substring(0, 5);
        return getLicenseProperties(product);
    }

}
