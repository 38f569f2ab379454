/*
 * Shows an alert icon with a tooltip while the shared error map holds an entry under one key, and
 * hides both once that entry is gone. The map listener ignores changes to other keys and calls
 * refresh, which reads the current entry instead of the change itself.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ActiveSurveyErrorNode {

    private static final Image WARN_ICON = ThemeIcon.ALERT.getImage();

    private final ObservableMap<String, ActiveSurveyConfigurationError> errors;

    private final ImageView imageView;

    private final String errorKey;

    private final Tooltip ttip;

    public ActiveSurveyErrorNode(ObservableMap<String, ActiveSurveyConfigurationError> errors, final String errorKey) {
        this.errors = errors;
        this.errorKey = errorKey;
        imageView = new ImageView();
        // Fixed at 16 by 16, inside the 20-pixel icon column of the configuration grid.
        imageView.setFitWidth(16);
        imageView.setFitHeight(16);
        ttip = new Tooltip();

        errors.addListener(new MapChangeListener<String, ActiveSurveyConfigurationError>() {
            @Override
            public void onChanged(MapChangeListener.Change<? extends String, ? extends ActiveSurveyConfigurationError> change) {
                if (change.getKey().equals(errorKey)) {
                    refresh();
                }
            }
        });
        // Shows any entry that was already in the map before the listener was added.
        refresh();
    }

    void refresh() {
        ActiveSurveyConfigurationError error = errors.get(errorKey);
        if (error != null) {
            imageView.setImage(WARN_ICON);
            // The description is a message key and is translated here; WARNING and ERROR entries
            // get the same icon.
            ttip.setText(Messages.getString(errors.get(errorKey).getDescription()));
            Tooltip.install(imageView, ttip);
        } else {
            imageView.setImage(null);
            Tooltip.uninstall(imageView, ttip);
        }
    }

    public Node getNode() {
        return imageView;
    }
}
