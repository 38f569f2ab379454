/*
 * File chooser that asks for confirmation when the selected file already exists. Yes approves and
 * records that overwriting was confirmed. No keeps the chooser open. Cancel or closing the dialog
 * still approves, but marks overwriting as not allowed.
 */
package com.sellenia.ui.swing.filechooser;

import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class JFileChooserWithOverWriteCheck extends JFileChooser {

    private final Frame frame;
    /**
     * Not reset when a non-existing file is approved, so it keeps the result of the previous
     * confirmation.
     */
    private boolean     overWriteAllowed     = false;

    public JFileChooserWithOverWriteCheck(Frame frame) {
        this.frame = frame;
    }

    @Override
    public void approveSelection() {
        if(getSelectedFile().exists()) {
            int option = JOptionPane.showConfirmDialog(frame,
                    MessageFormat.format(Messages.getString("JFileChooserWithOverWriteCheck.QuestionMessage"), getSelectedFile()), //$NON-NLS-1$
                    Messages.getString("JFileChooserWithOverWriteCheck.DialogTitle"),  //$NON-NLS-1$
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // Returning without calling super leaves the chooser open for another choice.
            if(option == JOptionPane.NO_OPTION) {
                return;
            }
            else if (option == JOptionPane.YES_OPTION) {
                overWriteAllowed = true;
            } else {
                // Covers CANCEL_OPTION and CLOSED_OPTION; the selection is still approved below.
                overWriteAllowed = false;
            }
        }
        super.approveSelection();
    }

    public boolean isOverWriteAllowed() {
        return overWriteAllowed;
    }
}
