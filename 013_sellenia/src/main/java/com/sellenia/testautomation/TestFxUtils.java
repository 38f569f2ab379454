package com.sellenia.testautomation;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.EssLauncher;
import com.sellenia.sitesurvey.ui.view.StayOpenCustomMenuItem;
import com.sun.javafx.scene.control.ContextMenuContent;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;

import org.apache.log4j.Logger;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

public class TestFxUtils {

	private static final Logger LOGGER = Logger.getLogger(TestFxUtils.class);

	/**
	 * Applies to each single wait, so waitForDisappear can take up to twice this (120 s) before it
	 * fails.
	 */
	private static final int COMPONENT_VISIBILITY_WAIT_TIMEOUT = 60; // seconds

	private static FxRobot robot = new FxRobot();

	public static void setup(String[] args) throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(EssLauncher.class, args);
	}

	public static void waitFor(String matcher) throws Exception {
		waitFor(matcher, true);
	}

	/**
	 * The text has to appear first, so a call made before it is shown doesn't pass at once. It
	 * fails if the text never shows up within the timeout.
	 */
	public static void waitForDisappear(String matcher) throws Exception {
		waitFor(matcher, true);
		waitFor(matcher, false);
	}

	public static void waitForESSMainApplicationWindowReady() throws Exception {
		// wait until the "Creating a new project" text has come and gone
		waitForDisappear("Creating a new project");
		// keep waiting while the text shows up again
		boolean wizardOpen = false;
		// The text can come back after it goes away. The loop ends only when it is still absent 5
		// s after the last disappearance, so it never ends while the text keeps reappearing.
		while (!wizardOpen) {
			Thread.sleep(5000);
			if (isVisible("Creating a new project")) {
				waitForDisappear("Creating a new project");
			} else {
				wizardOpen = true;
			}
		}
	}

	private static void waitFor(String matcher, boolean visible)
			throws Exception {
		// Throws a timeout exception when the condition doesn't hold within 60 s. The 1 s pause
		// afterwards runs only on success.
		WaitForAsyncUtils.waitFor(COMPONENT_VISIBILITY_WAIT_TIMEOUT,
				TimeUnit.SECONDS, new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return isVisible(matcher) == visible;
					}
				});
		Thread.sleep(1000);
	}

	public static boolean isVisible(String matcher) {
		try {
			// A missing match or any lookup error counts as not visible. That is what lets
			// waitFor(matcher, false) pass once the node is gone.
			return robot.lookup(matcher).query().isVisible();
		} catch (Exception e) {
			return false;
		}
	}

	public static void click(String matcher) throws Exception {
		robot.clickOn(matcher);
		// Fixed pause so the UI can react before the next step looks anything up.
		Thread.sleep(1000);
	}

	public static void moveTo(String matcher) {
		robot.moveTo(matcher);
	}

	public static FxRobot getRobot() {
		return robot;
	}

	public static Node getNode(String selector) {
		return getRobot().lookup(selector).query();
	}

	/**
	 * Opens Sellenia Site Survey Preferences dialog by pressing Ctrl+, on Win & Cmd +, on OS X.
	 */
	public static void openPreferencesDialog() throws Exception {
		if (OS.isWindows()) {
			pressKeyCombination(KeyEvent.VK_CONTROL, KeyEvent.VK_COMMA);
		} else {
			// Meta is the Command key, so every non-Windows system gets the Command shortcut.
			pressKeyCombination(KeyEvent.VK_META, KeyEvent.VK_COMMA);
		}
		Thread.sleep(1000);
	}

	/**
	 * Sends two key events as pressed & released
	 * @param keyPressLeft First key pressed and released, usually modifier key
	 * @param keyPressRight Second key pressed and released
	 */
	public static void pressKeyCombination(int keyPressLeft, int keyPressRight) throws Exception {
		// An AWT robot sends OS-level events, so the keys reach whichever window has focus, not a
		// chosen node. Both keys are held down together before either is released.
		Robot robot = new Robot();
		robot.keyPress(keyPressLeft);
		robot.keyPress(keyPressRight);
		robot.keyRelease(keyPressLeft);
		robot.keyRelease(keyPressRight);
	}

	/**
	 * Exits Sellenia Site Survey by pressing Alt+F4 on Win & Cmd Q on OS X
	 */
	public static void exitESS() throws Exception {
		if (OS.isWindows()) {
			pressKeyCombination(KeyEvent.VK_ALT, KeyEvent.VK_F4);
		} else {
			pressKeyCombination(KeyEvent.VK_META, KeyEvent.VK_Q);
		}
	}

	/**
	 * Is the menu item found with the selector selected?
	 */
	public static boolean isMenuItemSelected(String selector) {
		// Throws ClassCastException unless the selector matches a menu item container whose item
		// is a StayOpenCustomMenuItem.
		ContextMenuContent.MenuItemContainer container = (ContextMenuContent.MenuItemContainer) getRobot().lookup(selector)
				.query();
		return ((StayOpenCustomMenuItem) container.getItem()).selectedProperty().get();
	}
}
