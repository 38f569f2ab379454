/*
 * Wraps a ChannelScanner and its ScanChannelView as the content of a titled dialog. The title
 * fills a localized format pattern with the scanner's name. The component and the minimum size are
 * taken directly from the view. The preferred size starts at 300x200 and is replaced only once, in
 * the constructor, by the component's own preferred size.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.TitledView;

import java.awt.Dimension;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.JComponent;

public class ScanningConfigurationView implements TitledView {

    private ChannelScanner scanner;
    private ScanChannelView view;

    /**
     * Default 300x200 stays in effect only when the view has no component at construction time.
     */
    private final ObjectProperty<Dimension> preferredSizeProperty = new SimpleObjectProperty<>(new Dimension(300, 200));

    public ScanningConfigurationView(ChannelScanner scanner, ScanChannelView view) {
        this.scanner = scanner;
        this.view = view;
        // The preferred size is read once here, so later size changes of the component are not
        // reflected in this property.
        if (view.getComponent() != null) {
            preferredSizeProperty.set(view.getComponent().getPreferredSize());
        }
    }

    @Override
    public String getTitle() {
        // The message bundle supplies the format pattern, and the scanner's name fills its
        // placeholder.
        return String.format(Messages.getString("ScanningConfigurationView.DialogTitleFormat"),
                scanner.getName());
    }

    @Override
    public Dimension getMinimumSize() {
        return view.getComponent().getMinimumSize();
    }

    @Override
    public JComponent getComponent() {
        return view.getComponent();
    }

    @Override
    public ObjectProperty<Dimension> preferredSize() {
        // Hands out the same property instance on every call, so anything bound to it sees the
        // value set in the constructor.
        return preferredSizeProperty;
    }
}
