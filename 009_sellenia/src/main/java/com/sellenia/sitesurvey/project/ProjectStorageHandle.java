/*
 * Contract for where a project is saved. It reports its storage type, exposes observable icon,
 * name and description for a save action, saves through a save UI with an optional boolean
 * callback, and can be destroyed.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.ui.project.EsxSaveUI;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.image.Image;

public interface ProjectStorageHandle {

    ProjectStorageType getStorageType();

    ReadOnlyObjectProperty<Image> saveIconImagePathProperty();

    ReadOnlyObjectProperty<String> saveActionNameProperty();

    ReadOnlyObjectProperty<String> saveActionDescriptionProperty();

    void save(EsxSaveUI esxSaveUI, Optional<Consumer<Boolean>> saveFinishedCallback);

    void destroy();
}
