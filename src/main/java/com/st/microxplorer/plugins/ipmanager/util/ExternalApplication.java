package com.st.microxplorer.plugins.ipmanager.util;

import com.st.components.swing.GuiUtils;
import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * External-application tabs. A tab named "EA_[n_]Title" (e.g. "EA_1_Designer") holds the
 * parameters of an external tool; its parameter whose name ends with "AppliFullName" is the full
 * path of the tool's executable. The tab gets a button that runs the tool and, when the tool ends,
 * refreshes the tab. The path is kept in the tool preferences, so that a new panel starts from it
 * when the parameter is empty.
 */
public class ExternalApplication {

	/** Logger. */
	static final Logger log = LogManager.getLogger(ExternalApplication.class.getName());

	/** Tab names of external applications: EA_, an optional number and "_", the title. */
	private static final Pattern EXT_APPLI_TAB = Pattern.compile("^EA_(?:(\\d+)_)?(.+)$");

	/** End of the name of the parameter that holds the full path of the executable. */
	private static final String APPLI_FULL_NAME = "AppliFullName";

	/** Start of the preference keys of the kept paths. */
	private static final String PREFERENCE_KEY = "stm_microxplorer.ExternalApplication.";

	/** The panel to refresh when a tool ends; null when none. */
	private final MainPanel mainPanel;

	/**
	 * Instantiates an external application helper with no panel to refresh.
	 */
	public ExternalApplication() {
		this(null);
	}

	/**
	 * Instantiates an external application helper.
	 *
	 * @param mainPanel
	 *            the panel refreshed when a tool ends
	 */
	public ExternalApplication(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	/**
	 * Tells whether a tab holds the parameters of an external application.
	 *
	 * @param tabName
	 *            the tab name
	 * @return true for a name "EA_[n_]Title"
	 */
	public boolean isExtAppliTab(String tabName) {
		return tabName != null && EXT_APPLI_TAB.matcher(tabName).matches();
	}

	/**
	 * Gets the number of an external-application tab, e.g. 1 for "EA_1_Designer".
	 *
	 * @param tabName
	 *            the tab name
	 * @return the number, 0 when the name has none
	 */
	public int getIdFromTabName(String tabName) {
		if (tabName != null) {
			Matcher matcher = EXT_APPLI_TAB.matcher(tabName);
			if (matcher.matches() && matcher.group(1) != null) {
				try {
					return Integer.parseInt(matcher.group(1));
				} catch (NumberFormatException e) {
					log.info("Tab number out of range: " + tabName);
				}
			}
		}
		return 0;
	}

	/**
	 * Tells whether a parameter holds the full path of an external application's executable.
	 *
	 * @param paramName
	 *            the parameter name
	 * @return true for a name ending with "AppliFullName"
	 */
	public boolean isParamAppliFullName(String paramName) {
		return paramName != null && paramName.endsWith(APPLI_FULL_NAME);
	}

	/**
	 * Keeps in the tool preferences the executable paths held by the parameters.
	 *
	 * @param parameters
	 *            the parameters of a view
	 */
	public void saveInJavaPreferences(List<Parameter> parameters) {
		if (parameters == null) {
			return;
		}
		ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
		for (Parameter parameter : parameters) {
			if (isParamAppliFullName(parameter.getName())) {
				String path = parameter.getCurrentValueString().trim();
				if (!path.isEmpty()) {
					prefs.writeString(getPreferenceKey(parameter.getName()), path);
					log.debug("Kept the path of " + parameter.getName() + ": " + path);
				}
			}
		}
	}

	/**
	 * Sets up an external-application tab: starts the executable parameter from the kept path when
	 * it is empty, and adds under the view a button that runs the tool.
	 *
	 * @param ipParametersView
	 *            the view of the tab, already placed in its panel
	 * @param ip
	 *            the IP
	 * @param id
	 *            the number of the tab (getIdFromTabName)
	 */
	public void configureExternalAppli(final IpParametersView ipParametersView, final IP ip, int id) {
		final String tabName = ipParametersView.getTabName();
		final String title = getTitle(tabName);
		log.debug("External application " + id + " (" + title + ") of " + ip.getInstanceName());

		RefParameter appliParam = getAppliFullNameParameter(ip, tabName);
		if (appliParam != null) {
			String path = ip.getParameterDisplayValue(appliParam);
			if (path == null || path.trim().isEmpty()) {
				String keptPath = ToolPreferences.getPreferencesAccessor()
						.readString(getPreferenceKey(appliParam.getName()), null);
				if (keptPath != null && !keptPath.trim().isEmpty()) {
					ip.setParameterDisplayValue(appliParam.getName(), appliParam.getId(), keptPath);
					ipParametersView.rebuild();
				}
			}
		} else {
			log.warn("No parameter ending with " + APPLI_FULL_NAME + " in the tab " + tabName);
		}

		final JButton launchButton = new JButton("Launch " + title);
		launchButton.setToolTipText("Run " + title + " and refresh this tab when it ends");
		launchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				launch(ipParametersView, ip, tabName, title, launchButton);
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setOpaque(false);
		buttonPanel.add(launchButton);

		Container parent = ipParametersView.getParent();
		if (parent != null && parent.getLayout() instanceof BorderLayout) {
			parent.add(buttonPanel, BorderLayout.SOUTH);
		} else {
			ipParametersView.add(buttonPanel, BorderLayout.SOUTH);
		}
	}

	/** Runs the tool; when it ends, the button comes back and the tab is refreshed. */
	private void launch(final IpParametersView ipParametersView, IP ip, String tabName, final String title,
			final JButton launchButton) {
		RefParameter appliParam = getAppliFullNameParameter(ip, tabName);
		String path = appliParam == null ? null : ip.getParameterDisplayValue(appliParam);
		File exe = (path == null || path.trim().isEmpty()) ? null : new File(path.trim());
		if (exe == null || !exe.isFile()) {
			String what = appliParam == null ? "the executable" : appliParam.getComment();
			showError("Cannot run " + title + ": set " + what + " to the full path of its executable first.");
			return;
		}

		ProcessBuilder builder = new ProcessBuilder(exe.getAbsolutePath());
		builder.directory(exe.getAbsoluteFile().getParentFile());
		builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		final Process process;
		try {
			process = builder.start();
		} catch (IOException e) {
			log.error("Cannot run " + exe, e);
			showError("Cannot run " + exe.getAbsolutePath() + ":\n" + e.getMessage());
			return;
		}
		log.info("Started " + title + ": " + exe.getAbsolutePath());
		launchButton.setEnabled(false);

		Thread waiter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int exitCode = process.waitFor();
					log.info(title + " ended with code " + exitCode);
				} catch (InterruptedException e) {
					log.info("Stopped waiting for " + title);
					Thread.currentThread().interrupt();
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						launchButton.setEnabled(true);
						if (mainPanel != null) {
							mainPanel.ExternalAppliPanelRefresh(ipParametersView);
						}
					}
				});
			}
		}, "External application " + title);
		waiter.setDaemon(true);
		waiter.start();
	}

	/** The executable parameter of a tab: the first one whose name ends with AppliFullName. */
	private RefParameter getAppliFullNameParameter(IP ip, String tabName) {
		for (RefParameter refParam : ip.getAllRequiredRefParameters()) {
			if (isParamAppliFullName(refParam.getName()) && refParam.getTabName() != null
					&& refParam.getTabName().equalsIgnoreCase(tabName)) {
				return refParam;
			}
		}
		return null;
	}

	/** The title of a tab, e.g. "Designer" for "EA_1_Designer". */
	private String getTitle(String tabName) {
		Matcher matcher = EXT_APPLI_TAB.matcher(tabName);
		return matcher.matches() ? matcher.group(2) : tabName;
	}

	private String getPreferenceKey(String paramName) {
		return PREFERENCE_KEY + paramName;
	}

	private void showError(String message) {
		GuiUtils.showOptionDialog(null, message, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
				MXGuiUtils.getApplicationIcon());
	}
}
