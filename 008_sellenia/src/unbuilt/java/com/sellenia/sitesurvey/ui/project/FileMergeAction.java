/*
 * Merges another esx project file into the current project as a progress-bar action. Running it
 * first checks the feature state and shows a disabled-feature dialog when merging is turned off;
 * otherwise it hands over to the base action. Its hooks ask for the file in a modal dialog built
 * around a single chooser that lives as long as the action. They also capture the selected file
 * for the progress message and return a task that calls mergeData, turning a selection conflict or
 * an IO failure into a message dialog.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.DefaultFileFilter;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.merge.AccessPointSelectionConflicException;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.sitesurvey.ui.project.merge.MergeInformationComponent;
import com.sellenia.ui.swing.filechooser.JFileChooserFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FileMergeAction extends ProgressBarShowingAction {

    private static final long serialVersionUID = 1;
    private final Frame frame;
    private final ProjectService projectService;
    /**
     * Created once in the constructor and reused, so the folder and selection from the previous
     * merge carry over to the next dialog.
     */
    private final JFileChooser fileChooser;
    /**
     * Set only in getRunnableForAction. getMessageForProgressBar reads its name, so before that
     * call the field is null and the message cannot be built.
     */
    private File file;

    public FileMergeAction(Frame frame, ProjectService projectService,
            Executor ioExecutor, Executor heavyWorkExecutor) {

        super(Messages.getString("FileMergeAction.Name"), frame, ioExecutor, //$NON-NLS-1$
                heavyWorkExecutor);
        // Uses the first character of the localized mnemonic string as the key code; an empty
        // string would throw at construction.
        putValue(MNEMONIC_KEY, (int) Messages.getString(
                "FileMergeAction.MnemonicKey").charAt(0));

        this.frame = frame;
        this.projectService = projectService;
        DefaultFileFilter fileFilter = SelleniaFilesUtil.ESX_FILE_FILTER;
        String title = Messages.getString("FileMergeAction.FileChooserTitle"); //$NON-NLS-1$

        fileChooser = JFileChooserFactory.INSTANCE.createFileChooser(title, fileFilter);
    }

    protected String getMessageForProgressBar() {
        return MessageFormat.format(
                Messages.getString("FileMergeAction.progressMessage"), file.getName());
    }

    protected String getTitleForProgressBar() {
        return Messages.getString("FileMergeAction.progressTitle");
    }

    @Override
    protected boolean preCheck() {
        // ask the user which file to merge into the current project
        JDialog dialog = new JDialog(frame, Messages.getString("FileMergeAction.MergeDialogTitle"), true); //$NON-NLS-1$
        JPanel panel = new JPanel(new MigLayout());
        final String mergeDescription = Messages.getString("FileMergeAction.MergeDescription");
        final String mergeWarningTitle = Messages.getString("FileMergeAction.MergeWarningTitle");
        final String mergeWarning = Messages.getString("FileMergeAction.MergeWarning");

        // A fixed-size HTML body: the description as a paragraph, then a one-row table with the
        // warning title top-aligned beside the warning text.
        final String format = "<html><body style='height: 60; width: 450;'><p>%s</p><br/><table><tr><td valign='top'>%s</td><td>%s</td></tr></table></body></html>";
        panel.add(new JLabel(String.format(format, mergeDescription,
                mergeWarningTitle,
                mergeWarning)), "wrap, align center");

        panel.add(fileChooser);
        FileSelectionListener listener = new FileSelectionListener(dialog);
        fileChooser.addActionListener(listener);
        dialog.add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        // The dialog is modal, so this call blocks until it is closed. Only then is the listener
        // removed, the dialog released and the selection result returned.
        dialog.setVisible(true);
        fileChooser.removeActionListener(listener);
        dialog.dispose();
        dialog = null;
        return listener.isFileSelected();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The evaluation gate is checked on each invocation, so when merging is disabled the base
        // action does not run at all.
        if (isEvaluationLimitingMerging()) {
            EvaluationMode.openDisabledFeatureDialog(Messages.getString("FileMergeAction.EvaluationTimeoutMessage"));
        } else {
            super.actionPerformed(e);
        }
    }

    private boolean isEvaluationLimitingMerging() {
        return FeatureManager.getInstance().isDisabled("Open and Merge");
    }

    @Override
    protected Runnable getRunnableForAction() {
        file = fileChooser.getSelectedFile();
        return new Runnable() {

            @Override
            public void run() {
                try {
                    projectService.mergeData(fileChooser.getSelectedFile());
                } catch (AccessPointSelectionConflicException conflictEx) {
                    JComponent mergeInformation = MergeInformationComponent.createFrom(conflictEx);
                    JOptionPane.showMessageDialog(frame, mergeInformation,
                            Messages.getString("FileMergeAction.ConflictInformationTitle"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(frame, e.getMessage(),
                            Messages.getString("FileMergeAction.ErrorDialogTitle"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }
}
