/*
 * Menu entry that reopens one specific local project file, labelled with an optional index and the
 * file name. A click checks the local-project licence feature. If opening is allowed, it hands the
 * file to the project UI service's open call that includes an unsaved-data check.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class SpecifiedFileOpenAction extends DisableableAction {

    private final File file;
    private final ProjectUIService service;
    private final WindowContext parent;

    public SpecifiedFileOpenAction(File file, Integer index, ProjectUIService service, DisableableActionHelper disableActionHelper,
                                   WindowContext parent) {

        super(createName(file, index), disableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.file = file;
        this.service = service;
        this.parent = parent;
        setLongText(MessageFormat.format(Messages.getString("SpecifiedFileOpenAction.OpenSpecifiedFileFormat"), file.getName()));
    }

    private static String createName(File file, Integer index) {
        // For example, index 2 and file floor1 give "2 floor1". A null index yields " floor1",
        // which is trimmed to "floor1".
        return MessageFormat.format("{0} {1}", null == index ? "" : String.valueOf(index), file.getName()).trim();
    }

    private void openSpecifiedFile() {
        FeatureManager featureManager = FeatureManager.getInstance();
        // Demo project files can still be opened when local project opening is disabled. For any
        // other file in that state, the click only shows the disabled-feature warning.
        if (featureManager.isDisabled(FeatureManager.Feature.OPEN_LOCAL_PROJECT) && !featureManager.isDemoProjectFile(file)) {
            featureManager.warnFeatureDisabled(FeatureManager.Feature.OPEN_LOCAL_PROJECT);
        } else {
            service.openFileWithUnsavedDataCheck(file);
        }

    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> openSpecifiedFile();
    }

}
