/*
 * Mirrors the attenuation-area type repository into the area layer: a colour per type, whose
 * transparency depends on the attenuation, and a per-type object used for label text. Colours and
 * type objects are computed on the calling thread and handed to the JavaFX thread, where the
 * layer's maps are changed. The initial load does not rebuild labels, while later additions and
 * updates do. Removal drops both the colour and the type entry; updates are handled like
 * additions.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.accesspoint.ColorPalette;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

class AttenuationAreaTypeRepositoryListener implements RepositoryListener<AttenuationAreaType> {

    final AttenuationAreaLayer layer;

    public AttenuationAreaTypeRepositoryListener(AttenuationAreaLayer layer, AttenuationAreaTypeRepository repository) {
        this.layer = layer;
        //Since this listener is always registered before the AttenuationAreaRepositoryListener, we can run this later in SwingThread:
        SwingUtilitiesSellenia.runInAwtThread(() -> elementsAddedFinal((List) repository.stream().collect(Collectors.toList()), false));
    }

    @Override
    public void elementAdded(AttenuationAreaType attenuationAreaType) {
        elementsAdded(Collections.singletonList(attenuationAreaType));
    }

    @Override
    public void elementsAdded(List<AttenuationAreaType> attenuationAreaTypes) {
        elementsAddedFinal(attenuationAreaTypes, true);
    }

    public void elementsAddedFinal(List<AttenuationAreaType> attenuationAreaTypes, boolean recreateLabels) {
        // Collectors.toMap throws IllegalStateException if the list holds two types with the same
        // id.
        Map<ID, Color> upd = attenuationAreaTypes.stream().collect(Collectors.toMap(ty -> ty.getId(), ty -> toColor(ty)));
        Map<ID, AttenuationAreaType> jfx = attenuationAreaTypes.stream().collect(Collectors.toMap(ty -> ty.getId(), ty -> ty.copyWithId(ty.getId())));
        JavaFXUtil.runLaterInJfxThread(() -> upd.forEach((id, color) -> {
            // An existing colour property is set rather than replaced, so nodes bound to it keep
            // the same property object.
            layer.areaColorByType.computeIfAbsent(id, id2 -> new SimpleObjectProperty<>()).set(color);
            layer.typesJfx.putAll(jfx);
            if (recreateLabels) {
                layer.recreateAllLabels();
            }
        }));
    }

    @Override
    public void elementRemoved(AttenuationAreaType attenuationAreaType) {
        // Both maps are changed on the JavaFX thread, where the layer reads them.
        JavaFXUtil.runLaterInJfxThread(() -> {
            layer.areaColorByType.remove(attenuationAreaType.getId());
            layer.typesJfx.remove(attenuationAreaType.getId());
        });
    }

    @Override
    public void elementsRemoved(List<AttenuationAreaType> attenuationAreaTypes) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            attenuationAreaTypes.forEach(attenuationAreaType -> {
                layer.areaColorByType.remove(attenuationAreaType.getId());
                layer.typesJfx.remove(attenuationAreaType.getId());
            });
        });
    }

    @Override
    public void elementUpdated(AttenuationAreaType attenuationAreaType, String s) {
        elementAdded(attenuationAreaType);
    }

    @Override
    public void elementsUpdated(List<AttenuationAreaType> attenuationAreaTypes, String s) {
        elementsAdded(attenuationAreaTypes);
    }

    /**
     * Below 20 dB/m the alpha grows with the whole dB/m value: 5.7 gives 5 * 10 + 55 = 105, 19.9
     * gives 245; 20 and above are fully opaque at 255.
     */
    private Color toColor(AttenuationAreaType type) {
        Color color;
        if (type.getAttenuationFactor().todBPerMeter() < 20) {
            //alpha grows with the attenuation
            color = ColorUtils.convertAwtColorToJavaFXColor(ColorPalette.withAlpha(type.getColor(), new Double(type.getAttenuationFactor().todBPerMeter()).intValue() * 10 + 55));
        } else {
            color = ColorUtils.convertAwtColorToJavaFXColor(ColorPalette.withAlpha(type.getColor(), 255));   //SOLID
        }
        return color;
    }
}
