/*
 * Builds a combo box listing every warning sound, preselected with the sound stored in user
 * settings. Each selection plays the chosen sound once as a preview. Nothing is persisted until
 * savePreferredSound is called, which passes the current selection to WarningSounds.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.sitesurvey.brand.SoundPlayer;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

public class WarningSoundSelectionView {
    
    private final int PLAY_COUNT = 1;
    private final ComboBox<WarningSounds.Sounds> comboBox;
    private final ObservableList<WarningSounds.Sounds> sounds =  FXCollections.observableArrayList();

    public WarningSoundSelectionView() {
        for (WarningSounds.Sounds sound: WarningSounds.Sounds.values()) {
            sounds.add(sound);
        }
        
        this.comboBox = new ComboBox<WarningSounds.Sounds>();
        JavaFXStyle.styleComboBox(comboBox);
        comboBox.setId("PreferencesWarningsound");
        comboBox.setItems(sounds);
        // Runs before the action handler is attached, so setting the initial value plays no sound.
        // It reads settings directly rather than the cached preference.
        comboBox.getSelectionModel().select(WarningSounds.initPreferredSound());
        comboBox.setOnAction(event -> {
            // Every selection change, including reselecting after an earlier save, triggers one
            // playback of the newly selected item.
            SoundPlayer.playWarningSound(comboBox.getSelectionModel().getSelectedItem(), PLAY_COUNT);
        });
        
        comboBox.setPrefWidth(200);
    }

    public ComboBox<WarningSounds.Sounds> getComponent() {
        return comboBox;
    }

    private WarningSounds.Sounds getSelectedWarningSound() {
        return comboBox.getSelectionModel().getSelectedItem();
    }

    public ObservableList<WarningSounds.Sounds> getSounds() {
        return sounds;
    }

    /**
     * Settings are written only if the selection differs from the stored value, so confirming an
     * unchanged choice does nothing to storage.
     */
    public void savePreferredSound() {
        WarningSounds.updatePreferredSound(getSelectedWarningSound());
    }
}
