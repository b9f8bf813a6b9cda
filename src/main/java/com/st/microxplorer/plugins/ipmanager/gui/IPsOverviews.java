package com.st.microxplorer.plugins.ipmanager.gui;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.stobjects.STDiagramButton;
import com.st.microxplorer.util.IpGroupComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Predefined views of the system view: the IPs shown by the block diagram, grouped by category,
 * by context (execution or initialization) or by power domain, one button per IP showing its
 * configuration state. In the category view, one filter per category hides or shows its group.
 */
public class IPsOverviews extends JPanel {

	private static final long serialVersionUID = 1L;

	static final Logger log = LogManager.getLogger(IPsOverviews.class.getName());

	/** Group of the third-party packs, as the block diagram names it */
	private static final String THIRD_PARTY_GROUP = "ThirdParty";
	/** Title of the third-party packs in the filters */
	private static final String THIRD_PARTY_TITLE = "Software Packs";
	/** Group of the IPs without group */
	private static final String DEFAULT_GROUP = "Default";
	/** Group of the IPs assigned to no context */
	private static final String NO_CONTEXT_GROUP = "No Context";
	/** Group of the IPs without power domain */
	private static final String NO_POWER_DOMAIN_GROUP = "No Power Domain";

	/** Number of columns of groups */
	private static final int NB_COLUMNS = 2;
	/** Number of buttons per row in a group */
	private static final int NB_BUTTONS_PER_ROW = 2;
	/** Number of filters per row */
	private static final int NB_FILTERS_PER_ROW = 4;
	private static final int BTN_WIDTH = STGuiConst.resizeInt(130);
	private static final int BTN_HEIGHT = STGuiConst.resizeInt(30);
	/** Height of the third-party group, as ThirdPartyGroupPanel sets it */
	private static final int THIRD_PARTY_HEIGHT = STGuiConst.resizeInt(83);
	private static final int GAP = GroupPanel.GAP;

	// Icons are not enough to tell the state: the colour of the button tells it
	private static final Color CONFIGURED_COLOR = STGraphicChart.DarkGreen.getColor();
	private static final Color NOT_CONFIGURED_COLOR = STGraphicChart.Yellow.getColor();
	private static final Color NOT_USED_COLOR = STGraphicChart.LightGray.getColor();
	private static final Color ERROR_COLOR = STGraphicChart.Fuchsia.getColor();
	private static final Color SELECTED_COLOR = STGraphicChart.LightBlue.getColor();

	private static final Icon iconConfigOK = IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(16.0));
	private static final Icon iconToConfigure = IconsList.ToConfigureIcon.getIcon(STGuiConst.resizeInt(16.0));
	private static final Icon iconConfigIssue = IconsList.ConfigIssue.getIcon(STGuiConst.resizeInt(16.0));

	private final BlockDiagram diagram;
	private final Mcu mcu;
	private List<IP> ips;
	private List<String> usedIps;
	private List<IPUIPlugin> listOfPluginIP;
	private ArrayList<String> listViews;
	private String typeView;

	private final Map<String, IPUIPlugin> ipAndItsPlugin = new HashMap<String, IPUIPlugin>(); // IP name is the key
	private final Map<String, IPUIPlugin> initialIpAndItsPlugin = new HashMap<String, IPUIPlugin>(); // IP name is the key
	/** Last computed configuration state of each IP, by instance name */
	private final Map<String, String> ipStates = new HashMap<String, String>();
	/** Groups of the current view, with the names of the IPs shown in each */
	private Map<String, List<String>> ipsPerGroup = new LinkedHashMap<String, List<String>>();
	/** Buttons of the current view, by instance name (an IP may be in several groups) */
	private final Map<String, List<STDiagramButton>> ipButtons = new HashMap<String, List<STDiagramButton>>();
	private String currentIpName;

	/** Filters of the category view */
	private final List<Filter> listFilters = new ArrayList<Filter>();
	/** Filters of the category view, kept while another view is shown */
	private final List<Filter> listFiltersCategoryStatus = new ArrayList<Filter>();
	/** Filters saved with the project, empty as long as the user changed none */
	private final ArrayList<Filter> listSavedFilters = new ArrayList<Filter>();

	/** IPs whose button shows an error */
	private final List<String> errorIpStates = new ArrayList<String>();
	/** Used IPs in error */
	private final List<String> errorIps = new ArrayList<String>();

	/**
	 * Puts the cursor back once the block diagram has handled the click (it sets the wait cursor).
	 * Added before the diagram, so called after it.
	 */
	private final ActionListener cursorResetListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			((Component) e.getSource()).setCursor(Cursor.getDefaultCursor());
		}
	};

	/**
	 * Constructor
	 * @param diagram block diagram owning the views, listener of the buttons
	 * @param mcu the MCU
	 * @param ips IPs of the MCU
	 * @param usedIps names of the IPs the block diagram shows
	 * @param listOfPluginIP IP plug-ins, the generic one last
	 * @param listViews filter names of the offered views ("... by Category", ...)
	 * @param typeView view to show
	 */
	public IPsOverviews(BlockDiagram diagram, Mcu mcu, List<IP> ips, List<String> usedIps,
			List<IPUIPlugin> listOfPluginIP, ArrayList<String> listViews, String typeView) {
		super(new BorderLayout(0, GAP));
		this.diagram = diagram;
		this.mcu = mcu;
		this.ips = ips;
		this.usedIps = usedIps;
		this.listOfPluginIP = listOfPluginIP;
		this.listViews = listViews;
		setTypeView(typeView);
		setOpaque(true);
		setBackground(STGraphicChart.getWhiteBackgroundColor());
	}

	public void setIpsList(List<IP> ips) {
		this.ips = ips;
	}

	public void setUsedIps(List<String> usedIps) {
		this.usedIps = usedIps;
	}

	/**
	 * Set the IPs shown, and enable the plug-ins of those that are not yet enabled
	 * @param usedIps names of the IPs the block diagram shows
	 */
	public void setIPUsed(List<String> usedIps) {
		setUsedIps(usedIps);
		if (usedIps != null) {
			for (String name : usedIps) {
				IPUIPlugin plugin = ipAndItsPlugin.get(name);
				if (plugin != null && !plugin.isPluginEnabled()) {
					plugin.onEnablePlugin();
				}
			}
		}
	}

	public void setListOfPluginIP(List<IPUIPlugin> listOfPluginIP) {
		this.listOfPluginIP = listOfPluginIP;
	}

	/**
	 * @param listViews filter names of the offered views ("... by Category", ...)
	 */
	public void setListViews(ArrayList<String> listViews) {
		this.listViews = listViews;
	}

	/**
	 * Set the view; a view that is not offered gives the category view
	 * @param typeView "... by Category", "... by Context Execution", ...
	 */
	public void setTypeView(String typeView) {
		if (typeView == null || (listViews != null && !listViews.isEmpty() && !listViews.contains(typeView))) {
			this.typeView = BlockDiagram.CONSTANT_CATEGORY;
		} else {
			this.typeView = typeView;
		}
	}

	public Map<String, IPUIPlugin> getipAndItsPlugin() {
		return ipAndItsPlugin;
	}

	public Map<String, IPUIPlugin> getinitialIpAndItsPlugin() {
		return initialIpAndItsPlugin;
	}

	/**
	 * Draw the given view. The first display of a project (or of an empty mapping) maps the IPs
	 * with their plug-ins and starts with every category shown.
	 * @param typeView "... by Category", "... by Context Execution", ...
	 * @param firstDisplay true for the first display of a project
	 */
	public void DisplayView(String typeView, boolean firstDisplay) {
		setTypeView(typeView);
		if (firstDisplay) {
			listFilters.clear();
			listFiltersCategoryStatus.clear();
			listSavedFilters.clear();
		}
		if (firstDisplay || ipAndItsPlugin.isEmpty()) {
			ipStates.clear();
			errorIpStates.clear();
			errorIps.clear();
			mapIpsWithPlugins();
		}
		createListIPPerColumn();
	}

	/**
	 * Give each IP of the MCU an instance of the first plug-in available for it. An IP keeps its
	 * plug-in instance when the same plug-in class still serves it.
	 */
	public void mapIpsWithPlugins() {
		if (mcu == null || listOfPluginIP == null) {
			return;
		}
		Map<String, IPUIPlugin> previous = new HashMap<String, IPUIPlugin>(ipAndItsPlugin);
		ipAndItsPlugin.clear();
		initialIpAndItsPlugin.clear();
		for (IP ip : mcu.getListOfIP()) {
			String name = ip.getInstanceName();
			IPUIPlugin model = findPlugin(name);
			if (model == null) {
				continue;
			}
			IPUIPlugin plugin = previous.remove(name);
			if (plugin == null || plugin.getClass() != model.getClass()) {
				if (plugin != null) {
					plugin.onDisable();
				}
				try {
					plugin = model.getClass().getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					log.error("Cannot create the plug-in " + model.getClass().getName() + " of " + name, e);
					continue;
				}
			}
			plugin.setMcu(mcu);
			plugin.setIP(ip);
			plugin.setName(name);
			plugin.setDiagram(diagram);
			plugin.setOverview(this);
			if (ipStates.containsKey(name)) {
				plugin.mState = ipStates.get(name);
			}
			ipAndItsPlugin.put(name, plugin);
			initialIpAndItsPlugin.put(name, plugin);
			if ((isShown(name) || ip.isUsed()) && !plugin.isPluginEnabled()) {
				plugin.onEnablePlugin();
			}
		}
		for (IPUIPlugin plugin : previous.values()) {
			plugin.onDisable();
		}
	}

	/**
	 * @return the first plug-in available for the IP, null if none
	 */
	private IPUIPlugin findPlugin(String name) {
		for (IPUIPlugin plugin : listOfPluginIP) {
			try {
				if (plugin.isAvaibleFor(name)) {
					return plugin;
				}
			} catch (Exception e) {
				log.error("Cannot check the plug-in " + plugin.getClass().getName() + " for " + name, e);
			}
		}
		return null;
	}

	/**
	 * @return true when the block diagram shows the IP
	 */
	private boolean isShown(String name) {
		if (usedIps != null && usedIps.contains(name)) {
			return true;
		}
		// without HAL support the block diagram shows only GPIO, as soon as pins are mapped
		return mcu != null && !mcu.isHALSupported() && name.equals("GPIO") && !mcu.getMappedPins().isEmpty();
	}

	/**
	 * Group the shown IPs for the current view and draw the groups in columns.
	 */
	public void createListIPPerColumn() {
		removeAll();
		ipButtons.clear();
		if (ips != null) {
			ipsPerGroup = createGroups();
			boolean categoryView = BlockDiagram.CONSTANT_CATEGORY.equals(typeView);
			if (categoryView) {
				updateListFilters();
				add(createFiltersPanel(), BorderLayout.NORTH);
			}
			List<GroupPanel> groupPanels = new ArrayList<GroupPanel>();
			for (Map.Entry<String, List<String>> group : ipsPerGroup.entrySet()) {
				if (categoryView && !isCategoryShown(group.getKey())) {
					continue;
				}
				groupPanels.add(createGroupPanel(group.getKey(), group.getValue(), categoryView));
			}
			add(createColumnsPanel(groupPanels), BorderLayout.CENTER);
			for (String name : ipButtons.keySet()) {
				updateBtnsStatus(name, getState(name));
			}
			setCurrentIpName(currentIpName);
		}
		revalidate();
		repaint();
		if (diagram != null) {
			diagram.revalidate();
			diagram.repaint();
		}
	}

	/**
	 * @return the groups of the current view, each with the names of its shown IPs
	 */
	private Map<String, List<String>> createGroups() {
		List<IP> shownIps = new ArrayList<IP>();
		for (IP ip : ips) {
			if (isShown(ip.getInstanceName())) {
				shownIps.add(ip);
			}
		}
		switch (typeView) {
			case BlockDiagram.CONSTANT_CONTEXTEXECUTION:
				return groupByContext(shownIps, false);
			case BlockDiagram.CONSTANT_CONTEXTINITIALIZATION:
				return groupByContext(shownIps, true);
			case BlockDiagram.CONSTANT_POWERDOMAIN:
				return groupByPowerDomain(shownIps);
			default:
				return groupByCategory(shownIps);
		}
	}

	/**
	 * One group per category of the MCU (case ignored), the third-party packs only when one is
	 * shown.
	 */
	private Map<String, List<String>> groupByCategory(List<IP> shownIps) {
		Map<String, List<String>> groups = new TreeMap<String, List<String>>(new IpGroupComparator());
		for (IP ip : ips) {
			if (!groups.containsKey(getIpGroup(ip))) {
				groups.put(getIpGroup(ip), new ArrayList<String>());
			}
		}
		for (IP ip : shownIps) {
			groups.get(getIpGroup(ip)).add(ip.getInstanceName());
		}
		if (groups.containsKey(THIRD_PARTY_GROUP) && groups.get(THIRD_PARTY_GROUP).isEmpty()) {
			groups.remove(THIRD_PARTY_GROUP);
		}
		return new LinkedHashMap<String, List<String>>(groups);
	}

	/**
	 * Group of an IP, by the block diagram's rule: third-party packs in their own group, IPs
	 * without group in the default one
	 */
	private static String getIpGroup(IP ip) {
		if (ip instanceof ThirdPartySw) {
			return THIRD_PARTY_GROUP;
		}
		if (ip.getIPGroup() != null && !ip.getIPGroup().isEmpty()) {
			return ip.getIPGroup();
		}
		return DEFAULT_GROUP;
	}

	/**
	 * One group per context of the MCU. An IP is in each context it is assigned to, or only in
	 * the first one (the one that initializes it); IPs in no context make a group of their own.
	 */
	private Map<String, List<String>> groupByContext(List<IP> shownIps, boolean initializationOnly) {
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		for (Context context : mcu.getContexts()) {
			groups.put(context.getName(), new ArrayList<String>());
		}
		List<String> noContext = new ArrayList<String>();
		for (IP ip : shownIps) {
			List<Context> contexts = ip.getContextAllowed() == null ? null : ip.getContextAllowed().getContextsContainingIP();
			if (contexts == null || contexts.isEmpty()) {
				noContext.add(ip.getInstanceName());
				continue;
			}
			for (Context context : contexts) {
				if (!groups.containsKey(context.getName())) {
					groups.put(context.getName(), new ArrayList<String>());
				}
				groups.get(context.getName()).add(ip.getInstanceName());
				if (initializationOnly) {
					break;
				}
			}
		}
		if (!noContext.isEmpty()) {
			groups.put(NO_CONTEXT_GROUP, noContext);
		}
		return groups;
	}

	/**
	 * One group per power domain of the MCU; IPs without power domain make a group of their own.
	 */
	private Map<String, List<String>> groupByPowerDomain(List<IP> shownIps) {
		Map<String, List<String>> domains = new TreeMap<String, List<String>>();
		for (IP ip : ips) {
			if (!ip.getPowerDomainName().isEmpty() && !domains.containsKey(ip.getPowerDomainName())) {
				domains.put(ip.getPowerDomainName(), new ArrayList<String>());
			}
		}
		List<String> noDomain = new ArrayList<String>();
		for (IP ip : shownIps) {
			if (ip.getPowerDomainName().isEmpty()) {
				noDomain.add(ip.getInstanceName());
			} else {
				domains.get(ip.getPowerDomainName()).add(ip.getInstanceName());
			}
		}
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>(domains);
		if (!noDomain.isEmpty()) {
			groups.put(NO_POWER_DOMAIN_GROUP, noDomain);
		}
		return groups;
	}

	/**
	 * @return the panel of one group with the buttons of its IPs
	 */
	private GroupPanel createGroupPanel(String group, List<String> names, boolean categoryView) {
		int width = NB_BUTTONS_PER_ROW * BTN_WIDTH + (NB_BUTTONS_PER_ROW - 1) * GAP;
		GroupPanel panel;
		if (categoryView && THIRD_PARTY_GROUP.equalsIgnoreCase(group)) {
			panel = new ThirdPartyGroupPanel(names, width, group, NB_BUTTONS_PER_ROW, new Dimension(width, THIRD_PARTY_HEIGHT));
			for (STDiagramButton btn : panel.getIpBtnList()) {
				addButton(btn);
			}
		} else {
			int rows = (names.size() + NB_BUTTONS_PER_ROW - 1) / NB_BUTTONS_PER_ROW;
			int height = rows * BTN_HEIGHT + Math.max(0, rows - 1) * GAP;
			panel = new GroupPanel(group, new Dimension(width, height), NB_BUTTONS_PER_ROW);
			for (String name : names) {
				STDiagramButton btn = new STDiagramButton(name);
				btn.setName(name);
				btn.setMargin(new Insets(1, 2, 1, 2));
				btn.setFont(STFonts.getFONT_XSMALL_BOLD());
				panel.addIpButton(btn);
				addButton(btn);
			}
		}
		panel.setMinimumSize(panel.getPreferredSize());
		panel.setMaximumSize(panel.getPreferredSize());
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return panel;
	}

	private void addButton(STDiagramButton btn) {
		btn.addActionListener(cursorResetListener);
		btn.addActionListener(diagram);
		btn.setFocusPainted(false);
		if (!ipButtons.containsKey(btn.getName())) {
			ipButtons.put(btn.getName(), new ArrayList<STDiagramButton>());
		}
		ipButtons.get(btn.getName()).add(btn);
	}

	/**
	 * Lay the groups out in columns, each group going to the column that is the shortest so far.
	 */
	private JPanel createColumnsPanel(List<GroupPanel> groupPanels) {
		JPanel columnsPanel = new JPanel();
		columnsPanel.setLayout(new BoxLayout(columnsPanel, BoxLayout.X_AXIS));
		columnsPanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
		int nbColumns = Math.max(1, Math.min(NB_COLUMNS, groupPanels.size()));
		JPanel[] columns = new JPanel[nbColumns];
		int[] heights = new int[nbColumns];
		for (int i = 0; i < nbColumns; i++) {
			columns[i] = new JPanel();
			columns[i].setLayout(new BoxLayout(columns[i], BoxLayout.Y_AXIS));
			columns[i].setBackground(STGraphicChart.getWhiteBackgroundColor());
			columns[i].setAlignmentY(Component.TOP_ALIGNMENT);
		}
		for (GroupPanel panel : groupPanels) {
			int shortest = 0;
			for (int i = 1; i < nbColumns; i++) {
				if (heights[i] < heights[shortest]) {
					shortest = i;
				}
			}
			if (heights[shortest] > 0) {
				columns[shortest].add(Box.createRigidArea(new Dimension(0, GAP)));
			}
			columns[shortest].add(panel);
			heights[shortest] += panel.getPreferredSize().height + GAP;
		}
		for (int i = 0; i < nbColumns; i++) {
			columns[i].add(Box.createVerticalGlue());
			if (i > 0) {
				columnsPanel.add(Box.createRigidArea(new Dimension(GAP, 0)));
			}
			columnsPanel.add(columns[i]);
		}
		return columnsPanel;
	}

	/**
	 * @return the check boxes of the category filters
	 */
	private JPanel createFiltersPanel() {
		JPanel filtersPanel = new JPanel(new GridLayout(0, NB_FILTERS_PER_ROW, GAP, 0));
		filtersPanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
		TitledBorder title = BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(STGraphicChart.getDarkGreyBackgroundColor(), 1, false), "Categories shown");
		title.setTitleFont(STFonts.getFONT_SMALL_BOLD());
		filtersPanel.setBorder(title);
		for (final Filter filter : listFilters) {
			String text = THIRD_PARTY_GROUP.equalsIgnoreCase(filter.getName()) ? THIRD_PARTY_TITLE : filter.getName();
			final JCheckBox checkBox = new JCheckBox(text, filter.isShown());
			checkBox.setName(filter.getName());
			checkBox.setBackground(STGraphicChart.getWhiteBackgroundColor());
			checkBox.setFont(STFonts.getFONT_XSMALL_REGULAR());
			checkBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					filter.setShown(checkBox.isSelected());
					saveListSavedFilters();
					createListIPPerColumn();
				}
			});
			filtersPanel.add(checkBox);
		}
		return filtersPanel;
	}

	/**
	 * Make the filters follow the categories of the view, keeping the state of the known ones.
	 */
	private void updateListFilters() {
		List<Filter> filters = new ArrayList<Filter>();
		for (String group : ipsPerGroup.keySet()) {
			Filter filter = findFilter(listFilters, group);
			if (filter == null) {
				Filter saved = findFilter(listSavedFilters, group);
				filter = new Filter(group, saved == null || saved.isShown());
			}
			filters.add(filter);
		}
		listFilters.clear();
		listFilters.addAll(filters);
	}

	private boolean isCategoryShown(String group) {
		Filter filter = findFilter(listFilters, group);
		return filter == null || filter.isShown();
	}

	private static Filter findFilter(List<Filter> filters, String name) {
		for (Filter filter : filters) {
			if (filter.getName().equalsIgnoreCase(name)) {
				return filter;
			}
		}
		return null;
	}

	private static List<Filter> copyFilters(List<Filter> filters) {
		List<Filter> copy = new ArrayList<Filter>();
		for (Filter filter : filters) {
			if (filter != null && filter.getName() != null) {
				copy.add(new Filter(filter));
			}
		}
		return copy;
	}

	/**
	 * @return the filters of the category view (empty in the other views)
	 */
	public List<Filter> getListFilters() {
		return listFilters;
	}

	/**
	 * Keep the states of the category filters while another view is shown
	 */
	public void saveListFiltersCategoryStatus() {
		listFiltersCategoryStatus.clear();
		listFiltersCategoryStatus.addAll(copyFilters(listFilters));
	}

	/**
	 * Put back the states of the category filters kept by {@link #saveListFiltersCategoryStatus()}
	 */
	public void setListFilters() {
		listFilters.clear();
		listFilters.addAll(copyFilters(listFiltersCategoryStatus));
	}

	/**
	 * Show every category
	 */
	public void resetListFilters() {
		for (Filter filter : listFilters) {
			filter.setShown(true);
		}
		listFiltersCategoryStatus.clear();
		listSavedFilters.clear();
	}

	/**
	 * @return the filters saved with the project, empty as long as the user changed none
	 */
	public ArrayList<Filter> getListSavedFilters() {
		return listSavedFilters;
	}

	/**
	 * Keep the category filters with the project, once the user has changed one
	 */
	public void saveListSavedFilters() {
		if (listFilters.isEmpty()) {
			return;
		}
		boolean changed = !listSavedFilters.isEmpty();
		for (Filter filter : listFilters) {
			changed = changed || !filter.isShown();
		}
		if (changed) {
			listSavedFilters.clear();
			listSavedFilters.addAll(copyFilters(listFilters));
		}
	}

	/**
	 * Give the category filters the states saved with the project
	 */
	public void setListSavedFilters() {
		for (Filter filter : listFilters) {
			Filter saved = findFilter(listSavedFilters, filter.getName());
			if (saved != null) {
				filter.setShown(saved.isShown());
			}
		}
	}

	/**
	 * Apply the filters read back with the project, and redraw
	 * @param savedFilters filters saved with the project
	 */
	public void setListSavedFiltersInIoc(ArrayList<Filter> savedFilters) {
		listSavedFilters.clear();
		listSavedFilters.addAll(copyFilters(savedFilters));
		for (List<Filter> filters : Arrays.asList(listFilters, listFiltersCategoryStatus)) {
			for (Filter filter : filters) {
				Filter saved = findFilter(listSavedFilters, filter.getName());
				if (saved != null) {
					filter.setShown(saved.isShown());
				}
			}
		}
		createListIPPerColumn();
	}

	/**
	 * @return the known state of the IP, computed when unknown
	 */
	private String getState(String name) {
		String state = ipStates.get(name);
		if (state == null) {
			state = computeState(name);
		}
		return state;
	}

	/**
	 * Compute the configuration state of an IP: by its plug-in when the plug-in has its own rule,
	 * otherwise by a parameter manager (not used, not configured, error or configured). The
	 * plug-in's state is kept in step.
	 */
	private String computeState(String name) {
		IP ip = mcu == null ? null : mcu.getIP(name);
		if (ip == null) {
			return ButtonStateConstants.NOT_USED;
		}
		IPUIPlugin plugin = ipAndItsPlugin.get(name);
		String state = ipStates.get(name);
		try {
			if (plugin != null && hasOwnConfigurationState(plugin)) {
				plugin.setConfigurationState();
				state = plugin.mState;
			} else {
				ParamManager manager = new ParamManager(ip);
				// a temporary manager: not one of the block diagram's
				BlockDiagram.unrecordParamManager(manager);
				manager.setConfigurationState();
				state = manager.getConfigurationState();
			}
		} catch (Exception e) {
			log.error("Cannot compute the configuration state of " + name, e);
		}
		if (state == null) {
			state = ButtonStateConstants.NOT_USED;
		}
		if (plugin != null) {
			plugin.mState = state;
		}
		ipStates.put(name, state);
		return state;
	}

	/**
	 * @return true when the plug-in computes the state by its own rule
	 */
	private static boolean hasOwnConfigurationState(IPUIPlugin plugin) {
		try {
			return plugin.getClass().getMethod("setConfigurationState").getDeclaringClass() != IPUIPlugin.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * Compute again the configuration state of an IP and show it; the error flag of the view
	 * follows.
	 * @param name instance name of the IP
	 */
	public void setConfigState(String name) {
		if (name == null || mcu == null || mcu.getIP(name) == null) {
			return;
		}
		String state = computeState(name);
		updateBtnsStatus(name, state);
		boolean inError = ButtonStateConstants.ERROR.equals(state) && isShown(name);
		if (inError != errorIps.contains(name)) {
			ghatherIpErrorStates();
			checkBlockDiagramState();
		}
	}

	/**
	 * Show a state on the buttons of an IP: colour, icon and tool tip
	 * @param name instance name of the IP
	 * @param state NOT_USED, NOT_CONFIGURED, CONFIGURED or Error
	 */
	public void updateBtnsStatus(String name, String state) {
		if (name == null) {
			return;
		}
		if (state == null) {
			state = ButtonStateConstants.NOT_USED;
		}
		ipStates.put(name, state);
		if (ButtonStateConstants.ERROR.equals(state) && isShown(name)) {
			if (!errorIpStates.contains(name)) {
				errorIpStates.add(name);
			}
		} else {
			errorIpStates.remove(name);
		}
		List<STDiagramButton> buttons = ipButtons.get(name);
		if (buttons == null) {
			return;
		}
		Color background;
		Color foreground = STGraphicChart.getBlackFontColor();
		Icon icon;
		String stateText;
		switch (state) {
			case ButtonStateConstants.CONFIGURED:
				background = CONFIGURED_COLOR;
				foreground = Color.WHITE;
				icon = iconConfigOK;
				stateText = "Configured";
				break;
			case ButtonStateConstants.NOT_CONFIGURED:
				background = NOT_CONFIGURED_COLOR;
				icon = iconToConfigure;
				stateText = "Not configured";
				break;
			case ButtonStateConstants.ERROR:
				background = ERROR_COLOR;
				foreground = Color.WHITE;
				icon = iconConfigIssue;
				stateText = "Configuration error";
				break;
			default:
				background = NOT_USED_COLOR;
				icon = null;
				stateText = "Not used";
				break;
		}
		for (STDiagramButton btn : buttons) {
			// a pack's button keeps its pack name and tool tip, with the room it was sized for
			if (name.equals(btn.getText())) {
				btn.setToolTipText(name + ": " + stateText);
				btn.setIcon(icon);
			}
			btn.setBackground(background);
			btn.setForeground(foreground);
			btn.setOpaque(true);
			btn.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Mark the button of the selected IP
	 * @param name instance name of the selected IP, null for none
	 */
	public void setCurrentIpName(String name) {
		currentIpName = name;
		Border normal = UIManager.getBorder("Button.border");
		Border selected = BorderFactory.createLineBorder(SELECTED_COLOR, STGuiConst.resizeInt(3));
		for (Map.Entry<String, List<STDiagramButton>> entry : ipButtons.entrySet()) {
			for (JComponent btn : entry.getValue()) {
				btn.setBorder(entry.getKey().equals(name) ? selected : normal);
			}
		}
	}

	/**
	 * Compute again the state of one IP and show it
	 * @param name instance name of the IP
	 */
	public void updateDiagram(String name) {
		setConfigState(name);
		repaint();
	}

	/**
	 * Draw the current view again, for the IPs shown now
	 */
	public void updateAllDiagram() {
		if (ips == null) {
			return;
		}
		createListIPPerColumn();
	}

	/**
	 * Show again the known states on the buttons
	 */
	public void refresh() {
		for (String name : new ArrayList<String>(ipButtons.keySet())) {
			updateBtnsStatus(name, getState(name));
		}
		setCurrentIpName(currentIpName);
		revalidate();
		repaint();
	}

	/**
	 * Collect the shown IPs whose state is Error
	 */
	public void ghatherIpErrorStates() {
		errorIps.clear();
		if (mcu == null) {
			return;
		}
		for (IP ip : mcu.getListOfIP()) {
			String name = ip.getInstanceName();
			if (isShown(name) && ButtonStateConstants.ERROR.equals(ipStates.get(name))) {
				errorIps.add(name);
			}
		}
	}

	/**
	 * @return the IPs whose button shows an error
	 */
	public List<String> getErrorIpStatesList() {
		return errorIpStates;
	}

	/**
	 * @return the shown IPs in error, as collected by {@link #ghatherIpErrorStates()}
	 */
	public List<String> getErrorIpsList() {
		return errorIps;
	}

	/**
	 * Tell whether an IP is in error (EventGuiConfigurationError, Boolean.TRUE when one is)
	 */
	public void checkBlockDiagramState() {
		MxSystem.getMxSystem().firePropertyChange("EventGuiConfigurationError", null, Boolean.valueOf(!errorIps.isEmpty()));
	}

	/**
	 * Hand the state of each IP to the code generation
	 */
	public void updateIpsStatusForCodeGeneration() {
		if (mcu == null) {
			return;
		}
		for (IP ip : mcu.getListOfIP()) {
			CodeGenerator.getIpStates().put(ip.getInstanceName(), getState(ip.getInstanceName()));
		}
	}
}
