/*
 * Applies one colour to every selected access point as a single atomic command. setupFor chooses
 * the colour and sets the matching label, and null means the default colour; it returns this, so
 * one instance can be reconfigured and chained.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.support.CommandHistory;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ColorSelectedAccessPointsAction extends AccessPointAction {
    public static final String DEFAULT_COLOR_NAME = Messages.getString("Color.DefaultColor");
    private final CommandHistory commandExecutor;
    /**
     * Null means the default colour, which colorAps passes on as an empty Optional.
     */
    private ApColor apColor;

    public ColorSelectedAccessPointsAction(CommandHistory commandExecutor) {
        super(DEFAULT_COLOR_NAME);
        this.commandExecutor = commandExecutor;
        // This registered handler and the one returned by eventHandler both end in colorAps.
        setEventHandler(actionEvent -> colorAps());
    }

    public ColorSelectedAccessPointsAction setupFor(ApColor apColor) {
        this.apColor = apColor;
        setText(apColor != null ? apColor.getLocalizedName() : DEFAULT_COLOR_NAME);
        return this;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> colorAps();
    }

    public void colorAps() {
        // With no colour set, every access point receives Optional.empty. With a colour set, each
        // receives Optional.of its hex string, or an empty Optional if that hex is null.
        Optional<String> colorHex = Optional.ofNullable(apColor != null ? apColor.getColorHex() : null);
        AtomicOperationCommand command = new AtomicOperationCommand(() -> {
            accessPoints.forEach(ap -> ap.setColor(colorHex));
        });
        commandExecutor.executeQuietly(command);
    }

}
