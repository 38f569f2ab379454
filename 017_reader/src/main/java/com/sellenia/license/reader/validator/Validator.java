package com.sellenia.license.reader.validator;

import com.sellenia.license.reader.LicenseException;
import com.sellenia.license.reader.data.LicenseEntry;

/**
 * Global validator for all kinds of validations inside the license format.
 *
 */
public interface Validator {

    public void validate(LicenseEntry license) throws LicenseException;

}
