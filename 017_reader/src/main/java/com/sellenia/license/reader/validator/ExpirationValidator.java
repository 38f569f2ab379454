package com.sellenia.license.reader.validator;

import com.sellenia.license.reader.LicenseException;
import com.sellenia.license.reader.data.LicenseEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple validator for the license expiry date. Format is assumed to be 'dd.MM.yyyy'.
 *
 */
public class ExpirationValidator implements Validator {

    private String product;

    public ExpirationValidator(String product) {
        this.product = product;
    }

    private final SimpleDateFormat EXPIRES_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Validates the expiry of a license. A numeric value is treated as an
     * evaluation period in days.
     * 
     * @see com.sellenia.license.reader.validator.Validator#validate(com.sellenia.license.reader.data.LicenseEntry)
     */
    public void validate(LicenseEntry license) throws LicenseException {
        String expires = license.getProperty("Expires");

        if ("Never".equalsIgnoreCase(expires)) {
            return; // never expires.
        }
        if (isNumber(expires)) {
            EvaluationLicenseValidator elv = new EvaluationLicenseValidator(product);

            int remaining = elv.getRemainingTime(Integer.parseInt(expires));
            if (remaining == 1) {
                license.setProperty("Expires", "in 1 day");
            } else {
                license.setProperty("Expires", "in " + remaining + " days");
            }
        } else if (hasExpired(expires)) {
            throw new LicenseException("This license has expired on " + expires + ".");
        }
    }

    /**
     * Checks for validity.
     * 
     * @param expires
     * @return true if expired, false otherwise.
     */
    private boolean hasExpired(String expires) throws LicenseException {
        boolean retVal = true;

        Date now = new Date();
        Date expiration;
        try {
            expiration = EXPIRES_FORMAT.parse(expires);
        } catch (ParseException e) {
            throw new LicenseException("License expiration date has an invalid format. The correct format is 'dd.MM.yyyy'.");
        }

        if (now.before(expiration)) {
            retVal = false;
        }
        return retVal;
    }

    private boolean isNumber(String expires) {
        try {
            Integer.parseInt(expires);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
