package com.sellenia.sitesurvey.license;

import com.sellenia.license.reader.data.LicenseProperties;

/**
 * The check of the empty license: nothing matches it.
 */
public class AlwaysInValidLicensePropertiesCheck implements LicensePropertiesCheck {

    @Override
    public Result check(LicenseProperties licenseProperties) {
        return Result.INVALID;
    }
}
