/*
 * Adds an attenuation-area entry to the handle popup menu. It gathers the distinct areas that own
 * the selected vertex handles. If there is at least one, it adds a single change-type action
 * covering all of them inside a menu group of its own.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.Collection;
import java.util.stream.Collectors;

public class AttenuationAreaPopupMenuContributor implements HandlePopupMenuContributor {

    private final AttenuationAreaManager attenuationAreaService;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;

    public AttenuationAreaPopupMenuContributor( AttenuationAreaManager attenuationAreaService, CommandHistory commandExecutor, LengthUnitSetting lengthUnitSelection ) {
        this.attenuationAreaService = attenuationAreaService;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
    }



    @Override
    public void contribute( JfxPopupMenuBuilder contextMenuBuilder, HandleSystem handleSystem ) {
        Collection<AttenuationArea> areas = selectedAttenuationAreas( handleSystem );
        // When no selected handle is an attenuation-area point handle, neither a group nor an
        // action is added.
        if ( areas.size() > 0 ) {
            contextMenuBuilder.beginGroup();
            contextMenuBuilder
                    .add( new ChangeAttenuationAreaTypeAction(
                            Messages.getString( "AttenuationAreaContextMenuContributor.ChangeAttenuationArea" ),
                            areas, commandExecutor, attenuationAreaService, contextMenuBuilder,lengthUnitSelection ) );
            contextMenuBuilder.endGroup();
        }

    }

    private Collection<AttenuationArea> selectedAttenuationAreas(HandleSystem handleSystem) {
        // Only point handles count. Collecting into a set removes duplicates, so selecting three
        // vertices of one area yields that area once.
        return handleSystem.selectedHandles().filter( AttenuationAreaPointHandle.class::isInstance )
                .map( AttenuationAreaPointHandle.class::cast ).map( AttenuationAreaPointHandle::getAttenuationArea )
                .collect( Collectors.toSet() );
    }


   



}
