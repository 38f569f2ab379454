/*
 * Connects the requirements service to an editor view. It pushes the active requirement's
 * criteria, adapter, network load and noise type into the view, and writes the view's values back
 * into that requirement when the view asks for an apply. The constructor only stores collaborators
 * and creates the selection controller; start must then be called once to fill the view and
 * register every listener. New, delete, duplicate and apply run through atomicListener with the
 * command executor. The view is refreshed when the repository adds, removes or updates a
 * requirement and when the active requirement changes. Repository updates are skipped while an
 * apply is writing.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.command.AtomicOperationExecutingUpdateListener;
import com.sellenia.survey.repository.RepositoryListener;

public class RequirementsEditorController {

    private final RequirementsService service;
    private final IRequirementsEditorView view;
    private final CommandExecutor commandExecutor;
    private final RequirementSelectionController requirementSelectionController;
    /**
     * True only while an apply writes view values into the requirement. If a setter fires
     * elementUpdated, a refresh in between would overwrite view values such as network load before
     * they are read.
     */
    boolean disableViewUpdateDuringModelUpdate = false;

    public RequirementsEditorController(RequirementsService service, IRequirementsEditorView view,
            RequirementSelectionView requirementSelectionView, CommandExecutor commandExecutor) {
        this.service = service;
        this.view = view;
        this.requirementSelectionController = new RequirementSelectionController(service, requirementSelectionView,
                commandExecutor);
        this.commandExecutor = commandExecutor;
    }

    /**
     * Fills the view before any listener exists, so the first display does not trigger model
     * writes.
     */
    public void start() {
        update();

        view.addNewListener(atomicListener(new Runnable() {
            @Override
            public void run() {
                service.newRequirement();
            }
        }));
        view.addDeleteListener(atomicListener(new Runnable() {
            @Override
            public void run() {
                service.deleteActiveRequirement();
            }
        }));
        view.addDuplicateListener(atomicListener(new Runnable() {
            @Override
            public void run() {
                service.newDuplicate();
            }
        }));
        view.addApplyUpdateListener(atomicListener(new Runnable() {
            @Override
            public void run() {
                // The four writes are bracketed by the flag, and the view is refreshed once at the
                // end, after all of them are done.
                Requirement activeRequirement = service.getActiveRequirement();
                disableViewUpdateDuringModelUpdate = true;
                activeRequirement.replaceCriteria(view.getCriteria());
                // The view reports whole percents; for example, 50 becomes
                // Percentage.fromPercents(50).
                activeRequirement.setNetworkLoad(Percentage.fromPercents(view.getNetworkLoad()));
                activeRequirement.setAdapter(view.getAdapter());
                activeRequirement.setNoiseType(view.getNoiseType());
                initViewFromActiveRequirement();
                disableViewUpdateDuringModelUpdate = false;
            }
        }));

        // The selection controller is started after the editor's own view listeners are
        // registered.
        requirementSelectionController.start();

        service.getRequirementRepository().addListener(new RepositoryListener<Requirement>() {

            @Override
            public void elementAdded(Requirement addedElement) {
                initViewFromActiveRequirement();
            }

            @Override
            public void elementRemoved(Requirement removedElement) {
                initViewFromActiveRequirement();
            }

            // Skipped during apply; adds and removes always refresh.
            @Override
            public void elementUpdated(Requirement updatedElement, String updateInfo) {
                if (disableViewUpdateDuringModelUpdate) {
                    return;
                }
                initViewFromActiveRequirement();
            }

        });
        service.addActiveRequirementChangeListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                update();
            }
        });
    }

    /**
     * Pairs the runnable with the command executor; the returned listener is what the view fires
     * for new, delete, duplicate and apply.
     */
    AtomicOperationExecutingUpdateListener atomicListener(Runnable runnable) {
        return new AtomicOperationExecutingUpdateListener(commandExecutor, runnable);
    }

    /**
     * Refreshes the values, then enables delete and duplicate only when the service has an active
     * requirement.
     */
    private void update() {
        initViewFromActiveRequirement();
        boolean hasActiveRequirement = service.hasActiveRequirement();
        view.setDeleteEnabled(hasActiveRequirement);
        view.setDuplicateEnabled(hasActiveRequirement);
    }

    /**
     * Pushes all four values of the active requirement into the view; network load goes in as an
     * integer percent from toPercentageInteger.
     */
    private void initViewFromActiveRequirement() {
        Requirement activeRequirement = service.getActiveRequirement();
        view.setCriteria(activeRequirement.listCriteria());
        view.setAdapter(activeRequirement.getAdapter());
        view.setNetworkLoad(activeRequirement.getNetworkLoad().toPercentageInteger());
        view.setNoiseType(activeRequirement.getNoiseType());
    }

}
