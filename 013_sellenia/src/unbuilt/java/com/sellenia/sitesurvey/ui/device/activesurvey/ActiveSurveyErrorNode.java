/*
 * Shows a 16 by 16 icon with a tooltip for one key of a shared errors map: the error icon for an
 * ERROR entry, the alert icon for any other type, and nothing when the key is absent. A map
 * listener refreshes it whenever that key is added, replaced or removed.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ActiveSurveyErrorNode {

    private static final Image WARN_ICON = IconManager.getIconAsJfxImage("alert_16x16.png");
    private static final Image ERROR_ICON = IconManager.getIconAsJfxImage("error_16x16.png");

    private final ObservableMap<String, ActiveSurveyConfigurationError> errors;
    private final String errorKey;
    private final ImageView imageView;
    private final Tooltip ttip;

    public ActiveSurveyErrorNode(ObservableMap<String, ActiveSurveyConfigurationError> errors, final String errorKey) {
        this.errors = errors;
        this.errorKey = errorKey;
        imageView = new ImageView();
        imageView.setFitWidth(16);
        imageView.setFitHeight(16);
        ttip = new Tooltip();
        errors.addListener(new MapChangeListener<String, ActiveSurveyConfigurationError>() {
            @Override
            public void onChanged(Change<? extends String, ? extends ActiveSurveyConfigurationError> change) {
                // Changes to other keys are ignored, so each node tracks only its own field.
                if (change.getKey().equals(errorKey)) {
                    refresh();
                }
            }
        });
        // The initial refresh shows any entry already present before the listener was attached.
        refresh();
    }

    void refresh() {
        ActiveSurveyConfigurationError e = errors.get(errorKey);
        if (e != null) {
            imageView.setImage(e.getType() == ActiveSurveyConfigurationError.ASCErrorType.ERROR ? ERROR_ICON : WARN_ICON);
            // The description is a message key, translated through Messages.
            ttip.setText(Messages.getString(errors.get(errorKey).getDescription()));
            Tooltip.install(imageView, ttip);
        } else {
            imageView.setImage(null);
            // Removal by validation's retainAll lands here, clearing icon and tooltip.
            Tooltip.uninstall(imageView, ttip);
        }

    }

    public Node getNode() {
        return imageView;
    }

}
