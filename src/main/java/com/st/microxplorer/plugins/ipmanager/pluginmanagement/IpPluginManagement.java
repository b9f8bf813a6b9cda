package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.Section;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.gui.IPsOverviews;
import com.st.microxplorer.plugins.ipmanager.util.OverviewsReport;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Management of the IP plug-ins and of the UI of the configuration view: a split pane with the
 * system view (block diagram) on one side and the configuration panel of the selected IP on the
 * other.
 */
public class IpPluginManagement implements PropertyChangeListener {
	/**
	 * the logger
	 */
	static final Logger log = LogManager.getLogger(IpPluginManagement.class.getName());

	/**
	 * Largest share of the view's width given to the system view at the start of a project
	 */
	private static final double SYSTEM_VIEW_MAX_SHARE = 0.65;

	/**
	 * The IP plug-ins, the generic one last
	 */
	private static List<IPUIPlugin> listOfPluginIP;

	/**
	 * The last created management, told of the plug-ins registered later
	 */
	private static IpPluginManagement current;

	/**
	 * The host's panel showing the view
	 */
	private final JPanel parentPanel;

	private BlockDiagram systemView;
	private STScrollPane systemViewScrollPane;
	private JPanel ipConfPanelContainer;
	private JSplitPane splitPane;
	private Component shownIpConfPanel;

	/**
	 * Constructor
	 * @param parentPanel the host's panel showing the view
	 */
	public IpPluginManagement(JPanel parentPanel) {
		this.parentPanel = parentPanel;
		current = this;
	}

	/**
	 * @return the IP plug-ins, the generic plug-in last
	 */
	public static synchronized List<IPUIPlugin> getListOfPluginIP() {
		if (listOfPluginIP == null) {
			listOfPluginIP = new CopyOnWriteArrayList<IPUIPlugin>();
			listOfPluginIP.add(new GenericIPUIPlugin());
		}
		return listOfPluginIP;
	}

	/**
	 * Register an IP plug-in ahead of the others, for the IPs matching the given match.
	 * @param pluginClass IPUIPlugin class, with a constructor without argument
	 * @param match match of the IPs served, example: "Instance Name=RCC_DMA"
	 */
	public static void registerViewForDebug(Class pluginClass, String match) {
		IPUIPlugin plugin;
		try {
			plugin = (IPUIPlugin) pluginClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			log.error("Cannot register the IP plug-in " + pluginClass, e);
			return;
		}
		plugin.setIpMatch(match);
		getListOfPluginIP().add(0, plugin);
		final IpPluginManagement management = current;
		if (management != null) {
			Runnable update = new Runnable() {
				@Override
				public void run() {
					management.takeListOfPluginIP();
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				update.run();
			} else {
				SwingUtilities.invokeLater(update);
			}
		}
	}

	/**
	 * Hand the list of plug-ins to the system view and map its IPs again
	 */
	private void takeListOfPluginIP() {
		if (systemView == null) {
			return;
		}
		systemView.setListOfPluginIP(getListOfPluginIP());
		IPsOverviews views = systemView.getPredefinedViews();
		if (views != null && !views.getipAndItsPlugin().isEmpty()) {
			views.setListOfPluginIP(systemView.getListOfPluginIP());
			views.mapIpsWithPlugins();
			for (String ipName : new ArrayList<String>(views.getipAndItsPlugin().keySet())) {
				views.setConfigState(ipName);
			}
			views.updateAllDiagram();
		}
	}

	/**
	 * Register the IP plug-ins of a folder (a third-party pack's plugins/ip/ folder): the
	 * plug-ins that its META-INF/services/ file names, found in the folder or in its jars.
	 * @param folder folder of the plug-ins
	 * @param updateDiagram true to hand the new list to the system view
	 */
	public void addPlugins(File folder, boolean updateDiagram) {
		List<URL> urls = new ArrayList<URL>();
		try {
			urls.add(folder.toURI().toURL());
			File[] jars = folder.listFiles();
			if (jars != null) {
				for (File jar : jars) {
					if (jar.isFile() && jar.getName().toLowerCase().endsWith(".jar")) {
						urls.add(jar.toURI().toURL());
					}
				}
			}
		} catch (Exception e) {
			log.error("Cannot read the plug-in folder " + folder, e);
			return;
		}
		// the loader stays open: the plug-ins load their classes through it as long as they live
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), IPUIPlugin.class.getClassLoader());
		Iterator<IPUIPlugin> plugins = ServiceLoader.load(IPUIPlugin.class, loader).iterator();
		while (true) {
			try {
				if (!plugins.hasNext()) {
					break;
				}
				IPUIPlugin plugin = plugins.next();
				if (!isRegistered(plugin)) {
					getListOfPluginIP().add(0, plugin);
					log.info("IP plug-in " + plugin.getClass().getName() + " registered for " + plugin.getIpMatch());
				}
			} catch (ServiceConfigurationError e) {
				log.error("Cannot load an IP plug-in of " + folder, e);
			}
		}
		if (updateDiagram && systemView != null) {
			systemView.setListOfPluginIP(getListOfPluginIP());
		}
	}

	/**
	 * @return true when a plug-in of the same class and match is registered
	 */
	private static boolean isRegistered(IPUIPlugin plugin) {
		for (IPUIPlugin registered : getListOfPluginIP()) {
			if (registered.getClass().getName().equals(plugin.getClass().getName())
					&& registered.getIpMatch().equals(plugin.getIpMatch())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Create the UI of the view: the system view beside the configuration panel of the selected
	 * IP, which the system view publishes with EventGuiStatus.
	 */
	public void createSplitePane() {
		systemView = new BlockDiagram(MxSystem.getMxMcu(), getListOfPluginIP());
		systemViewScrollPane = new STScrollPane(systemView);
		systemViewScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		systemViewScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		systemViewScrollPane.getVerticalScrollBar().setUnitIncrement(16);
		ipConfPanelContainer = new JPanel(new BorderLayout());
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, systemViewScrollPane, ipConfPanelContainer);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		splitPane.setResizeWeight(0.5);
		// registered after the system view: told of each event once the system view has handled it
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}

	/**
	 * @return the UI of the view
	 */
	public Component getSplitePane() {
		if (splitPane == null) {
			createSplitePane();
		}
		return splitPane;
	}

	/**
	 * @return the system view
	 */
	public BlockDiagram getSystemViewPanel() {
		return systemView;
	}

	/**
	 * Get the configuration panel of an IP, built if needed
	 * @param ipName instance name of the IP ("GPIO" for the pin configuration)
	 * @return the panel, null when the IP has none
	 */
	public Component getipConfPanel(String ipName) {
		if (systemView == null || ipName == null) {
			return null;
		}
		Component panel = systemView.getIpPanel(ipName);
		if (panel == null && systemView.getPredefinedViews() != null
				&& systemView.getPredefinedViews().getipAndItsPlugin().containsKey(ipName)) {
			systemView.getIPConfigPanel(ipName, false);
			panel = systemView.getIpPanel(ipName);
		}
		return panel;
	}

	/**
	 * Draw the system view again
	 */
	public void updateAllDiagram() {
		if (systemView != null && systemView.getPredefinedViews() != null) {
			systemView.getPredefinedViews().updateAllDiagram();
		}
	}

	/**
	 * The view is left: the shown configuration panel goes away
	 */
	public void deactivateDiagram() {
		showIpConfPanel(null);
	}

	/**
	 * Generate the code of the IPs through their plug-ins
	 * @return the settings to add to the toolchain, null if none
	 */
	public HashMap<String, HashMap<String, String>> generateCode(String strPathFile, IProgressBarMonitor monitor) {
		if (systemView == null) {
			return null;
		}
		return systemView.generateCode(strPathFile, monitor);
	}

	/**
	 * Let each mapped plug-in give its code inputs again
	 */
	public void setSpecificCodeInputs() {
		if (systemView == null || systemView.getPredefinedViews() == null) {
			return;
		}
		for (IPUIPlugin plugin : systemView.getPredefinedViews().getipAndItsPlugin().values()) {
			try {
				plugin.clearInputs();
				plugin.setSpecificCodeInput();
			} catch (Exception e) {
				log.error("Cannot set the code inputs of " + plugin.getName(), e);
			}
		}
	}

	/**
	 * Add to the chapter one section per view of the system view, with the image of the diagram
	 * in that view. The view shown before is selected again afterwards.
	 */
	public void getOverviewsReport(Chapter chapter, Document document) {
		if (systemView == null || systemView.getListViews() == null || systemView.getPredefinedViews() == null) {
			return;
		}
		List<String> views = new ArrayList<String>(systemView.getListViews());
		String shownView = systemView.switchViewButtonName(systemView.getTypeView());
		OverviewsReport report = new OverviewsReport(chapter, document);
		IPsOverviews overviews = systemView.getPredefinedViews();
		for (String view : views) {
			if (views.size() > 1) {
				systemView.selectOneButtonView(view);
			}
			// lay the view out now: it is drawn into an image before the screen is refreshed
			Dimension size = overviews.getPreferredSize();
			overviews.setSize(size);
			overviews.validate();
			Section section = report.addTitleSection(view, chapter);
			report.addViewSection(overviews, view, new Dimension(Math.max(1, size.width), size.height), chapter, section);
		}
		if (views.size() > 1) {
			systemView.selectOneButtonView(shownView);
		}
		overviews.revalidate();
		overviews.repaint();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		switch (evt.getPropertyName()) {
			case "EventGuiStatus":
				if ("UpdatepanelConfig".equals(evt.getOldValue())) {
					showIpConfPanel(evt.getNewValue() instanceof Component ? (Component) evt.getNewValue() : null);
				}
				break;
			case "EventGuiIPSelected":
				// an IP selected again keeps the panel the system view built for it
				if (systemView != null && evt.getOldValue() != null) {
					Component panel = systemView.getIpPanel(evt.getOldValue().toString());
					if (panel != null && panel != shownIpConfPanel) {
						showIpConfPanel(panel);
					}
				}
				break;
			case "EventMcuRemoveThirdParty":
				// a removed pack's panel goes with it
				for (Object name : (List<?>) evt.getNewValue()) {
					if (systemView != null && systemView.getIpPanel(name.toString()) == shownIpConfPanel) {
						showIpConfPanel(null);
					}
				}
				break;
			case "EventMxSystemChangeProject":
			case "EventMxSystemImportProject":
			case "EventMxSystemChangeConfig":
			case "EventMxSystemCloseProject":
				// the system view forgets the panels of the previous project
				showIpConfPanel(null);
				if (systemView != null) {
					systemView.revalidate();
					systemView.repaint();
				}
				if (splitPane != null && evt.getPropertyName().equals("EventMxSystemChangeProject")) {
					// once laid out, the system view gets its width, up to a share of the view
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							placeDivider();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Give the system view its preferred width, at most SYSTEM_VIEW_MAX_SHARE of the view
	 */
	private void placeDivider() {
		int width = splitPane.getWidth();
		if (width > 0) {
			int preferred = splitPane.getInsets().left + systemViewScrollPane.getPreferredSize().width;
			splitPane.setDividerLocation(Math.min(preferred, (int) (width * SYSTEM_VIEW_MAX_SHARE)));
		}
	}

	/**
	 * Show a configuration panel beside the system view
	 * @param panel the panel, null for none
	 */
	private void showIpConfPanel(Component panel) {
		shownIpConfPanel = panel;
		if (ipConfPanelContainer == null) {
			return;
		}
		ipConfPanelContainer.removeAll();
		if (panel != null) {
			ipConfPanelContainer.add(panel, BorderLayout.CENTER);
		}
		ipConfPanelContainer.revalidate();
		ipConfPanelContainer.repaint();
		if (parentPanel != null) {
			parentPanel.revalidate();
		}
	}
}
