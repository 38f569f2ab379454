/*
 * Menu action titled "Data Analysis" that builds its analyzer view once, in the constructor, from
 * the parent window context, survey domain, binary store and active map selection. Each trigger
 * then makes that same view visible again.
 */
package com.sellenia.sitesurvey.ui.analysis;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EsxSurveyDataCorrelationAnalyzerAction extends BaseAction {

    /**
     * Created eagerly in the constructor, so every trigger reuses one view instance and whatever
     * state it keeps.
     */
    private EsxSurveyDataCorrelationAnalyzerView view;

    public EsxSurveyDataCorrelationAnalyzerAction(WindowContext parent,
                                                  SiteSurveyDomain siteSurveyDomain,
                                                  BinaryStore binaryStore,
                                                  ActiveMapSelection activeMapSelection) {
        super("Data Analysis");
        view = new EsxSurveyDataCorrelationAnalyzerView(parent, siteSurveyDomain, binaryStore, activeMapSelection);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> view.setVisible(true);
    }
}
