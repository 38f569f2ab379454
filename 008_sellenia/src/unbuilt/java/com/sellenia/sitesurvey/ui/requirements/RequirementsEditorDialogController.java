/*
 * Creates the requirements editor view, its controller and a modeless dialog that shows them, and
 * offers an Action that opens the dialog. The constructor starts the controller at once, so the
 * view follows the service even while the dialog is hidden. Closing only hides the dialog, so the
 * same view and listeners come back on the next show, which packs and positions the dialog again
 * each time.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.ui.panel.PanelFactory;
import com.sellenia.ui.util.CloseAction;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RequirementsEditorDialogController {

    private final RequirementsEditorView view;
    private final RequirementsEditorController controller;
    private final JDialog dialog;
    private final Action action;

    public RequirementsEditorDialogController(Frame owner, RequirementsService service,
            CommandExecutor commandExecutor, WlanAdapterService wlanAdapterService,
            SiteSurveyDomainNoiseType domainNoiseType) {
        // One selection view is used twice: its component goes inside the editor view, and the
        // view itself goes to the controller.
        DefaultRequirementSelectionView requirementSelectionView = new DefaultRequirementSelectionView();
        view = new RequirementsEditorView(requirementSelectionView.getComponent(),
                wlanAdapterService.createWlanAdapterSelection(), domainNoiseType);
        controller = new RequirementsEditorController(service, view, requirementSelectionView, commandExecutor);
        controller.start();

        // MODELESS leaves the owner frame usable while the editor is open.
        dialog = new JDialog(owner, Messages.getString("RequirementsEditorDialogController.DialogTitle"), //$NON-NLS-1$
                Dialog.ModalityType.MODELESS);
        // Closing hides the dialog instead of disposing it, so it can be shown again with its
        // state.
        CloseAction closeAction = new CloseAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        JPanel dialogContents = PanelFactory.createDialogBoxContents(view.getComponent(), closeAction);
        dialog.getContentPane().add(dialogContents);

        this.action = createAction();
    }

    public void show() {
        // Packs to the current contents before positioning, since the criteria rows may have
        // changed while the dialog was hidden.
        dialog.pack();
        WindowUtilities.positionWindow(dialog);
        dialog.setVisible(true);
    }

    public Action getAction() {
        return this.action;
    }

    /**
     * Builds the Action once in the constructor; getAction hands out that same instance, and
     * performing it calls show.
     */
    private Action createAction() {
        return new AbstractAction(Messages.getString("RequirementsEditorDialogController.ActionName")) { //$NON-NLS-1$
            private static final long serialVersionUID = 0L;

            @Override
            public void actionPerformed(ActionEvent e) {
                show();
            }
        };
    }

}
