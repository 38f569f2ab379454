/*
 * Runs each license entry's own list of validators in list order and keeps the entries that pass
 * all of them; the first validator to throw stops the rest for that entry. getValidLicenses uses
 * validate per entry and rethrows a stored failure when no entry passes.
 */
package com.sellenia.license.reader.validator;

import com.sellenia.license.reader.LicenseException;
import com.sellenia.license.reader.data.LicenseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for validators.
 * 
 */
public class ValidationManager {

    private LicenseException validationError;

    public List<LicenseEntry> getValidLicenses(List<LicenseEntry> licenses) throws LicenseException {
        List<LicenseEntry> validLics = new ArrayList<LicenseEntry>();

        for (LicenseEntry entry : licenses) {
            try {
                validate(entry);
                validLics.add(entry);
            } catch (LicenseException e) {
                // Only the most recent failure is kept, and the field persists across calls on the
                // same instance.
                validationError = e;
            }
        }
        if (validLics.size() == 0) {
            throw validationError;
        }
        return validLics;
    }

    public void validate(LicenseEntry license) throws LicenseException {
        List<Validator> validations = license.getValidations();
        for (Validator validation : validations) {
            validation.validate(license);
        }
    }
}
