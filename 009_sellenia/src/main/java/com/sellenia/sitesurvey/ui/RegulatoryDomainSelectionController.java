/*
 * Bridges a regulatory domain combo box and the stored selection. The constructor copies the
 * stored domain into the view, the user edits the combo box, and apply writes the view's choice
 * back. Edits in the combo box reach the selection only through apply, so a caller that skips
 * apply loses them.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.ui.regulatoryDomain.RegulatoryDomainSelectionView;
import com.sellenia.survey.application.ui.regulatoryDomain.SimpleRegulatoryDomainSelectionView;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.scene.control.ComboBox;

public class RegulatoryDomainSelectionController {

    private final RegulatoryDomainSelectionView view;
    private final RegulatoryDomainSelection domainSelection;

    /**
     * Builds the selection on the given user settings and pairs it with a plain view, so the combo
     * box starts on the stored domain.
     */
    public static RegulatoryDomainSelectionController create(UserSettings userSettings) {
        RegulatoryDomainSelection domainSelection = new RegulatoryDomainSelection(userSettings);
        SimpleRegulatoryDomainSelectionView view = new SimpleRegulatoryDomainSelectionView();
        return new RegulatoryDomainSelectionController(domainSelection, view);
    }

    public RegulatoryDomainSelectionController(RegulatoryDomainSelection domainSelection, RegulatoryDomainSelectionView view) {
        this.domainSelection = domainSelection;
        this.view = view;
        this.view.setSelectedRegulatoryDomain(domainSelection.getSelection());
    }

    public ComboBox<RegulatoryDomain> getComboBox() {
        return view.getComboBox();
    }

    public void apply() {
        domainSelection.select(view.getSelectedRegulatoryDomain());
    }

    /**
     * True while the stored selection holds no domain.
     */
    public boolean isSelectionRequired() {
        return domainSelection.isEmpty();
    }

    public RegulatoryDomainSelection getDomainSelection() {
        return domainSelection;
    }

    public void setName(String name) {
        view.setName(name);
    }
}
