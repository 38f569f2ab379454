/*
 * Menu action that opens a network capacity report dialog. The constructor builds a
 * SampleNetworkCapacityConfigurationController from the manager and access point repository once
 * and keeps only its view. Each triggered event shows that same view in a dialog over the stored
 * parent window.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.capacity.SampleNetworkCapacityConfigurationController;
import com.sellenia.sitesurvey.ui.capacity.SampleNetworkCapacityConfigurationController.SampleNetworkCapacityConfigurationView;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class DebugCapacityReportAction extends BaseAction {
    
    /**
     * Created once in the constructor, so repeated clicks reuse this view instead of building a
     * new controller each time.
     */
    private SampleNetworkCapacityConfigurationView view;
    private final WindowContext parent;

    public DebugCapacityReportAction(CapacityRequirementManager manager, AccessPointRepository apRepository, 
            CommandHistory history, Executor rwLockTask, WindowContext parent) {
        super("Capacity Report...");
        this.parent = parent;
        SampleNetworkCapacityConfigurationController controller = new SampleNetworkCapacityConfigurationController(manager, apRepository);
        view = controller.getView();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (e)->view.displayInDialogWithParent(parent);
    }
}
