/*
 * Listens for attenuation area types added to a repository and hands each positive keybind number
 * to the owning manager. The manager then strips that number from any type already holding it
 * before assigning it, which keeps keybinds from colliding.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class AttenuationAreaTypeListener implements RepositoryListener<AttenuationAreaType> {

    /**
     * The manager whose setKeybindNumber enforces the one-type-per-number rule.
     */
    final AttenuationAreaTypeManager owner;
    
    AttenuationAreaTypeListener(AttenuationAreaTypeManager owner) {
        this.owner = owner;
    }
    
    @Override
    public void elementUpdated(AttenuationAreaType type, String propertyName) {
    }
    
    @Override
    public void elementsUpdated(List<AttenuationAreaType> elements, String property) {
    }
    
    @Override
    public void elementRemoved(AttenuationAreaType element) {
    }
    
    @Override
    public void elementsRemoved(List<AttenuationAreaType> elements) {
    }
    
    @Override
    public void elementAdded(AttenuationAreaType element) {
        // A single addition reuses the batch path, so both follow the same keybind rule.
        elementsAdded(List.of(element));
    }
    
    @Override
    public void elementsAdded(List<AttenuationAreaType> elements) {
        for (AttenuationAreaType type: elements) {
            // Zero or negative means the type has no keybind, so it is skipped.
            if (type.getKeybindNumber() > 0) {
                owner.setKeybindNumber(type, type.getKeybindNumber());
            }
        }
    }
    
}
