/*
 * Forwards each scanner selection to every listener added through addDelegate, calling them in the
 * order they were added; with no listeners added, a selection is simply dropped.
 */
package com.sellenia.sitesurvey.survey.recorder;

import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerStateListener;

import java.util.ArrayList;
import java.util.List;

public class ScannerStateListenerDelegate implements ScannerStateListener {

    private final List<ScannerStateListener> delegates = new ArrayList<>();
    @Override
    public void scannerSelected(Scanner scanner) {
        for (ScannerStateListener delegate : delegates) {
            delegate.scannerSelected(scanner);
        }
    }

    public void addDelegate(ScannerStateListener delegate) {
        delegates.add(delegate);
    }
}
