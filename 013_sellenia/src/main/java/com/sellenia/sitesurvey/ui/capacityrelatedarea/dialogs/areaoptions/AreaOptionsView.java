/*
 * Creates and shows the area options dialog for one area, building it on the JavaFX thread from
 * the FXML view and handing the model to its controller. While the dialog is open, a listener on
 * the area's note retitles the notes tab with the note count. When the dialog hides, the
 * controller's snapshot is compared with the current values and the result goes to the optional
 * callback. The dialog is then disposed and the note listener removed.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.Collections;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public class AreaOptionsView {
    public static final String AREA_OPTIONS_VIEW_FXML = "AreaOptionsView.fxml";

    private static final Logger LOGGER = Logger.getLogger(AreaOptionsView.class);

    private ContextDialog<AreaOptionsController> contextDialog;

    /**
     * All setup runs inside runLaterInJfxThread, so contextDialog is assigned there. Both the
     * close action and the right button go through hide, so the notes controller can stop the
     * dialog from closing.
     */
    public AreaOptionsView(WindowContext windowContext, AreaOptionsModel model, Optional<Consumer<Boolean>> notesBeforesCloseAction, LengthUnitSetting lengthUnitSetting, final VisualizationControl visualizationControl, final NoteImageHandler imageHandler, final ProjectService projectService) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            this.contextDialog = new ContextDialog.ContextDialogBuilder(windowContext)
                    .setFxmlName(getClass().getResource(AREA_OPTIONS_VIEW_FXML))
                    .setDialogTitle(getTitleText(model, lengthUnitSetting))
                    .setCloseDialogAction(this::hide)
                    .setRightButtonAction(this::hide)
                    .build();
            final UpdateListener onNoteChange = () -> {
                final String updatedNoteTabTitle = String.format(Messages.getString("AreaOptionsView.Notes"), model.getCurrentCapacityArea().get().getUserDefinedAreaNote().getNotes().size());
                JavaFXUtil.runLaterInJfxThread(() -> contextDialog.getContentController().updateTabTitle(updatedNoteTabTitle));
            };
            model.getCurrentCapacityArea().get().getUserDefinedAreaNote().addUpdateListener(onNoteChange);
            // The change flag is true when the snapshot and the current values differ, ignoring
            // case. The note listener is removed after disposal, so the area's note no longer
            // calls back into the closed dialog.
            contextDialog.addHideUpdateListener(() -> {
                // Reports whether the dialog state differs from the one captured on open
                final boolean changed = !contextDialog.getContentController().getPrevText().equalsIgnoreCase(contextDialog.getContentController().captureValues());
                if (notesBeforesCloseAction.isPresent()) {
                    notesBeforesCloseAction.get().accept(changed);
                }
                contextDialog.dispose();
                model.getCurrentCapacityArea().get().getUserDefinedAreaNote().removeUpdateListener(onNoteChange);
            });
            // The controller is initialized last, after the hide listener exists. The dialog
            // window is passed on as the context for the editor dialogs it opens.
            contextDialog.getContentController().initComponentData(model, contextDialog.getDialog(), imageHandler, projectService);
        });

    }

    /**
     * Hides only if the notes controller approves; otherwise the dialog stays open.
     */
    private void hide() {
        if (this.contextDialog.getContentController().getNoteInputController().userApprovesClosing()) {
            this.contextDialog.hide();
        }
    }

    public void setVisible(boolean visible) {
        this.contextDialog.setVisible(visible);
    }

    /**
     * Builds a title from the header text and the area name, followed in parentheses by the area's
     * size without exclusion areas in the chosen length unit and an area unit abbreviation. Any
     * unit other than METERS gets the square foot abbreviation.
     */
    private String getTitleText(AreaOptionsModel model, LengthUnitSetting lengthUnitSetting) {

        String areaTitle = Messages.getString("AreaOptionsView.HeaderText") + " " + model.getCurrentCapacityArea().getValue().getName() + " (";
        areaTitle += model.getCapacityRelatedAreaService()
                .getCapacityRelatedAreaRepository()
                .getAreaSizeMinusExclusionAreas(Collections.singletonList(model.getCurrentCapacityArea().getValue()), lengthUnitSetting.getLengthUnit());
        areaTitle += lengthUnitSetting.getLengthUnit().equals(LengthUnit.METERS) ? Messages.getString("AreaUnit.SquareMetersAbbrev") : Messages.getString("AreaUnit.SquareFeetAbbrev");
        areaTitle += ")";
        return areaTitle;
    }

}
