/*
 * Exports the current project as XML to a file the user picks in an overwrite-checking chooser,
 * preset to the project name with a .zip suffix. An existing file is replaced only when the
 * chooser reports that overwriting was allowed. IO failures from the project service are shown in
 * an error dialog and not propagated.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.swing.filechooser.JFileChooserWithOverWriteCheck;
import com.sellenia.ui.util.ErrorUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class FileExportXmlAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final Frame frame;
	private final ProjectService projectService;

	public FileExportXmlAction(Frame frame, ProjectService projectService) {
		super(Messages.getString("FileExportXmlAction.name")); //$NON-NLS-1$
		putValue(
				SHORT_DESCRIPTION,
				Messages.getString("FileExportXmlAction.shortDescription")); //$NON-NLS-1$
		this.frame = frame;
		this.projectService = projectService;
	}
	
	public void actionPerformed(ActionEvent e) {
		JFileChooserWithOverWriteCheck fileChooser = new JFileChooserWithOverWriteCheck(
				frame);

		fileChooser.setSelectedFile(new File(projectService.getCurrentProjectName() + ".zip")); //$NON-NLS-1$

		String title = Messages.getString("FileExportXmlAction.title"); //$NON-NLS-1$
		fileChooser.setDialogTitle(title);

		if (fileChooser.showDialog(frame, title) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();

            // Declining the overwrite leaves the existing file untouched and ends the action
            // without a message.
            if (selectedFile.exists() && !fileChooser.isOverWriteAllowed()) {
                return;
            }

            try {
				projectService.exportXML(selectedFile);
            } catch (IOException ex) {
                ErrorUtils.showDialog(ex, frame,
                        SiteSurveyApplication.APPLICATION_DESCRIPTION);
            }
        }
    }
}
