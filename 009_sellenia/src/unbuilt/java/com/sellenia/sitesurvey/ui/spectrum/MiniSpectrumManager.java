/*
 * Keeps one mini spectrum model and view per spectrum analyzer and shows the views side by side in
 * a right-aligned row. Creating an entry builds the model, wraps it in a view and queues the
 * view's pane for addition on the JavaFX thread. Removing an entry destroys the model and queues
 * the pane's removal. Whenever the global Sidekick reports a configuration change for an analyzer,
 * that analyzer's entry is removed.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumAnalyzer;
import com.sellenia.client.esp.SpectrumAnalyzerConfigurationListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.Indication;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class MiniSpectrumManager {

    // Constants ---------------------------------------------------

    public static final long SHOW_HISTORY_IN_MILLIS = 30000L;

    // Instance members --------------------------------------------

    private final TimeSource timeSource;

    /**
     * Both maps are keyed by analyzer and kept in step: an entry is added to both or removed from
     * both.
     */
    private final Map<SpectrumAnalyzer, MiniSpectrumModel> modelsMap = new HashMap<>();
    private final Map<SpectrumAnalyzer, MiniSpectrumView> viewsMap = new HashMap<>();
    private final HBox pane;
    private final SurveyRecorder surveyRecorder;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final Consumer<MouseEvent> configurationInvokerClickedConsumer;

    // Constructors ------------------------------------------------

    public MiniSpectrumManager(SurveyRecorder surveyRecorder,
                               TimeSource timeSource,
                               RegulatoryDomainSelection regulatoryDomainSelection,
                               Consumer<MouseEvent> configurationInvokerClickedConsumer) {
        this.surveyRecorder = surveyRecorder;
        this.timeSource = timeSource;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.configurationInvokerClickedConsumer = configurationInvokerClickedConsumer;
        // Leaves five pixels between the views.
        this.pane = new HBox(5.0);
        pane.setAlignment(Pos.CENTER_RIGHT);

        // Ties view removal to configuration changes reported through the global Sidekick
        // instance.
        Sidekick.SIDEKICK.getSpectrumAnalyzerConfigurationManager().addConfigurationChangeListener(new SpectrumAnalyzerConfigurationListener() {
            @Override
            public void configurationChanged(EspSpectrumAnalyzer analyzer) {
                ensureHasNoMiniView(analyzer);
            }
        });
    }

    // Instance methods ----------------------------------------------

    private void ensureHasMiniView(EspSpectrumAnalyzer analyzer) {
        // Checks the view map, so repeated calls for the same analyzer create nothing new.
        if (!viewsMap.containsKey(analyzer)) {
            MiniSpectrumModel model = new MiniSpectrumModel(timeSource, surveyRecorder, analyzer, regulatoryDomainSelection);
            modelsMap.put(analyzer, model);
            MiniSpectrumView miniSpectrumView = new MiniSpectrumView(model, Indication.SPECTRUM,
                    configurationInvokerClickedConsumer);

            viewsMap.put(analyzer, miniSpectrumView);
            // Only the scene graph change is deferred to the JavaFX thread; the maps are updated
            // on the calling thread.
            JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren().add(miniSpectrumView.getPane()));
        }
    }

    void ensureHasNoMiniView(SpectrumAnalyzer analyzer) {
        // Destroying the model unregisters it from Sidekick so it stops forwarding spectra. A call
        // for an analyzer without an entry does nothing.
        MiniSpectrumModel model = modelsMap.remove(analyzer);
        if (model != null) {
            model.destroy();
        }
        MiniSpectrumView miniSpectrumView = viewsMap.remove(analyzer);
        if (miniSpectrumView != null) {
            JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren().remove(miniSpectrumView.getPane()));
        }
    }

    public Pane getPane() {
        return pane;
    }

}
