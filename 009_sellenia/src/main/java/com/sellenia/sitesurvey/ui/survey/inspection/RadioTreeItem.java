/*
 * Tree item for the radio list, which is one of three kinds: a root (no argument), a map entry
 * (handled by the list tree item base), or a radio entry. A radio entry reports the note name of
 * the radio's owning access point as its name.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.lists.ListTreeItem;
import com.sellenia.survey.model.map.Map;

import java.util.Objects;

public class RadioTreeItem extends ListTreeItem {

    private Radio radio = null;

    public RadioTreeItem() {
        /*
         * the root object for the tree list view.
         */
        super();
    }

    public RadioTreeItem(Map map) {
        super(map);
    }

    public RadioTreeItem(Radio radio) {
        // A radio item must wrap a non-null radio, because isRadio tells the item kinds apart by
        // whether radio is null.
        Objects.requireNonNull(radio);
        this.radio = radio;
    }

    public boolean isRadio() {
        return radio != null;
    }

    public Radio getRadio() {
        return radio;
    }

    @Override
    public String getName() {
        if (isRadio()) {
            return radio.getOwner().getAccessPointNote().getName();
        }
        return super.getName();
    }
}
