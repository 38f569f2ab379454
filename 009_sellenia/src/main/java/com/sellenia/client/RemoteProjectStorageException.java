package com.sellenia.client;

import java.util.Optional;

import javafx.scene.control.Alert.AlertType;

/**
 * Failure of a remote project storage operation. It carries an optional user-facing message and
 * alert type.
 */
public class RemoteProjectStorageException extends Exception {

	private static final long serialVersionUID = -172807371827259283L;
	private final Optional<String> alertMessage;
	private final Optional<AlertType> alertType;

	/**
	 * Constructs new {@link RemoteProjectStorageException}
	 * @param message message that is show to the user when exception occurs
	 * @param alertType type of {@link Alert}
	 */
	public RemoteProjectStorageException(final String message, final AlertType alertType) {
		// Either argument may be null, in which case its getter returns an empty Optional rather
		// than null.
		this.alertMessage = Optional.ofNullable(message);
		this.alertType = Optional.ofNullable(alertType);
	}

	/**
	 * Constructs new {@link RemoteProjectStorageException}
	 * @param message message that is show to the user when exception occurs
	 * @param alertType type of {@link Alert}
	 * @param cause
	 */
	public RemoteProjectStorageException(final String message, final AlertType alertType, final Exception cause) {
		super(cause);
		this.alertMessage = Optional.ofNullable(message);
		this.alertType = Optional.ofNullable(alertType);
	}

	/**
	 * @return message that is show to the user when exception occurs.
	 */
	public Optional<String> getAlertMessage() {
		return alertMessage;
	}

	/**
	 * @return type of {@link Alert} that is used when message is show to the user.
	 */
	public Optional<AlertType> getAlertType() {
		return alertType;
	}
}
