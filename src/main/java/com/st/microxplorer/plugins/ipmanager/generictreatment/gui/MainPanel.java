/*
 * Builds the tabbed configuration panel for one peripheral instance. It holds parameter tabs from
 * the ParamManager (or a no-configuration warning), an optional User Constants tab, tabs for
 * shared components such as DMA, NVIC or GPIO, an optional RTOS tab, a RIF Features tab and an
 * About page. The constructors copy the manager's shared-component collections, call createTabs,
 * and register this panel as a property listener on the manager and on MxSystem; cleanUp removes
 * those listeners. Apply, OK, cancel and restore fan out to each view in ipParametersTabs, the
 * constants tab, any added tabs and the shared-component listeners. Tab icons are set by position,
 * so they depend on the order in which tabs were added. The selected tab title is saved per IP
 * name and restored after each rebuild.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.st.components.swing.ActionDoneListener;
import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.GPIOService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.rif.RIFService;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.mcu.rtos.data.RtosUserConfigurationPanelBuilder;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamTabInterface;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.util.DuplicationUtils;
import com.st.microxplorer.plugins.ipmanager.util.ExternalApplication;
import com.st.microxplorer.plugins.rifAwareIps.pinoutUi.IpFeaturesTablePanel;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listens for TAB_STATUS_CHANGED and EventMcuSetBSP events. The events come from the ParamManager,
 * MxSystem and the shared-component firers.
 */
public class MainPanel extends JPanel
    implements PropertyChangeListener,ButtonStateConstants    {
	static final Logger log = LogManager.getLogger(MainPanel.class.getName());
	private static final long serialVersionUID = 1L;
	
	/**
	 * Refilled from paramManager.getIpParameters on every createTabs. A null or empty list routes
	 * the build to the warning or RTOS branch.
	 */
	protected List<Parameter> parameters;
	/**
	 * Listeners told about OK, APPLY, CANCEL, RESTORE and UPDATE with this IP. The restore action
	 * casts each one to IPUIPlugin, so every entry must be one.
	 */
	protected List<ActionDoneListener> sharedComponentsActions;
	/**
	 * State strings read by position in updateTabIcons; "NOT_CONFIGURED", "CONFIGURED" and "Error"
	 * each map to an icon.
	 */
	protected List<String> sharedComponentsStates;
	/**
	 * Keyed like sharedComponents; buildSharedComponentTabs subscribes this panel to the firer of
	 * each tab it shows, and cleanUp unsubscribes from all of them.
	 */
	protected Map<String, Component> sharedComponentFirers;
	/**
	 * Component shown for each shared component name. Its tab is titled "<key> Settings", and the
	 * restore action takes the "GPIO" entry from here.
	 */
	protected Map<String, Component> sharedComponents;
	protected IP ip;
	protected JPanel paramTab;
	protected JTabbedPane tabs;

	/**
	 * Returns null until createControlPanel has run, which happens only once the tabbed pane has
	 * at least one tab.
	 */
	public JPanel getButtonPane() {
		return buttonPane;
	}


	/**
	 * Used only with a caller-supplied view. The first tab built reuses that view and later tabs
	 * get clones, and the flag is never reset, so a rebuild clones from the start.
	 */
	protected boolean firstCall = true;
	protected JPanel buttonPane;
	protected IPUIPlugin pluginClass;
	protected ParamManager paramManager;
	protected IpParametersView ipParametersView;
	protected List<ParamTabInterface> addedTabs;
	/**
	 * One view per parameter tab, in the same order as the leading tabs of the pane. The tab
	 * change listener and updateTabIcons treat a view's list index as its tab index, so inserts
	 * and removals must keep both in step.
	 */
	protected List<IpParametersView> ipParametersTabs = new ArrayList<IpParametersView>();
	private final RIFService rifService;
	protected boolean useSpecificParamView;
	protected UserConstantsTab constantTab; 
	protected Window ownerWindow;
	/**
	 * Static, so shared by every instance: records whether the main project was modified when the
	 * last panel was constructed or applied.
	 */
	private static boolean isProjectInitiallyModified;
	/**
	 * IPs whose name is listed here never get a User Constants tab.
	 */
	protected List<String> ipsWithoutUserConstantsTab = new ArrayList<String>(Arrays.asList("DDR"));
	/**
	 * Set true only by its initialiser. Once a build clears it (DDR, or a warning-only tab), later
	 * rebuilds of this instance also skip the constants tab. updateTabIcons uses it to decide
	 * whether the tab after the parameter tabs is the constants tab.
	 */
	private boolean hasConstantTab = true;
	/**
	 * True when the Parameter Settings tab shows only the warning; updateTabsWithParameterSettings
	 * then adds paramTab if no tab of that title exists yet.
	 */
	private boolean paramSettingsIsWarning = false;
	/**
	 * On every selection change the new title is saved first. The view is rebuilt only when the
	 * index is in range of ipParametersTabs, so shared, constants, Features and About tabs trigger
	 * nothing else.
	 */
	private ChangeListener tabChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			int selectedTabIndex = tabs.getSelectedIndex();
			log.debug("selected index = " + selectedTabIndex);
			saveSelectedTab();
			if(selectedTabIndex<ipParametersTabs.size() && selectedTabIndex>=0) {
				// For a duplication-aware manager that is not already controlling
				// reference-parameter updates, forced control is switched on just for the rebuild
				// and switched off again. A manager that already controls them is rebuilt
				// unchanged.
				if(ipParametersTabs.get(tabs.getSelectedIndex()).paramManager instanceof DuplicationUtils) {
					if(!ipParametersTabs.get(tabs.getSelectedIndex()).paramManager.isRefParamUpdateControlled()) {
						ipParametersTabs.get(tabs.getSelectedIndex()).paramManager.setForcedRefParamUpdateControlled(true);
						ipParametersTabs.get(tabs.getSelectedIndex()).rebuild();					
						ipParametersTabs.get(tabs.getSelectedIndex()).paramManager.setForcedRefParamUpdateControlled(false);
					}else {
						ipParametersTabs.get(tabs.getSelectedIndex()).rebuild();
						
					}					
				}else {
					ipParametersTabs.get(tabs.getSelectedIndex()).rebuild();					
				}	
				// Clears the search filter after the rebuild.
				ipParametersTabs.get(tabs.getSelectedIndex()).clearSearchTextField();

				
			}					             
		}
	};
	private ExternalApplication externalAppli;
	
	/**
	 * Icon displayed next to the warning when the peripheral has no parameters to configure
	 */
	private final static Icon WARNING_ICON = IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(24.));
	
	/**
	 * Icon displayed for the tab when the configuration is ok
	 */
	private final static Icon CONFIGOK_ICON = IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(16.));
	/**
	 * Icon displayed for the tab when the configuration is wrong
	 */
	private final static Icon CONFIGISSUE_ICON = IconsList.ConfigIssue.getIcon(STGuiConst.resizeInt(16.));
	private final static Icon TOCONFIGURE_ICON = IconsList.ToConfigureIcon.getIcon(STGuiConst.resizeInt(16.));
	
	private final static double INIT_LD_SP_MODECONFIG = .25;
	int DimY;
	private final String WARNING_IP_WITH_NO_CONFIG = "Warning: This peripheral has no parameters to be configured";

	/** Names of the shared components **/
	protected List<String> sharedComponentsListNames = new ArrayList<String>(Arrays.asList("DMA", "MDMA", "NVIC","GPIO","GIC","Platform"));

	/**
	 * The modified flag is read before any manager call. The initial parameters are copied and the
	 * shared components fetched before createTabs, which reads the copied maps; the listeners are
	 * registered only after the tabs exist.
	 */
	public MainPanel(IPUIPlugin pluginClass
			,ParamManager paramManager
	) {
		// use the rif service to add the special RifFeatures tab
		this.rifService = MxSystem.getMxMcu().getRIFService(); 
		isProjectInitiallyModified = MicroXplorer.getIMainFrame().getMainPanel().isModified(); 
		this.pluginClass = pluginClass;
		this.paramManager = paramManager;
		this.ip = pluginClass.getIP();
		this.setName(ip.getInstanceName()+" Panel");
		paramManager.copyInitialParam();
		paramManager.fetchSharedComponents();
		sharedComponents = paramManager.getSharedComponents();
		sharedComponentFirers = paramManager.getSharedComponentFirers();
		sharedComponentsStates = paramManager.getSharedComponentsStates();
		sharedComponentsActions = paramManager.getSharedComponentsActions();
				
		ownerWindow = pluginClass.getParent();	

		createTabs();

		// Setting the preferred size to its current computed value fixes it, so later content
		// changes do not alter it.
		setPreferredSize(this.getPreferredSize());
		paramManager.addPropertyChangeListener(this);
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}
		
	/**
	 * Same sequence as the other constructor, but createTabs reuses the supplied view (cloning it
	 * for extra tabs) instead of creating IpParametersView instances.
	 */
	public MainPanel(IPUIPlugin pluginClass
			,ParamManager paramManager
			,IpParametersView pramView
	) {
		// use the rif service to add the special RifFeatures tab
		this.rifService = MxSystem.getMxMcu().getRIFService(); 
		isProjectInitiallyModified = MicroXplorer.getIMainFrame().getMainPanel().isModified();
		this.ipParametersView= pramView;
		this.useSpecificParamView = true;
		this.pluginClass = pluginClass;
		this.paramManager = paramManager;
		this.ip = pluginClass.getIP();
		this.setName(ip.getInstanceName()+" Panel");
		paramManager.copyInitialParam();
		paramManager.fetchSharedComponents();
		sharedComponents = paramManager.getSharedComponents();
		sharedComponentFirers = paramManager.getSharedComponentFirers();
		sharedComponentsStates = paramManager.getSharedComponentsStates();
		sharedComponentsActions = paramManager.getSharedComponentsActions();
				
		ownerWindow = pluginClass.getParent();	

		createTabs();

		setPreferredSize(this.getPreferredSize());
		paramManager.addPropertyChangeListener(this);
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}
	
	// removes the listeners registered by this panel
	public void cleanUp(){
		MxSystem.getMxSystem().removePropertyChangeListener(this);
		paramManager.removePropertyChangeListener(this);
		for (Component propertyChangeFirer : sharedComponentFirers.values()) {
			propertyChangeFirer.removePropertyChangeListener(this);
		}
	}
	
	/**
	 * True as soon as any context containing this IP has generation type "CUBE", ignoring case;
	 * false when the IP is in no context.
	 */
	private boolean isCubeContext() {
		for(Context context:ip.getContextAllowed().getContextsContainingIP()) {
			if(context.getGenType().equalsIgnoreCase("CUBE")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends OK to each shared-component listener; the listener list itself is left as it is.
	 */
	public void callActionListenersAndClear() {
		for(ActionDoneListener actionListener:sharedComponentsActions) {
			actionListener.done(ActionDoneListener.OK,ip);
		}		
	}
	
	/**
	 * Rebuilds every tab on a new JTabbedPane. The change listener is taken off the old pane so it
	 * stops saving selections. Order: parameter tabs, User Constants, shared tabs, RTOS, Features,
	 * About. Any warning tab not yet added is appended after the RTOS tab.
	 */
	public void createTabs(){
		// Reset because a previous build may have left it true.
		paramSettingsIsWarning = false;
		externalAppli = new ExternalApplication(this);
		boolean isCubeContext;
		// Only clears the flag and never sets it back.
		if(ipsWithoutUserConstantsTab.contains(ip.getName())) {
			hasConstantTab = false;
		}
		if(tabs!=null) {	
			tabs.removeChangeListener(tabChangeListener);
		}
		tabs = new JTabbedPane();
		tabs.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);	
		parameters = new ArrayList<Parameter>();
		setBackground(STGraphicChart.getWhiteBackgroundColor());
		setLayout(new BorderLayout());		
		paramTab = new JPanel();
		
		constantTab = new UserConstantsTab(ownerWindow
				,paramManager,ip);
		
		STScrollPane globalScrollPane_constantTab = new STScrollPane (constantTab);
		globalScrollPane_constantTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		globalScrollPane_constantTab.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Refreshes the manager's parameter list before reading it.
		paramManager.updateIpParameters();
		parameters = paramManager.getIpParameters();
		
		RtosManager rtosManager = ip.getMcu().getRtosManager();
		List<String> allModesName =ip.getAllModesNameSet();
		isCubeContext = isCubeContext();
		
		// Warning branch: the IP has no HAL support in a Cube context, or has an MII or RMII PTP
		// synchro mode, and is not one of the listed Cortex cores. A listed core falls through to
		// the parameter checks. The warning panel is not added to the pane here and
		// paramSettingsIsWarning stays false, so it only appears when no other tab gets built.
		if(((!ip.isHalSupported()&&isCubeContext) || allModesName.contains("MII_PTP_Synchro") || allModesName.contains("RMII_PTP_Synchro")) && !ip.getName().equalsIgnoreCase("CORTEX_M7") && !ip.getName().equalsIgnoreCase("CORTEX_M4") && !ip.getName().equalsIgnoreCase("CORTEX_M33_S") && !ip.getName().equalsIgnoreCase("CORTEX_M33_NS") && !ip.getName().equalsIgnoreCase("CORTEX_M33") && !ip.getName().equalsIgnoreCase("CORTEX_M0+") 
				&& !ip.getName().equalsIgnoreCase("CORTEX_M7_BOOT") && !ip.getName().equalsIgnoreCase("CORTEX_M7_APPLI") 
				&& !ip.getName().equalsIgnoreCase("CORTEX_M55_S") && !ip.getName().equalsIgnoreCase("CORTEX_M55_NS") 
				&& !ip.getName().equalsIgnoreCase("CORTEX_M55_FSBL")) {
			
			paramTab.setLayout(new BorderLayout());
			JLabel warningLabel = new JLabel();
			warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
			warningLabel.setText("<html><b><center>"+WARNING_IP_WITH_NO_CONFIG+"<br></b></html>");
			warningLabel.setHorizontalAlignment(SwingConstants.CENTER);		
			warningLabel.setIcon(WARNING_ICON);
			paramTab.add(warningLabel);
			
			log.warn("<html><b><center>"+WARNING_IP_WITH_NO_CONFIG+"<br></b></html>");
		}else if(parameters!=null && !parameters.isEmpty()){
			// Outside a Cube context, every IP except DDR, DDR_CTRL_PHY and RCC gets just a
			// warning tab, even though tab names exist, and loses its constants tab.
			if(paramManager.getTabNames() != null && paramManager.getTabNames().isEmpty() == false){
				if(isCubeContext == false && !ip.getName().equalsIgnoreCase("DDR") && !ip.getName().equalsIgnoreCase("DDR_CTRL_PHY") && !ip.getName().equalsIgnoreCase("RCC")) {
					paramTab = new JPanel();
					paramTab.setLayout(LookAndFeelTweaks.createVerticalPercentLayout());
					STScrollPane globalScrollPane_paramTab = new STScrollPane (paramTab);
					globalScrollPane_paramTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
					globalScrollPane_paramTab.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					
					JLabel warningLabel = new JLabel();
					warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
					warningLabel.setText("<html><b><center>"+WARNING_IP_WITH_NO_CONFIG+"<br></b></html>");
					warningLabel.setHorizontalAlignment(SwingConstants.CENTER);		
					warningLabel.setIcon(WARNING_ICON);
					paramTab.add(warningLabel);
					
					tabs.add("Parameter Settings",globalScrollPane_paramTab);
					paramSettingsIsWarning = true;
		            hasConstantTab = false;
				} else {
				// One tab and one view per tab name, iterating over a copy of the names. "default"
				// is titled "Parameter Settings". External-application names lose the "EA_" prefix
				// and an optional "<digits>_" part, so "EA_2_Tool" is shown as "Tool". Other names
				// are used as they are.
				List<String> tabNameList = new ArrayList<String>(paramManager.getTabNames());
				Iterator<String> iter = tabNameList.iterator();
																			
				while(iter.hasNext()){
					paramTab = new JPanel();
					paramTab.setLayout(new BorderLayout());	
					JPanel paramTabTop = new JPanel();
					paramTabTop.setLayout(LookAndFeelTweaks.createVerticalPercentLayout());
					String tabName = iter.next();
					JTextArea message = new JTextArea();
					message.setText("Configure the below parameters :");
					LookAndFeelTweaks.makeMultilineLabel(message);		
					paramTabTop.add(message);
					paramTab.add(paramTabTop,BorderLayout.NORTH);
					
					// With a supplied view, each tab after the first clones the previous view, so
					// the field ends up pointing at the last tab's view.
					if(useSpecificParamView){
						if(!firstCall) {
							ipParametersView=ipParametersView.clone();
						}
						firstCall = false;
						ipParametersView.setTabName(tabName);
						ipParametersView.refreshAdvancedParameterCbx(tabName);
					}else{
						ipParametersView = new IpParametersView(paramManager,tabName);
					}						
										
					ipParametersView.getTable().setWantsExtraIndent(false);
					paramTab.add(ipParametersView,BorderLayout.CENTER);
					if(tabName.equals("default")){
						tabs.add("Parameter Settings",paramTab);
						paramSettingsIsWarning = false;
					}else if (externalAppli.isExtAppliTab(tabName)){
						externalAppli.configureExternalAppli(ipParametersView, ip, externalAppli.getIdFromTabName(tabName));
						tabs.add(tabName.replaceFirst("^EA_(\\d+_)?", ""),paramTab);
					}else{
						tabs.add(tabName,paramTab);
					}						
					// Appended in the same order as the tab, keeping list index equal to tab
					// index.
					ipParametersTabs.add(ipParametersView);
					
				}
				}				
				if(hasConstantTab) {
				tabs.add("User Constants",globalScrollPane_constantTab);
				}
			}
			else{		
				// Parameters but no tab names gives a single Parameter Settings tab: a warning for
				// non-Cube IPs other than DDR, DDR_CTRL_PHY and RCC, otherwise one view over all
				// parameters. An existing view, from the constructor or an earlier build, is
				// reused.
				paramTab = new JPanel();
				paramTab.setLayout(new BorderLayout());
				if(isCubeContext == false && !ip.getName().equalsIgnoreCase("DDR") && !ip.getName().equalsIgnoreCase("DDR_CTRL_PHY") && !ip.getName().equalsIgnoreCase("RCC")) {
					JLabel warningLabel = new JLabel();
					warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
					warningLabel.setText("<html><b><center>"+WARNING_IP_WITH_NO_CONFIG+"<br></b></html>");
					warningLabel.setHorizontalAlignment(SwingConstants.CENTER);		
					warningLabel.setIcon(WARNING_ICON);
					paramTab.add(warningLabel);
					paramSettingsIsWarning = true;
				} else {
					JTextArea message = new JTextArea();
					message.setText("Configure the below parameters :");
					LookAndFeelTweaks.makeMultilineLabel(message);
					paramTab.add(message);
					if(ipParametersView==null) {
					    ipParametersView = new IpParametersView(paramManager);
					}
					ipParametersView.getTable().setWantsExtraIndent(false);
					paramTab.add(ipParametersView,BorderLayout.CENTER);
					paramSettingsIsWarning = false;
					ipParametersTabs.add(ipParametersView);
				}
				tabs.add("Parameter Settings",paramTab);
				if(hasConstantTab) {
				tabs.add("User Constants",globalScrollPane_constantTab);
				}
			}			
		}else if (!rtosManager.isActiveConfigurableRtos(ip)){
			paramTab.setLayout(new BorderLayout());		
			JLabel warningLabel = new JLabel();
			warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
			warningLabel.setText("<html><b><center>"+WARNING_IP_WITH_NO_CONFIG+"<br></b></html>");
			warningLabel.setHorizontalAlignment(SwingConstants.CENTER);		
			warningLabel.setIcon(WARNING_ICON);
			paramTab.add(warningLabel);	
			paramTab.setBackground(STGraphicChart.getWhiteBackgroundColor());
			tabs.add("Parameter Settings",paramTab);
			paramSettingsIsWarning = true;
			log.warn(WARNING_IP_WITH_NO_CONFIG);
			hasConstantTab = false;
		}
		// Grows this panel's minimum size to fit paramTab; it never shrinks.
		updateMinimumSize(this, paramTab);
		buildSharedComponentTabs(isCubeContext);
		// add a tab to show the rif features if the IP supports RIF
		if (MxSystem.getMxMcu().isRIFSupported()) {
			addRifFeaturesTab();
		}
			
		updateTabsWithParameterSettings();
		
		updateTabsIcons();
		
		createAboutTab();
		
		addChangeListener();
		
		// restore the previously selected tab
		restoreTheSelectedTab();
	}
/**
 * Build the shared components tabs.
 * Only the GPIO tab is shown when the ip is not supported by HAL in a Cube context,
 * or when the ip has a MII_PTP_Synchro or RMII_PTP_Synchro mode.
 * @param isCubeContext
 */

	private void buildSharedComponentTabs(boolean isCubeContext) {
		Set<Map.Entry<String, Component>> set = sharedComponents.entrySet();
		Iterator<Map.Entry<String, Component>> i = set.iterator();
		while (i.hasNext()) {
			Map.Entry<String, Component> me = i.next();
			Component tab = me.getValue();
			STScrollPane globalScrollPane_Tab = new STScrollPane (tab);
			globalScrollPane_Tab.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// For example, an IP with a "RMII_PTP_Synchro" mode, in any context, gets only its
			// GPIO Settings tab.
			if(((ip.isHalSupported()
					|| isCubeContext == false)
					&& (ip.getAllModesNameSet().contains("MII_PTP_Synchro") == false
					&& ip.getAllModesNameSet().contains("RMII_PTP_Synchro") == false))
					|| me.getKey().equals("GPIO")) {
				
				// On STM32MP13 devices the NVIC component is titled "GIC Settings", which "GIC" in
				// sharedComponentsListNames still matches for removal.
				if((MxSystem.getMxMcu().getName().startsWith("STM32MP13")) && (me.getKey().equalsIgnoreCase("nvic"))) {
					tabs.add("GIC Settings", globalScrollPane_Tab);
				} else {
					tabs.add(me.getKey() + " Settings", globalScrollPane_Tab);
				}	
				
				Component propertyChangeFirer = sharedComponentFirers.get(me.getKey());
				if (propertyChangeFirer != null){
					propertyChangeFirer.removePropertyChangeListener(this);
					propertyChangeFirer.addPropertyChangeListener(this);
				}
				updateMinimumSize(this, tab);
			}
		}	
		
        // The RTOS panel, when the builder returns one, is appended after the shared tabs under
        // the panel's own name.
        RtosManager rtosManager = ip.getMcu().getRtosManager();
		JPanel rtosPanel = RtosUserConfigurationPanelBuilder.getRtosConfigurationPanel(ip, rtosManager);
        if (rtosPanel != null) {
        	tabs.add(rtosPanel.getName(), rtosPanel);
        }
	}
	/**
	 * update the tabs parameter settings
	 */
	private void updateTabsWithParameterSettings() {
		if(tabs.getTabCount()>=1){
			boolean ParamSettingsTab = false;
			if(tabs.indexOfTab("Parameter Settings") != -1){
				ParamSettingsTab = true;	
			}
			 if(ParamSettingsTab == false && paramSettingsIsWarning){
				tabs.add("Parameter Settings",paramTab);
			}
			add(tabs,BorderLayout.CENTER);
			add(createControlPanel(),BorderLayout.NORTH);
		}else{
			add(paramTab,BorderLayout.NORTH);
		}		
	}
		/**
		 * update the icons of the tabs
		 */
	private void updateTabsIcons() {
			try{
				updateTabIcons();
			}
			catch(Exception ex){
				log.info("Exception in the updateTabIcons");						
			}
						
	}
	/**
         * create the about tab
         */
	private void createAboutTab() {
	        String htmlDesc = ip.getLongDescription();
	        if(htmlDesc!=null && !htmlDesc.isEmpty()) {
	            try {
	                STScrollPane scroll = new STScrollPane();
	                if(!htmlDesc.contains(":")) {
	                     htmlDesc = "file:///"+MicroXplorer.getHelpInstallationPath().replaceAll("\\\\","/")+htmlDesc;
	                }
	                JEditorPane editor = new JEditorPane(htmlDesc);
	                editor.setEditable(false);
	                scroll.setViewportView(editor);
	                tabs.add("About",scroll);
	            }catch(Exception e) {
	            	log.error("The help page "+htmlDesc+" cannot be shown",e);
	            }
	        }
	}
	/**
	 * register the tab change listener
	 */
	private void addChangeListener() {
		try {
			tabs.removeChangeListener(tabChangeListener);
			tabs.addChangeListener(tabChangeListener);
		}catch(Exception e) {
			log.error("An exceprion has occuried when trying to rebuild the tab with index: "+tabs.getSelectedIndex());
			log.error("",e);
		}	
	}

	
	
	/**
	 * Rebuilds when the new map is non-empty or its size changed. For example, going from 2
	 * components to 0 still rebuilds so the old tabs are removed, while 0 to 0 does nothing. The
	 * old count is taken before the manager refetches.
	 */
	public void updateSharedTabs() {

		int nbPreviousSharedComponents = sharedComponents.size();
		Map<String, Component> PreviousSharedComponents = new HashMap<String, Component>();
		PreviousSharedComponents.putAll(sharedComponents);
		paramManager.copyInitialParam();
		paramManager.fetchSharedComponents();
		sharedComponents = paramManager.getSharedComponents();
		if (!sharedComponents.isEmpty() || (nbPreviousSharedComponents!=sharedComponents.size())){
			sharedComponentFirers = paramManager.getSharedComponentFirers();
			sharedComponentsStates = paramManager.getSharedComponentsStates();
			sharedComponentsActions = paramManager.getSharedComponentsActions();
			rebuildSharedComponentsTabs(nbPreviousSharedComponents);
		}
	}
	
	/**
	 * New shared tabs are appended after every remaining tab, Features and About included. The
	 * previous selected index is reselected when still in range, which may now be a different tab.
	 */
	private void rebuildSharedComponentsTabs(int nbSharedComponents) {
		boolean isCubeContext = isCubeContext();
		int selectedIndex = tabs.getSelectedIndex();
		if (nbSharedComponents != 0) {                 
			removeSharedComponentTabs();
		}
		buildSharedComponentTabs(isCubeContext);
		updateTabsWithParameterSettings();
		updateTabsIcons();
		addChangeListener();
		
		if(tabs.getTabCount()-1>=selectedIndex) {
			tabs.setSelectedIndex(selectedIndex);
		}
		
	}
	
	/**
	 * Walks each name's tabs from the end so a removal does not shift tabs not yet visited.
	 */
	private void removeSharedComponentTabs() {
		for (String sharedComponentName: sharedComponentsListNames) {
			for(int i=tabs.getTabCount()-1; i >=0; i--) {	
				String titleTab = tabs.getTitleAt(i);
				if(titleTab.contains("Settings") && titleTab.startsWith(sharedComponentName)) {
					tabs.remove(i);
				}
			}
		}
	}
	
	/**
	 * Reads the key "stm_microxplorer.<IP name> TabSelected" and picks the first tab with that
	 * exact title, or index 0 when the title is missing or not found. On an empty pane
	 * setSelectedIndex(0) throws, and that is caught and logged.
	 */
	protected void restoreTheSelectedTab() {
		ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
		try {
			// get the previous selected tab
			String ipName = ip.getName();
			String tabTitle = prefs.readString("stm_microxplorer."+ipName+" TabSelected", null);
			log.debug("restore selected tab "+tabTitle+" for "+ipName);
			int selectedIndex=0;
			if(tabTitle!=null) {
				for(int i=0;i<tabs.getTabCount();i++) {
					if(tabs.getTitleAt(i).equals(tabTitle)) {
						selectedIndex = i;
						break;
					}
				}
			}
			log.debug("restore selected tab "+tabTitle+" for "+ipName+" = "+selectedIndex);
			tabs.setSelectedIndex(selectedIndex);
		}catch (Exception e){
			log.error(e);
		}

	}
	
	/**
	 * Assumes the layout: parameter views at 0..n-1, then the constants tab when present, then
	 * tabs matched in order to sharedComponentsStates. Example: 2 views, constants tab, 3 states,
	 * 7 tabs. Tabs 0 and 1 get validity icons and tab 2 gets OK (k=0). j runs 3..6 using state
	 * j-3, so tab 6 is skipped. Without a constants tab k=1 and j starts at n. With zero views,
	 * tab 0 gets OK and counts as a view. Unknown states leave the icon unchanged.
	 */
	protected void updateTabIcons() {
		int totalTabs = tabs.getTabCount();
		if(totalTabs==0 || totalTabs==1)
			return;		
		
		int tabNumbers = ipParametersTabs.size();
		for (int i =0 ;i< tabNumbers;i++ ){
			if (ipParametersTabs.get(i)!=null){	
				if(paramManager.hasOnlyValidValues(ipParametersTabs.get(i).getTabName())){
					tabs.setIconAt(i, CONFIGOK_ICON);
					
				}
				else{
					tabs.setIconAt(i, CONFIGISSUE_ICON);
				}
			}	
		}
		// Reset the IP configured state
		paramManager.setConfigurationStateIPConfigured(false);

		if (tabNumbers == 0){
			tabs.setIconAt(0, CONFIGOK_ICON);			
			tabNumbers = tabNumbers + 1;
		}

		// HAL user constants
		int k=1;
		if(hasConstantTab && tabNumbers<totalTabs) {
		tabs.setIconAt(tabNumbers,CONFIGOK_ICON);	
		k=0;
		}
			
		// configurable shared sharedComponents 
		sharedComponentsStates = paramManager.getSharedComponentsStates();
		for (int j = tabNumbers+1-k;j < totalTabs;j++) {	
			if((j-tabNumbers-1+k) < sharedComponentsStates.size()) {
			switch (sharedComponentsStates.get(j-tabNumbers-1+k)) {
			case "NOT_CONFIGURED":
				tabs.setIconAt(j, TOCONFIGURE_ICON);	
				break;
			case "CONFIGURED":
				tabs.setIconAt(j, CONFIGOK_ICON);	
				break;
			case "Error":
				tabs.setIconAt(j, CONFIGISSUE_ICON);	
				break;
			default:
				}
			}

		}	
	}

	/**
	 * The tab goes in at its own index. An out-of-range index is logged and the tab is not
	 * recorded, so apply, save, cancel and restore never reach it.
	 */
	public void addTab(ParamTabInterface tab) {
		if(addedTabs==null) {
			addedTabs=new ArrayList<ParamTabInterface>();
		}
		try {
			Component tabUI = tab.getUI();
			tabs.insertTab(tab.getTabTitle(),  null,tabUI,null,tab.getTabIndex());
			updateMinimumSize(this, tabUI);
			addedTabs.add(tab);
		}catch(IndexOutOfBoundsException e) {
			log.info("Tab "+tab.getTabTitle()+"cannot be added. IndexOutOfBoundsException: "+tab.getTabIndex());
		}
	}
	/**
	 * Applies only the given view, without touching icons or other tabs.
	 */
	public void ExternalAppliPanelRefresh( IpParametersView paramView) {
		
		paramView.apply();
		
	}
	/**************************************************
	 * Action APPLY
	 **************************************************/	
	protected void MainPanelActionApplyPerformed() {
		isProjectInitiallyModified = MicroXplorer.getIMainFrame().getMainPanel().isModified();
		for(IpParametersView paramView:ipParametersTabs) {
			paramView.apply();
		}
		constantTab.apply();
		
		if(addedTabs!=null) {
			for(ParamTabInterface tab:addedTabs) {
				tab.apply();
			}
		}
		
		for(ActionDoneListener actionListener:sharedComponentsActions) {
			actionListener.done(ActionDoneListener.APPLY,ip);
		}
		
		updateTabIcons();
		
		pluginClass.updateAllDiagram();
	}
	/**************************************************
	 * Action OK
	 **************************************************/
	protected void MainPanelActionOKPerformed() {
		boolean itsOkWeCanCloseTheDialog = true;
		for(IpParametersView paramView:ipParametersTabs) {
			// save() is evaluated before the &&, so each view is saved even after an earlier one
			// returns false.
			itsOkWeCanCloseTheDialog = paramView.save() && itsOkWeCanCloseTheDialog;
		}
		
		constantTab.save();
		
		if(addedTabs!=null) {
			for(ParamTabInterface tab:addedTabs) {
				tab.save();
			}
		}
		
		for(ActionDoneListener actionListener:sharedComponentsActions) {
		   actionListener.done(ActionDoneListener.OK,ip);
		}
		
		pluginClass.updateAllDiagram();
		
		// save the selected tab
		saveSelectedTab();
	}
	
	
	/**************************************************
	 * Actions to do at close : Close, X, cancel
	 **************************************************/
	protected void CancelActionstoDo() {
		for(IpParametersView paramView:ipParametersTabs) {
			paramView.cancel();
		}
		
		constantTab.cancel();
		
		if(addedTabs!=null) {
			for(ParamTabInterface tab:addedTabs) {
				tab.cancel();
			}
		}
		
		for(ActionDoneListener actionListener:sharedComponentsActions) {
			actionListener.done(ActionDoneListener.CANCEL,ip);
		}
	}
		/**************************************************
		 * Action CANCEL
		 **************************************************/
	protected void MainPanelActionCancelPerformed() {
		CancelActionstoDo();
		// save the selected tab
		saveSelectedTab();
	}	
	/**************************************************
	 * Action RESTORE
	 **************************************************/
	protected void MainPanelActionRestorePerformed() {
		MxSystem.getMxSystem().refreshing(true);
		for(IpParametersView paramView:ipParametersTabs) {
			paramView.restoreDefaultValues();
		}
		
		if(addedTabs!=null) {
			for(ParamTabInterface paramView:addedTabs) {
				paramView.restore();
			}
		}
		// NVIC is restored last, after the other shared components
		for(ActionDoneListener actionListener:sharedComponentsActions) {
			if(!(((IPUIPlugin)actionListener).getIP() instanceof NVICService)) {
				if((((IPUIPlugin)actionListener).getIP() instanceof GPIOService)){
					JPanel gpioC = (JPanel)sharedComponents.get("GPIO");
					actionListener.done(ActionDoneListener.RESTORE,ip,gpioC);
				}else {
					actionListener.done(ActionDoneListener.RESTORE,ip);
				}
			}
		}
		for(ActionDoneListener actionListener:sharedComponentsActions) {
			if(((IPUIPlugin)actionListener).getIP() instanceof NVICService) {
				actionListener.done(ActionDoneListener.RESTORE,ip);
				break;
			}
		}
		
		for(IpParametersView paramView:ipParametersTabs) {
			paramView.rebuild();
		}
		MxSystem.getMxSystem().refreshing(false);
	}
	/**************************************************
	 * creating the control panel with the reset button
	 **************************************************/
	protected JPanel createControlPanel(){
		buttonPane = new JPanel();
		buttonPane.setBackground(STGraphicChart.getWhiteBackgroundColor());
		
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		
		JButton restoreBtn = new JButton("Reset Configuration");
		
		restoreBtn.setToolTipText("Restore default values for all peripheral parameters");
		restoreBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JButton) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				MainPanelActionRestorePerformed();
				((JButton) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		buttonPane.add(restoreBtn);
		buttonPane.add(Box.createHorizontalGlue());	
		return buttonPane;
	}
	/**
	 * save the TabSelected
	 */
	public void saveSelectedTab() {
		ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
		String ipName = ip.getName();
		if(tabs.getSelectedIndex()!=-1) {
			String tabTitle = tabs.getTitleAt(tabs.getSelectedIndex());
			log.debug("save selected tab "+tabTitle+" for "+ipName);
			prefs.writeString("stm_microxplorer."+ipName+" TabSelected", tabTitle);
		}
	}
	/**
	 *  Make sure that the root minimum size is at least the content minimum size
	 */
	protected void updateMinimumSize(JPanel root, Component content) {
		Dimension cur = root.getMinimumSize();
		Dimension panel = content.getMinimumSize();
		root.setMinimumSize(new Dimension(Math.max(cur.width,panel.width), Math.max(cur.height, panel.height)));
	}

	/**
	 * notify the shared components of the update and rebuild all the tabs
	 */
	public void update() {
		for(ActionDoneListener actionListener:sharedComponentsActions) {
			actionListener.done(ActionDoneListener.UPDATE,ip);
		}	
		removeAll();
		ipParametersTabs.clear() ;
		createTabs();

	}


	/**
	 * Static, so it returns the value from whichever instance last recorded it.
	 */
	public static boolean getInitiallyModified() {
		return isProjectInitiallyModified;
	}
	
	public ParamManager getParamManager() {
		return paramManager;
	}

	public void setParamManager(ParamManager paramManager) {
		this.paramManager = paramManager;
	}
	


	public IpParametersView getIpParametersView() {
		return ipParametersView;
	}
	// listener for update IP
	@Override
	public void propertyChange(PropertyChangeEvent evt) {		
		String eventId = evt.getPropertyName();	
		if("TAB_STATUS_CHANGED".equals(eventId)){
			updateTabIcons();
		}else if("EventMcuSetBSP".equals(eventId)) {
			if(ip.getInstanceName().contentEquals((String)evt.getOldValue())) {
				update();
			}
		}
	}

	/**
	 * Equal counts leave the tabs unchanged.
	 */
	public void manageDuplicatedTabs(int oldNbTabs, int newNbTabs, DuplicationUtils duplicationInfo) {
		if(newNbTabs > oldNbTabs) {
			addDuplicatedTabs(oldNbTabs,newNbTabs,duplicationInfo);
		}else if(newNbTabs < oldNbTabs) {
			removeDuplicatedTabs(oldNbTabs,newNbTabs,duplicationInfo);
		}
	}
	
	/**
	 * For each new index i, the views are walked from the end of the list. Meeting one named
	 * base+i first means that tab exists and nothing is added. Meeting the reference view first
	 * clones it into a new tab inserted before getLatestTab, and the clone goes in
	 * ipParametersTabs at the same index. That tab must exist, since index -1 makes insertTab
	 * throw. Example: old 1, new 3, base "Ch" adds "Ch2" and "Ch3".
	 */
	protected void addDuplicatedTabs(int oldDuplicatedTabs, int newDuplicatedTabs,
			DuplicationUtils duplicationInfo) {
		// for each new index, clone the view of the reference tab
		// unless a view with that tab name already exists
		for(int i=oldDuplicatedTabs+1;i<=newDuplicatedTabs;i++) {
			ArrayList<IpParametersView> result = new ArrayList<IpParametersView>(ipParametersTabs);
			Collections.reverse(result);
			for(IpParametersView ipParamView : result) {
				String tabName = duplicationInfo.getTabNameBase()+i;
				if(ipParamView.getTabName().equals(tabName)) {
					// we found a panel on its own right, so no need to do
					// anything, specially do not change the map
					break;
				}
				
				if(ipParamView.getTabName().equals(duplicationInfo.getTabNameRef())) {
					paramTab = new JPanel();
					paramTab.setLayout(LookAndFeelTweaks.createVerticalPercentLayout());						
					JTextArea message = new JTextArea();
					message.setText("Configure the below parameters :");
					LookAndFeelTweaks.makeMultilineLabel(message);
					
					int index = tabs.indexOfTab(duplicationInfo.getLatestTab());
					tabs.insertTab(tabName,  null,paramTab,null,index);
					IpParametersView newIpParamView = ipParamView.clone();
					newIpParamView.setName(tabName);
					newIpParamView.setTabName(tabName);
					paramTab.add(newIpParamView,"*");
					ipParametersTabs.add(index, newIpParamView);
					break;
				}
			}
		}		
	}
	
	/**
	 * Walks i from the old count down past the new one; old 3, new 1 removes base+3, then base+2.
	 * The tab is found by its displayed name, and a missing tab is skipped but its view is still
	 * dropped. The loop runs over a copy, so removing from ipParametersTabs cannot disturb it.
	 */
	protected void removeDuplicatedTabs(int oldDuplicatedTabs, int newDuplicatedTabs,
			DuplicationUtils duplicationInfo) {		
		for(int i=oldDuplicatedTabs;i>newDuplicatedTabs;i--) {
			ArrayList<IpParametersView> result = new ArrayList<IpParametersView>(ipParametersTabs);
			for(IpParametersView ipParamView : result) {
				String tabName = duplicationInfo.getTabNameBase()+i;
				if(!ipParamView.getTabName().equals(tabName)) continue;
				
				int indexOfTab = tabs.indexOfTab(duplicationInfo.getDisplayedTabName(tabName));
				if(indexOfTab!=-1)
					tabs.remove(indexOfTab);
				paramTab.remove(ipParamView);
				
				ipParametersTabs.remove(ipParamView);
				break;
			}
		}
		
	}
	
	/**
     * remove a dynamic handle for the IP filtering.
     */
    public void removeIPHandle(String instanceName) {
    	if(constantTab!=null) {
    		constantTab.removeIPHandle(instanceName);
    	}
	}
    
    

    /**
	 * add the RIF features tab when the IP is RIF aware
	 */
	private void addRifFeaturesTab() {
		String ipName = ip.getInstanceName();
		if (rifService.listRifAwareIps.contains(ipName)) {
			
			// keep the previous tab
			String selectedTab = ToolPreferences.getPreferencesAccessor()
					.readString("stm_microxplorer."+ip.getName()+" TabSelected", null);
			
			IpFeaturesTablePanel ipFeaturesTablePanel = new IpFeaturesTablePanel(ipName);
			tabs.add("Features", ipFeaturesTablePanel);
			
			// restore the selected tab
			try { 
				if (ToolPreferences.getPreferencesAccessor() != null && selectedTab != null) {
					ToolPreferences.getPreferencesAccessor()
						.writeString("stm_microxplorer."+ip.getName()+" TabSelected", selectedTab);
				
				}
			}catch(Exception e){
				log.info(e);
			}

		}	
	}
    
   
}
