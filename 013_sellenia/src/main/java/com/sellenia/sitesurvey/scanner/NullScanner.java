/*
 * Scanner that is never valid and has only one INSTANCE, since its constructor is private; scan
 * always throws ScanFailedException, while activate and deactivate do nothing.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;

public class NullScanner implements Scanner {

    public static final Scanner INSTANCE = new NullScanner();

    private NullScanner() {
    }

    /**
     * Returns "NullScanner", the simple class name.
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    public String getFormattedName() {
        return getName();
    }

    public boolean isValid() {
        return false;
    }

    public List<Scanning> scan() throws ScanFailedException {
        throw new ScanFailedException();
    }

    public void accept(ScannerVisitor visitor) {
        visitor.visit(this);
    }

    public void activate() {
    }

    public void deactivate() {
    }

}
