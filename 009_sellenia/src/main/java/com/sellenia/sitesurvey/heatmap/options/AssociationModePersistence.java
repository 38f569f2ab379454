/*
 * Saves and restores the selected association mode of an AssociationModeModel as an
 * associationMode XML element. create writes the selected enum constant's name into the mode
 * attribute, and load reads that name back and selects the matching constant.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeModel;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;

public class AssociationModePersistence {

    private final AssociationModeModel model;

    public AssociationModePersistence(AssociationModeModel model) {
        this.model = model;
    }

    public Element create() {
        Element associationMode = new Element("associationMode");
        associationMode.addAttribute(new Attribute("mode", model.getSelectedItem().name()));
        return associationMode;
    }

    public void load(Element element) {
        // The leading "//" makes the XPath search from the root of the element's document, so a
        // match anywhere in that tree counts, not only one beneath this element.
        Nodes nodes = element.query("//associationMode/@mode");
        // When no mode attribute is found, the model keeps its current selection.
        if (nodes.size() == 0) {
            return;
        }
        Node node = nodes.get(0);
        // Only the first match is used; valueOf throws IllegalArgumentException if the stored name
        // matches no AssociationMode constant.
        model.select(AssociationMode.valueOf(node.getValue()));
    }
}
