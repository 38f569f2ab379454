package com.sellenia.sitesurvey.license;

import com.sellenia.license.reader.data.LicenseProperties;

/**
 * The end-user check of a license whose file has been read: does the license belong where it is
 * used. {@link License#isValid()} asks it on every call.
 */
public interface LicensePropertiesCheck {

    Result check(LicenseProperties licenseProperties);

    final class Result {

        public static final Result VALID = new Result(true);
        public static final Result INVALID = new Result(false);

        private final boolean valid;

        private Result(boolean valid) {
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
