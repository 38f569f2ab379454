/*
 * Standalone launcher that wires a DefaultPlanningController to default domain objects and opens a
 * frame with one button that shows the planning view. Look and feel is set first. Everything after
 * that runs on the Swing event dispatch thread: the domain and services are created, initial
 * requirements and antenna types are loaded, and the controller is built. A second frame then
 * hosts the progress dialog and the requirements editor, and the view is connected before the
 * parent frame appears.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.command.executor.DefaultCommandExecutor;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.AntennaTypesLoader;
import com.sellenia.sitesurvey.project.NullActiveProject;
import com.sellenia.sitesurvey.project.reader.RequirementsLoader;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.building.DefaultBuildingService;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.requirements.RequirementsEditorDialogController;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.ui.util.progress.ProgressDialogController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class PlanningControllerTester {

  public static void main(final String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException,
      UnsupportedLookAndFeelException {
    // Set before any Swing component exists so that every component uses the system look; a
    // missing or unsupported look-and-feel class is thrown out of main.
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    // All component creation below runs on the event dispatch thread, as Swing requires.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        final JFrame parent = new JFrame("parent");
        // Closing the parent frame ends the whole process.
        parent.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        final WlanAdapterService wlanAdapterService = new WlanAdapterService();
        final ActiveMapSelection mapSelection = new ActiveMapSelection();
        final RequirementsService requirementsService = new RequirementsService(domain.getRequirementsRepository());
        // Requirements are loaded into the repository before the controller is built.
        RequirementsLoader.loadInitialRequirements(requirementsService.getRequirementRepository(), wlanAdapterService);
        AccessPointService accessPointService =
            new AccessPointService(domain.getCompositeAccessPointRepository(),
            domain.getAntennaTypeRepository(),
            domain.getMyAccessPointsGroup(),
            domain.getSurveyRepository());
        // Antenna types are loaded into the access point service before the controller receives
        // it.
        AntennaTypesLoader.loadInitialAntennaTypes(accessPointService);

        // The same command executor and task service go to the controller, the progress dialog and
        // the requirements editor, so all of them share queued commands and tasks.
        final DefaultCommandExecutor commandExecutor = new DefaultCommandExecutor();
        final DefaultTaskService taskService = new DefaultTaskService();
        // The length-unit selection reads the "preferences" child node, while the
        // regulatory-domain selection receives the preferences root itself. Background work goes
        // to a single-thread executor, which runs one task at a time.
        DefaultPlanningController controller = new DefaultPlanningController(
            requirementsService,
            accessPointService,
            new LengthUnitSelection(Brand.getDefaultBrand().getPreferencesRoot().node("preferences")),
            domain,
            mapSelection,
            new DefaultBuildingService(domain, mapSelection),
            NullActiveProject.INSTANCE,
            new RegulatoryDomainSelection(Brand.getDefaultBrand().getPreferencesRoot()),
            taskService,
            commandExecutor,
            Executors.newSingleThreadExecutor(),
            new SwingInvokeLaterExecutor()
        );

        // The planning view gets its own frame, which also parents the progress dialog and the
        // requirements editor.
        final JFrame planningViewFrame = new JFrame("planning...");
        // The progress dialog is started on the controller's task service, so the dialog reports
        // the controller's tasks.
        new ProgressDialogController(planningViewFrame, taskService).start();
        final RequirementsEditorDialogController requirementsEditorDialogController = new RequirementsEditorDialogController(
            planningViewFrame,
            requirementsService,
            commandExecutor,
            wlanAdapterService,
            new SiteSurveyDomainNoiseType(domain, mapSelection)
        );
        // The view is connected before the button exists, so every press reaches a controller that
        // already has a view.
        controller.connectToView(
            new DefaultPlanningView(planningViewFrame, requirementsEditorDialogController));


        final JButton button = new JButton("plop");
        button.addActionListener(new ActionListener() {

          @Override
          public void actionPerformed(final ActionEvent e) {
            // Each press only shows the view; planning is not started from here.
            controller.showView();
          }
        });
        parent.getContentPane().add(button);
        parent.setSize(800, 600);
        // Passing null centres the frame on the screen.
        parent.setLocationRelativeTo(null);
        parent.setVisible(true);
      }

    });

  }
}
