/*
 * Assigns keyboard shortcuts to wall types as they are added to a repository, through WallService.
 * Removals and updates leave assignments as they are.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class WallTypeListener implements RepositoryListener<WallType> {
    final WallService owner;

    WallTypeListener(WallService owner) {
        this.owner = owner;
    }

    @Override
    public void elementAdded(WallType entity) {
        // List.of rejects null, so a null entity fails here with NullPointerException.
        elementsAdded(List.of(entity));
    }

    @Override
    public void elementsAdded(List<WallType> entities) {
        for (WallType type : entities) {
            int keybindNumber = WallService.keybindFromName(type.getName().getDisplayName());
            WallType assignedWallType = this.owner.wallTypeForKeybind(keybindNumber);
            // A positive keybind stored on the type wins. A value of zero or below falls through
            // to the number derived from the display name.
            if (type.getKeybindNumber() > 0) {
                this.owner.assignKeybind(type, type.getKeybindNumber());
            // otherwise take the keybind from the name if that keybind still holds the unknown wall type
            } else {
                // A name-derived number is used only when it is positive and its slot currently
                // holds the unknown wall type, so this branch does not displace a real wall type.
                if (keybindNumber > 0 && assignedWallType.isUnknownWallType()) {
                    this.owner.assignKeybind(type, keybindNumber);
                }
            }
        }
    }

    @Override
    public void elementRemoved(WallType entity) {
        // nothing to do
    }

    @Override
    public void elementsRemoved(List<WallType> entities) {
        // nothing to do
    }

    @Override
    public void elementUpdated(WallType entity, String name) {
        // nothing to do
    }

    @Override
    public void elementsUpdated(List<WallType> entities, String fieldName) {
        // nothing to do
    }
}
