/*
 * Provides the share action, which opens a share dialog for the current project if it is stored in
 * the cloud. For any other storage type, it first runs the cloud storage action, flagged to show
 * the share dialog when that action closes. The constructor builds one ShareDialog that every
 * click reuses, sets the title and icon, and applies the initial enabled state.
 */
package com.sellenia.sitesurvey.ui.share;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.ProjectStorageHandle;
import com.sellenia.sitesurvey.project.ProjectStorageType;
import com.sellenia.sitesurvey.ui.project.CloudStorageAction;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.support.ReportingHooks;

import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareAction extends DisableableAction
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ShareAction.class);
    
    private static final String SHARE_ACTION_TITLE = Messages.getString("ShareAction.Title");

    private static final ImageView ENABLED_ICON_IMAGE = ThemeIcon.SHARE.getImageView();
    
    private final CloudStorageAction cloudStorageAction;
    
    private final ProjectService projectService;

    private final ShareDialog shareDialog;

    
    public ShareAction(
            WindowContext windowContext,
            ObservableBooleanValue enabledState,
            CloudStorageAction cloudStorageAction, 
            ProjectUIService projectUIService,
            ProjectService projectService,
            CloudService cloudService,
            ReportingHooks reportingHooks)
    {
        super(SHARE_ACTION_TITLE, enabledState);
        
        this.cloudStorageAction = cloudStorageAction;
        this.projectService = projectService;

        // Built once here and reused for every click, so each share request goes through this same
        // dialog instance.
        shareDialog = new ShareDialog(windowContext, cloudService, projectUIService, reportingHooks);
        
        setGraphic(ENABLED_ICON_IMAGE);
        updateEnabledState();
    }
    
    @Override
    public Consumer<ActionEvent> eventHandler()
    {
        return (e) -> {
            // Cloud-stored projects can be shared at once; any other storage type must be uploaded
            // first.
            if (isCloudProject())
            {
                try
                {
                    shareDialog.createAndShowShareDialog(projectService.getCurrentProjectInformation());
                }
                catch (Exception exception)
                {
                    // Failures are logged at warn level and swallowed, so the click handler never
                    // propagates them.
                    LOGGER.warn("Could not show share dialog.", exception);
                }
            }
            else
            {
                // Store the project in the cloud first; the share dialog opens afterwards
                cloudStorageAction.setShowShareDialogOnClose(true);
                // The flag is set before the handler runs so that the upload flow knows to open
                // sharing when it finishes; the original event is passed on unchanged.
                cloudStorageAction.eventHandler().accept(e);
            }
        };
    }



    private boolean isCloudProject()
    {
        // The property value is cast to ProjectStorageHandle; a null handle would make
        // getStorageType throw a NullPointerException.
        ProjectStorageHandle handle = (ProjectStorageHandle) projectService.projectStorageHandleProperty().get();
        return ProjectStorageType.CLOUD == handle.getStorageType();
    }
}
