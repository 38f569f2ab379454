/*
 * Registered for the dialog's close event; like cancel, it only hides the dialog and leaves the
 * scanner's channels as they were.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.dialog.Dialog;

class CloseDialogListener implements UpdateListener {
    private final Dialog dialog;
    private final ScanChannelController controller;

    CloseDialogListener(ScanChannelController controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void stateUpdated() {
        dialog.hide();
    }
}
