/*
 * Provides a command that opens the network capacity configuration dialog over the main window.
 * The controller is built on the first execute and reused afterwards, so later openings show the
 * same view and controller state. The command also reports a fixed object name to the JMX command
 * framework it extends.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.jmx.JmxUtil.CommandCallback;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.capacity.SampleNetworkCapacityConfigurationController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.ApplicationStarter;

public class CapacityDialogCommand extends CommandCallback {

    /**
     * Null until the first execute. After that it holds the single controller that every later
     * execute reuses.
     */
    private SampleNetworkCapacityConfigurationController controller = null;
    final CapacityRequirementManager capacityRequirementService;
    final AccessPointRepository accessPointRepository;
    final WindowContext mainStage;
    final ApplicationStarter applicationStarter;

    CapacityDialogCommand(ApplicationStarter applicationStarter,
                          CapacityRequirementManager capacityRequirementManager,
                          AccessPointRepository repo,
                          WindowContext mainStage) {
        this.applicationStarter = applicationStarter;
        this.capacityRequirementService = capacityRequirementManager;
        this.accessPointRepository = repo;
        this.mainStage = mainStage;
    }

    @Override
    public void execute() {
        // Lazy creation means the capacity manager and access point repository are first used when
        // the dialog is first requested, not when the command is built.
        if (controller == null) {
            controller = new SampleNetworkCapacityConfigurationController(capacityRequirementService, accessPointRepository);
        }
        controller.getView().displayInDialogWithParent(mainStage);
    }

    @Override
    public String getObjectName() {
        // The string has the domain:key=value form of a JMX object name and is the same on every
        // call.
        return "Capacity:name=Network capacity dialog";
    }

}
