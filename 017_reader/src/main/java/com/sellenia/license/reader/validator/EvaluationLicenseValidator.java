package com.sellenia.license.reader.validator;

import com.sellenia.license.reader.LicenseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

/**
 * Validator for evaluation licenses.
 * 
 */
public class EvaluationLicenseValidator {

    private SimpleDateFormat sdf;
    private Preferences prefs;
    private Date today;

    public EvaluationLicenseValidator(String product) {
        this(product, Preferences.systemRoot());
    }

    public EvaluationLicenseValidator(String product, Preferences prefsRoot) {
        String path = "/sellenia/" + product;

        prefs = prefsRoot.node(path);
        sdf = new SimpleDateFormat("dd.MM.yyyy");
        today = new Date();
    }

    /**
     * Calculates the amount of remaining days of the evaluation period. If it
     * is the first time, also sets the current day as product usage start.
     * 
     * @param evalPeriod
     * @return checks whether the evaluation period is over, if not calculates
     *         the amount of remaining days until expiry date
     * @throws LicenseException
     */
    public int getRemainingTime(int evalPeriod) throws LicenseException {
        int evalLeft = 0;
        String firstUse = getFirstStartTime();

        if ("".equals(firstUse)) {
            setFirstUsageTime();
            evalLeft = evalPeriod;
        } else {
            evalLeft = calculateDaysLeft(evalPeriod, firstUse);
        }
        return evalLeft;
    }

    /**
     * Calculates the amount of remaining days of the evaluation period
     * 
     * @param evalPeriod
     * @param firstUse
     * @throws LicenseException
     */
    private int calculateDaysLeft(int evalPeriod, String firstUse) throws LicenseException {
        int daysLeft = 0;
        try {
            Date firstTime = sdf.parse(firstUse);
            long difference = today.getTime() - firstTime.getTime();
            int daysUsed = Math.round(difference / (long) (86400 * 1000));

            daysLeft = evalPeriod - daysUsed;
        } catch (ParseException e) {
            throw new LicenseException("Reading product evaluation license failed. " + e.getMessage());
        }
        if (daysLeft <= 0) {
            throw new LicenseException("Product evaluation period has expired.");
        }
        return daysLeft;
    }

    /**
     * Sets the product start date to todays date
     */
    private void setFirstUsageTime() {
        prefs.put("startDay", sdf.format(today));
    }

    /**
     * @return the date on which the product has first been started
     */
    private String getFirstStartTime() {
        return prefs.get("startDay", "");
    }
}
