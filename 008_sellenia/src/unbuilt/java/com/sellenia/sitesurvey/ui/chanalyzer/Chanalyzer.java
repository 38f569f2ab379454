/*
 * Builds a small icon button that launches an external analyzer executable, and decides whether
 * that program is installed. It looks for an executable path in the Windows registry and falls
 * back to a fixed default path. The icon and preferred size show the install state at the time the
 * button is created. Each click checks the state again: when the program is missing, a click
 * toggles a pop-up below the button with the not-installed message, and once the executable exists
 * the pop-up no longer reacts. main shows the button alone in a frame.
 */
package com.sellenia.sitesurvey.ui.chanalyzer;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.WindowController;
import com.sellenia.ui.swing.plaf.BorderButtonUI;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

import jnacontrib.win32.Registry;

import org.apache.log4j.Logger;

public class Chanalyzer {

	public static final String INSTALLED_TEXT =  ToolTipUtil.createHtmlTooltip(Messages
			 .getString("Chanalyzer.ChanalyzerInstaledTooltip"));
	public static final String NOT_INSTALLED_TEXT = ToolTipUtil.createHtmlTooltip(Messages
	            .getString("Chanalyzer.ChanalyzerNotInstalledTooltip"));
	public static final Logger LOGGER = Logger.getLogger("chanalyzer");

	private static final String DEFAULT_PATH = "C:/Program Files/MetaGeek/Chanalyzer 3.2/bin/Chanalyzer.exe";

	public static Component createButton() {
		
		final JButton button = new JButton( new ChanalyzerAction());
		
		if (isInstalled()) {
			setIcon(button, IconManager.getIcon("chanalyzer.png"));		 
		} else {
			setIcon(button, IconManager.getIcon("chanalyzer-not-installed.png"));
		}
		
		// The pop-up is wired up even when the program is installed, because the listener decides
		// on each click whether to respond.
		createNotInstalledDropDownWindow(button);
		
		// This UI paints only the icon at offset 1,1, which matches the 2 pixels that setIcon adds
		// to the size and leaves a one-pixel margin. It relies on the icon set above.
		BasicButtonUI ui = new BorderButtonUI() {
			
			@Override
			public void paintContents(Graphics g, JComponent c, AbstractButton b) {
				b.getIcon().paintIcon(c, g, 1, 1);
			}
		};
		button.setUI(ui);
		return button;
	}

	private static void createNotInstalledDropDownWindow(final JButton button) {
		JPanel contents = new JPanel();
		contents.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));
		contents.add(new JLabel(NOT_INSTALLED_TEXT));
		final WindowController controller = new WindowController(button, contents);
		controller.setHorizontalAlignment(WindowController.HorizontalAlignment.RIGHT);
		controller.setVerticalPosition(WindowController.VerticalPosition.BELOW);
		
		button.addActionListener(new ActionListener() {

			// This flag is only changed by this listener, so clicks alternate between showing and
			// hiding the pop-up.
			boolean visible = false;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isInstalled()) {
					return;
				}
				if (!visible) {
					controller.setVisible(true);
					visible = true;
				} else {
					controller.setVisible(false);
					visible = false;
				}
			}
		});
	}

	private static void setIcon(JButton button, Icon icon) {
		button.setIcon(icon);
		// For example, a 24x24 icon gives a 26x26 preferred size.
		button.setPreferredSize(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2));
	}

	/**
	 * Registry value "ChanalyzerPath" on HKLM.
	 * On 32bit, the value will be read from "SOFTWARE\\MetaGeek, LLC"
	 * On 64bit, the value will be read from "SOFTWARE\\Wow6432Node\\MetaGeek, LLC"
	 * Without a registry value the default path is used.
	 * @return true if an executable exists at the resolved path
	 */
	public static boolean isInstalled() {
		// The registry is read again on every call; nothing is cached, so installing the program
		// while the application runs is picked up.
		return getExecutablePath(getRegistryValue()).exists();
	}

	public static File getExecutablePath() {
		return getExecutablePath(getRegistryValue());
	}

	/**
	 * A null path means no registry value was found or it could not be read, so the default
	 * location is checked instead.
	 */
	private static File getExecutablePath(String pathString) {
		if (pathString != null) {
			return new File(pathString);
		} else {
			return new File(DEFAULT_PATH);
		}

	}

	private static String getRegistryValue() {
		// There is no registry on OS X, so the default path is always used there.
		if (OS.get().equals(OS.OSX)) {
			return null;
		}
		try {
			if (OS.get().equals(OS.WINDOWS64)) {
				return Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE,"SOFTWARE\\Wow6432Node\\MetaGeek, LLC",
				"ChanalyzerPath");
			} else {
				return Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE,"SOFTWARE\\MetaGeek, LLC", "ChanalyzerPath");
			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.warn("Could not read chanalyzer registry value", e);
			return null;
		}
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		panel.add(createButton());
		frame.getContentPane().add(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
