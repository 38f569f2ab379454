package com.sellenia.client;

import java.util.Optional;

import javafx.scene.control.Alert.AlertType;

public class OldProjectFormatException extends Exception {

	private static final long serialVersionUID = 1534054179162061980L;
	/**
	 * Null messages are allowed; getAlertMessage() then returns an empty Optional.
	 */
	private final Optional<String> message;

	public OldProjectFormatException(final String message) {
		this.message = Optional.ofNullable(message);
	}

	/**
	 * Constructs new {@link OldProjectFormatException}
	 * @param message message that is show to the user when exception occurs
	 * @param cause
	 */
	public OldProjectFormatException(final String message, final AlertType alertType, final Exception cause) {
		super(cause);
		this.message = Optional.ofNullable(message);
	}

	/**
	 * @return message that is show to the user when exception occurs.
	 */
	public Optional<String> getAlertMessage() {
		return message;
	}
}
