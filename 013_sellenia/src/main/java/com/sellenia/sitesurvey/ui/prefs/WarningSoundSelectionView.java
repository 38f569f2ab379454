/*
 * Wraps a combo box listing every warning sound, preselects the stored one and plays each newly
 * chosen sound once as a preview. The choice is persisted only when savePreferredSound is called.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.sitesurvey.ui.prefs.WarningSounds.Sounds;
import com.sellenia.sitesurvey.brand.SoundPlayer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

public class WarningSoundSelectionView {

    private final int PLAY_COUNT = 1;
    private final ComboBox<Sounds> comboBox;
    private final ObservableList<Sounds> sounds;

    public WarningSoundSelectionView() {
        comboBox = new ComboBox<>();
        comboBox.setId("PreferencesWarningsound");
        sounds = FXCollections.observableArrayList();
        // Items follow the enum's declaration order.
        for (Sounds element : Sounds.values()) {
            sounds.add(element);
        }
        comboBox.setItems(sounds);
        comboBox.getSelectionModel().select(WarningSounds.initPreferredSound());
        // Fires on selection changes, so browsing the list plays each sound. With PLAY_COUNT at 1,
        // each pick plays once.
        comboBox.setOnAction(event ->
            SoundPlayer.playWarningSound(comboBox.getSelectionModel().getSelectedItem(), PLAY_COUNT));
        comboBox.setPrefWidth(200);
    }

    public ComboBox<Sounds> getComponent() {
        return comboBox;
    }

    private Sounds getSelectedWarningSound() {
        return comboBox.getSelectionModel().getSelectedItem();
    }

    public ObservableList<Sounds> getSounds() {
        return sounds;
    }

    /**
     * Writes through WarningSounds, which updates both its cached value and the stored user
     * setting.
     */
    public void savePreferredSound() {
        WarningSounds.updatePreferredSound(getSelectedWarningSound());
    }
}
