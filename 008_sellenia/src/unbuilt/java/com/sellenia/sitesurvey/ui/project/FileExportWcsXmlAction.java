/*
 * Exports the project in the WCS format through a modal dialog that places a file chooser below a
 * description and a campus name field. The field is prefilled with the project name, and the
 * chooser with the project name plus .zip. The chooser opens in the folder of the most recent
 * earlier export that still exists. Once the problem detector lets the export proceed and a file
 * is picked, the project service writes the file with the entered campus name. Each successful
 * export is added to the recent-exports list that seeds the next chooser.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.survey.application.ui.recentFiles.FileEntry;
import com.sellenia.survey.application.ui.recentFiles.RecentlyUsedElementsList;
import com.sellenia.ui.swing.filechooser.JFileChooserWithOverWriteCheck;
import com.sellenia.ui.util.ErrorUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class FileExportWcsXmlAction extends AbstractAction {

    private static final String EXPORT_MODEL_AS_WCS_XML = "Export to Cisco WCS file format";
    private static final long serialVersionUID = 1;

    private final Frame frame;
    private final ProjectService projectService;
    private final Check sanityCheck;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles;

    public FileExportWcsXmlAction(Frame frame,
                                  ProjectService projectService,
                                  ProblemDetectorUI wcsExportProblemDetectorUI,
                                  RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles) {
        super("Export to Cisco WCS file format...");
        // The problem detector UI is kept only in its Check role, where it decides whether the
        // export may go ahead.
        this.sanityCheck = wcsExportProblemDetectorUI;
        this.recentlyUsedWcsExportFiles = recentlyUsedWcsExportFiles;
        putValue(SHORT_DESCRIPTION, EXPORT_MODEL_AS_WCS_XML);
        this.frame = frame;
        this.projectService = projectService;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JDialog dialog = new JDialog(frame, EXPORT_MODEL_AS_WCS_XML, true);
        JFileChooserWithOverWriteCheck fileChooser = createFileChooser();
        JPanel panel = new JPanel(new MigLayout("insets 15"));
        // The sgx filechooser size group gives the description label and the chooser the same
        // width.
        panel.add(new JLabel(createDescription()), "wrap, align center, sgx filechooser, width min");
        // split 2 puts the label and the text field together in one centred cell.
        panel.add(new JLabel("Campus name:"), "split 2, align center");
        JTextField campusNameField = new JTextField(20);
        campusNameField.setText(projectService.getCurrentProjectName());
        campusNameField.setToolTipText("The contents of the export will appear under a Campus with this name in the WCS.");
        panel.add(campusNameField, "wrap");
        panel.add(fileChooser, "wrap, sgx filechooser");
        dialog.add(panel);

        // The dialog is built before this check, but it is shown only when the check passes.
        if (sanityCheck.allowsToProceed()) {
            boolean fileSelected = showExportDialog(dialog, fileChooser);
            if (fileSelected) {
                File selectedFile = fileChooser.getSelectedFile();

                if (selectedFile.exists() && !fileChooser.isOverWriteAllowed()) {
                    return;
                }

                try {
                    projectService.exportWcsXML(selectedFile, campusNameField.getText());
                    // The file is recorded only after exportWcsXML returns without an IOException,
                    // so a failed export does not become the starting folder for the next chooser.
                    recentlyUsedWcsExportFiles.add(new FileEntry(selectedFile));
                } catch (IOException ex) {
                    ErrorUtils.showDialog(ex, frame, SiteSurveyApplication.APPLICATION_DESCRIPTION);
                }
                dialog.dispose();
                dialog = null;
            }
        }
    }

    /**
     * The dialog is modal, so setVisible blocks until the user closes it. The listener is
     * therefore removed and asked for its result only after the user is done.
     */
    private boolean showExportDialog(JDialog dialog, JFileChooserWithOverWriteCheck fileChooser) {
        FileSelectionListener fileSelectionListener = new FileSelectionListener(dialog);
        fileChooser.addActionListener(fileSelectionListener);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        fileChooser.removeActionListener(fileSelectionListener);
        return fileSelectionListener.isFileSelected();
    }

    private JFileChooserWithOverWriteCheck createFileChooser() {
        final JFileChooserWithOverWriteCheck result = new JFileChooserWithOverWriteCheck(frame);
        result.setSelectedFile(new File(projectService.getCurrentProjectName() + ".zip"));
        result.setApproveButtonText("Export");
        result.setDialogType(JFileChooser.CUSTOM_DIALOG);

        // When the recent entry is a plain file, JFileChooser uses its parent as the current
        // directory, so the chooser opens in the folder of the last export.
        with(new MostRecentFileAction() {
            @Override
            public void apply(File file) {
                result.setCurrentDirectory(file);
            }
        });

        return result;
    }

    /**
     * Walks the recent exports in list order, applies the action to the first file that still
     * exists, and then stops. If no file exists, the action is never called and the chooser keeps
     * its default folder.
     */
    private void with(MostRecentFileAction action) {
        for (FileEntry each : recentlyUsedWcsExportFiles.listRecentlyUsedElements()) {
            if (each.getFile().exists()) {
                action.apply(each.getFile());
                return;
            }
        }
    }

    private String createDescription() {
        StringBuilder sb = new StringBuilder();

        sb.append("<html>");
        sb.append("<p>");
        sb.append("Maps, walls and simulated access points will be converted into the WCS export format. The resulting file can be imported to the Cisco WCS.");
        sb.append("</p>");
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * Callback through which with hands over the chosen recent file.
     */
    interface MostRecentFileAction {
        void apply(File file);
    }

}
