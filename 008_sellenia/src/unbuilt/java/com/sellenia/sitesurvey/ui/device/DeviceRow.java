/*
 * An immutable table row that pairs a scanner with the name and status captured when the row was
 * built, so a status change needs a new row.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.sitesurvey.scanner.Scanner;

public class DeviceRow {
    private final String name;
    private final Status status;
    private final Scanner scanner;

    public DeviceRow(String name, Status status, Scanner scanner) {
        this.name = name;
        this.status = status;
        this.scanner = scanner;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    public Scanner getScanner() {
        return scanner;
    }

    /**
     * Returns only the name, so anything that renders the row through toString shows the device
     * name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
