/*
 * Exports the currently selected map as an image file that the user picks. The action is enabled
 * only while a map is selected, and a listener on the map selection keeps this in step. When run,
 * it opens an overwrite-checking file chooser with an accessory panel of four radio buttons for
 * the image type. The chooser is prefilled with the map name and a png suffix to match the default
 * button. After approval, the selected button's action command is passed as the type to the image
 * export service, and IO failures are shown in an error dialog.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.ImageExportService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.swing.filechooser.JFileChooserWithOverWriteCheck;
import com.sellenia.ui.util.ErrorUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FileExportImageAction extends AbstractAction {

    private final Frame frame;
    private final ActiveMapSelection activeMapSelection;
    private final ImageExportService imageExportService;

    public FileExportImageAction(Frame frame,
            final ActiveMapSelection activeMapSelection,
            ImageExportService imageExportService) {
        super(Messages.getString("FileExportImageAction.Name")); //$NON-NLS-1$
        this.imageExportService = imageExportService;
        putValue(
                SHORT_DESCRIPTION,
                Messages.getString("FileExportImageAction.Description")); //$NON-NLS-1$

        this.frame = frame;
        this.activeMapSelection = activeMapSelection;
        // Re-evaluates enablement on each selection change, so the menu item greys out when no map
        // is selected.
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {

            public void stateUpdated() {
                FileExportImageAction.this.setEnabled(activeMapSelection.hasMapSelected());
            }

        });

        // Sets the initial state at construction: enabled unless the selected object is the null
        // map placeholder.
        setEnabled(!NullMap.INSTANCE.equals(activeMapSelection.getSelectedObject()));
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooserWithOverWriteCheck fileChooser = new JFileChooserWithOverWriteCheck(
                frame);

        JPanel imageTypePanel = new JPanel();
        // The empty border insets are top 0, left 12, bottom 11 and right 11, padding the
        // accessory panel inside the chooser.
        imageTypePanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
        imageTypePanel.setLayout(new BoxLayout(imageTypePanel, BoxLayout.Y_AXIS));
        imageTypePanel.add(new JLabel(
                Messages.getString("FileExportImageAction.ImageTypeLabel"))); //$NON-NLS-1$

        ButtonGroup group = new ButtonGroup();
        // PNG starts selected, which matches the .png suffix given to the preselected file below.
        // The group keeps one button selected, so getSelectedImageType always finds a selection
        // here.
        createImageTypeButton(imageTypePanel, group, "PNG", true, //$NON-NLS-1$
                fileChooser);
        createImageTypeButton(imageTypePanel, group, "JPG", false, //$NON-NLS-1$
                fileChooser);
        createImageTypeButton(imageTypePanel, group, "GIF", false, //$NON-NLS-1$
                fileChooser);
        createImageTypeButton(imageTypePanel, group, "BMP", false, //$NON-NLS-1$
                fileChooser);

        fileChooser.setAccessory(imageTypePanel);

        fileChooser.setSelectedFile(new File(
                ((Map)activeMapSelection.getSelectedObject()).getName() + ".png")); //$NON-NLS-1$

        String title = Messages.getString("FileExportImageAction.DialogTitle"); //$NON-NLS-1$
        fileChooser.setDialogTitle(title);

        if (fileChooser.showDialog(frame, title) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            String imageType = getSelectedImageType(group);

            // An existing file is written only when the chooser reports that overwriting was
            // allowed; otherwise nothing is exported and no message is shown.
            if (selectedFile.exists() && !fileChooser.isOverWriteAllowed()) {
                return;
            }

            try {
                imageExportService.export(selectedFile, imageType);
            } catch (IOException ex) {
                ErrorUtils.showDialog(ex, frame,
                        SiteSurveyApplication.APPLICATION_DESCRIPTION);
            }
        }
    }

    /**
     * Returns the upper-case action command, such as JPG, which is the type string passed to the
     * export service.
     */
    private String getSelectedImageType(ButtonGroup group) {
        return group.getSelection().getActionCommand();
    }

    private void createImageTypeButton(JPanel panel, ButtonGroup group,
            String name, boolean selected, JFileChooser fileChooser) {
        JRadioButton button = new JRadioButton(name);
        button.setActionCommand(name);
        button.setSelected(selected);
        // The listener subclass supplies the lower-case command as the suffix, so choosing JPG
        // yields jpg while the export type stays JPG.
        button.addItemListener(new SelectedFileSuffixChangingItemListener(
                fileChooser, button) {

            public String suffixFrom(JRadioButton button) {
                return button.getActionCommand().toLowerCase();
            }

        });
        group.add(button);
        panel.add(button);
    }

}
