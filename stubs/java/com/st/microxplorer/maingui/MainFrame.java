package com.st.microxplorer.maingui;

// Stand-in for the host program (the MCU configuration tool): the main window: a tool bar area, the area where the
// view is shown, and a status line with the project's modified mark and the view's error flag.

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MainFrame extends JFrame implements IPluginToolBar {

	/** The project's modified state, as the host's main panel keeps it. */
	public class ProjectPanel {
		private boolean modified;

		public boolean isModified() { return modified; }

		public void setModified(boolean modified) {
			this.modified = modified;
			updateStatus();
		}

		public void resetModified() { setModified(false); }
	}

	private final ProjectPanel projectPanel = new ProjectPanel();
	private final JPanel toolBars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	private final JPanel viewPanel = new JPanel(new BorderLayout());
	private final JLabel status = new JLabel(" ");
	private String viewError = "";

	public MainFrame(String mcuName) {
		super("MCU configuration - " + mcuName);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().add(toolBars, BorderLayout.NORTH);
		getContentPane().add(viewPanel, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setSize(1280, 860);
		MxSystem.getMxSystem().addPropertyChangeListener(evt -> {
			String name = evt.getPropertyName();
			if (name.equals("EventMcuSetIPParameter") || name.equals("EventGuiEditConstant") || name.equals("EventMcuChangeMode")) {
				projectPanel.setModified(true);
			}
		});
	}

	public ProjectPanel getMainPanel() { return projectPanel; }
	public JFrame getRootFrame() { return this; }
	public JPanel getViewPanel() { return viewPanel; }

	public void showView(Component ui) {
		viewPanel.removeAll();
		viewPanel.add(ui, BorderLayout.CENTER);
		viewPanel.revalidate();
	}

	@Override
	public void addCustomToolBar(JToolBar toolBar, int position) {
		toolBars.add(toolBar, Math.min(position, toolBars.getComponentCount()));
		toolBars.revalidate();
	}

	public void showViewError(String view, boolean error) {
		viewError = error ? view + ": configuration error" : "";
		updateStatus();
	}

	private void updateStatus() {
		status.setForeground(viewError.isEmpty() ? Color.BLACK : Color.RED);
		status.setText((projectPanel.isModified() ? "Project modified   " : "") + viewError + " ");
	}
}
