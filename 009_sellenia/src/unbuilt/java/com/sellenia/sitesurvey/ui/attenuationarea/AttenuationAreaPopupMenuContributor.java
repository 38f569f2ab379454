/*
 * Adds a change-type entry to the handle context menu when the selection includes handles of
 * attenuation areas. It collects the distinct areas behind the selected point handles and hands
 * them, together with the command history and the type settings view, to a
 * ChangeAttenuationAreaTypeAction.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.Collection;
import java.util.stream.Collectors;

public class AttenuationAreaPopupMenuContributor implements HandlePopupMenuContributor {

    private final CommandHistory commandExecutor;
    private final AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView;

    public AttenuationAreaPopupMenuContributor(CommandHistory commandExecutor,
                                               AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView) {
        this.commandExecutor = commandExecutor;
        this.attenuationAreaTypeSettingsView = attenuationAreaTypeSettingsView;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
        Collection<AttenuationArea> selectedAttenuationAreas = selectedAttenuationAreas(handleSystem);
        // With no attenuation area selected, the builder is left untouched and not even an empty
        // group is opened.
        if (selectedAttenuationAreas.size() > 0) {
            // beginGroup and endGroup surround the single action so that it forms its own group.
            builder.beginGroup();
            ChangeAttenuationAreaTypeAction changeWallType = new ChangeAttenuationAreaTypeAction(
                    Messages.getString("AttenuationAreaContextMenuContributor.ChangeAttenuationArea"),
                    selectedAttenuationAreas, commandExecutor, builder, attenuationAreaTypeSettingsView);
            builder.add(changeWallType);
            builder.endGroup();
        }
    }

    private Collection<AttenuationArea> selectedAttenuationAreas(HandleSystem handleSystem) {
        // Only point handles count, and any other kind of selected handle is ignored. Collecting
        // into a set removes duplicates, so three selected vertices of one area give a one-element
        // collection.
        return handleSystem.selectedHandles()
                .filter(AttenuationAreaPointHandle.class::isInstance)
                .map(AttenuationAreaPointHandle.class::cast)
                .map(AttenuationAreaPointHandle::getAttenuationArea)
                .collect(Collectors.toSet());
    }

}
