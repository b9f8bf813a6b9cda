/*
 * Builds the Swing panel that shows the microcontroller's IPs as blocks grouped by category, and
 * keeps it in step with system property change events. propertyChange dispatches each event.
 * Project-level events regroup the IPs with createGroups and rebuild the tree with updateUIPanel,
 * which filters to used IPs through showOnlyUsedIps and hands the lists to the IPsOverviews held
 * in predefinedViews; finer events refresh the used IPs, the block states and the selected IP's
 * panel. Clicking a block fires EventGuiIPSelected, which comes back through propertyChange to
 * getIPConfigPanel and createIpPanel; these build or reuse a plugin configuration panel and track
 * it in several panel lists for later cleanup. Static state shared by all instances, the
 * registered ParamManagers and a nesting stack, keeps the managers in controlled update mode until
 * the outermost event handler finishes.
 */
package com.st.microxplorer.plugins.ipmanager.gui;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.components.util.ValuesMap;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.stobjects.STDiagramButton;
import com.st.microxplorer.stobjects.STToggleButton;
import com.st.microxplorer.util.GuiChangeEvents;
import com.st.microxplorer.util.IpGroupComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as the ActionListener of the diagram buttons and as a PropertyChangeListener on the system,
 * so user clicks and model changes both pass through propertyChange.
 */
public class BlockDiagram extends JPanel implements PropertyChangeListener, ActionListener, ButtonStateConstants, MxSystemChangeEvents, GuiChangeEvents {
  static final Logger log = LogManager.getLogger(BlockDiagram.class.getName());
  // define in high level to help any update of the concerned elements
  private final String ThirdParty = "";
  /**
   * Each entry is split on commas and trimmed before it is compared, so spaces after the commas
   * are allowed; matching is exact and case-sensitive against the names put in a group list.
   */
  private final String IGNORED_IPS = "dummy1, dummy2"; // list of IPs to ignore use coma as separator
  
  private final Color CONFIGURED_COLOR = STGraphicChart.DarkGreen.getColor();
  private final Color WARNING_COLOR = STGraphicChart.Yellow.getColor();
  private final Color DISABLED_COLOR = STGraphicChart.LightGray.getColor();
    
  // attributes
  private Mcu mcu;
  /**
   * Filled from mcu.getListOfIP() when a project-level event arrives, and sorted in place by
   * createGroups.
   */
  private List<IP> ips;
  
  private List<IPUIPlugin> listOfPluginIP;
  /**
   * Keyed by IP instance name; the plugin map that is actually looked up at runtime is the one
   * inside predefinedViews.
   */
  private Map<String, IPUIPlugin> ipAndItsPlugin = new HashMap<>(); // IP name is the key
  private Map<String, IPUIPlugin> initailIpAndItsPlugin = new HashMap<>(); // IP name is the key
  /**
   * After createGroups this map and ipsInGroupsAll hold the same list object for each group. When
   * the MCU supports HAL, showOnlyUsedIps replaces it with a new map of fresh lists holding only
   * the displayed IPs.
   */
  private Map<String, List<String>> ipsInGroups; // first string: groupname, second String list of IPs in the group
  /**
   * Holds every grouped IP name, and is the source that showOnlyUsedIps filters, so createGroups
   * must have run before it.
   */
  private Map<String, List<String>> ipsInGroupsAll; // first string: groupname, second String list of IPs in the group

  private static List<Integer> panelHeights;
  private int thirdpartyGroup_heigth;
  private int middlewareGroupPanel_heigth;
  private List<GroupPanel> groupPanels;
  private GroupPanel graphicGroupPanel;
  private JPanel mainPanel;
  private JPanel ipConfpanel = new JPanel();

  // attributes
  private List<STDiagramButton> ipBtnList = new ArrayList<>(); 
  /**
   * Configuration panels named "<instance> Configuration" or "Pin Configuration"; getIpPanel
   * searches it by that name, and clearing it forces getIPConfigPanel to build a new panel.
   */
  private List<JPanel> panelList = new ArrayList<>();
  /**
   * Every configuration panel built by getIPConfigPanel; cleanUnusedPanels(true) queues all of
   * them for cleanup.
   */
  private List<JPanel> createdPanelList = new ArrayList<>();
  /**
   * Panels waiting for cleanup; cleanUnusedPanels calls cleanUp on their MainPanel children and
   * then empties this list.
   */
  private List<JPanel> unusedPanelList = new ArrayList<>();
  /**
   * Instance name to the plugin UI component last placed in a configuration panel; createIpPanel
   * uses it to spot a replaced component and queue it for cleanup.
   */
  private Map<String, Component> createdMainPanelList =  new HashMap<>();
  
  /**
   * Instance name of the IP whose configuration panel is shown; set by the EventGuiIPSelected
   * handling and cleared on project, config or third-party changes.
   */
  private String instanceIPName;
  /**
   * Name carried by the latest EventGuiIPSelected, assigned even when it matches instanceIPName.
   */
  private String instanceIPNameCurrentlySelected;
  private Boolean isIpUsed;
  private final Boolean DEBUG = false;
  private final Boolean SHOW_DEFAULT_GROUP = true;
  private final Boolean SHOW_IP_INSTANCE = true;
 /*
  * To determine whether or not ips not used appear on the starting menu
  */
  private final Boolean SHOW_ONLY_USED_IPS = true;
  private final Boolean SHOW_MIDDLEWARE_ON_TOP = true;
  /**
   * Keeps groups that end up with no displayed IP as empty entries in ipsInGroups.
   */
  private final Boolean SHOW_EMPTY_GROUPS = true;
  
  private Boolean graphic = false;
  private List<String> errorIpStates = new ArrayList<>();
  private List<String> errorIps = new ArrayList<>();
  
  private static final Icon iconConfigOK = IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(20.0));
  private static final Icon iconPeriphWarning = IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(20.0));
  private static final Icon iconToConfigureIcon = IconsList.ToConfigureIcon.getIcon(STGuiConst.resizeInt(20.0));
  private static final Icon iconConfigIssue = IconsList.ConfigIssue.getIcon(STGuiConst.resizeInt(20.0));
  
  /*
   * List of parameter managers used to control cross widget updates
   */
  private static List<ParamManager> mParamManagers = new ArrayList<ParamManager>();
  
  /**
   * Each entry is the control state that was in force before a setControlRefParamUpdate call, so
   * the matching reset can restore it.
   */
  private static Stack<Boolean> mStack = new Stack<Boolean>();

  /**
   * True while at least one setControlRefParamUpdate call is still open.
   */
  private static Boolean mCurrentControlState = false;
  
  /**
   * A registered manager receives the controlled-update toggles and is searched by
   * hasCommonComponents.
   */
  public static void recordParamManager(ParamManager pParamManager) {
    synchronized (mParamManagers) {
      mParamManagers.add(pParamManager);
    }
  }
  
  public static void unrecordParamManager(ParamManager pParamManager) {
    synchronized (mParamManagers) {
      mParamManagers.remove(pParamManager);
    }
  }

  /**
   * Calls nest. Example: the outer call pushes false and switches every manager to controlled; an
   * inner call pushes true and loops over nothing; the inner reset pops true and changes nothing;
   * the outer reset pops false and releases every manager.
   */
  public static void setControlRefParamUpdate() {
    synchronized (mStack) {
      mStack.push(mCurrentControlState);
      if	(!mCurrentControlState) {
        for (ParamManager lParamManager : mParamManagers) {
          lParamManager.setRefParamUpdateControlled(true);
        }
      }
      mCurrentControlState = true;
    }
  }
  public static void resetControlRefParamUpdate() {
    synchronized (mStack) {
      // An unmatched reset finds the stack empty and does nothing, so the state is never popped
      // below the outermost level.
      if (mStack.empty()) {
        return;
      }
      mCurrentControlState = mStack.pop();
      // Only when the restored state is false, that is when the outermost call closes, are the
      // managers switched back.
      if	(!mCurrentControlState) {
        for (ParamManager lParamManager : mParamManagers) {
          lParamManager.setRefParamUpdateControlled(false);
        }
      }
    }
  }
  // constructor   
  public BlockDiagram( Mcu mcu, List<IPUIPlugin> listOfPluginIP) {
    super();
    this.mcu = mcu;
    // Plugins are reordered so that specific matchers come before the catch-all one.
    this.listOfPluginIP = makeGenericPluginTheLastOneOnTheList(listOfPluginIP);
    /*
    * Listens to PropertyChangeEvent occurrences
    */
    MxSystem.getMxSystem().addPropertyChangeListener(this);
    // The overview component is created once and reused; later calls pass it the IP list, used
    // IPs, plugins and view names.
    predefinedViews = new IPsOverviews(this, mcu, null, null,  null,null,null);
    initCommands();
  }
  
  public Mcu getMcu()
  {
    return mcu;
  }

  public String getByCategoryView()
  {
    // Returns the button label of the category view, not the filter name held in typeView.
    return CONSTANT_CATEGORY_VIEW;
  }

  public void setListOfPluginIP(List<IPUIPlugin> listOfPluginIP) {
    this.listOfPluginIP = makeGenericPluginTheLastOneOnTheList(listOfPluginIP);
  }
  public List<IPUIPlugin> getListOfPluginIP()
  {
    return listOfPluginIP;
  }

  public void addThirdParty() {
  }
  
  public boolean removeThirdParty() {
    return false;
  }
  
  public List<JPanel> getPanelList()
  {
    return panelList;
  }
    
  public String getTypeView()
  {
    // Holds a filter name such as CONSTANT_CATEGORY, not a button label.
    return typeView;
  }
  
  /**
   * Plugins whose IP match is not ".*" are inserted at index 0 and catch-all plugins are appended.
   * Example: [A, *, B] gives [A], then [A, *], then [B, A, *], so specific plugins come first in
   * reverse input order and the generic one ends the list.
   */
  private  List<IPUIPlugin> makeGenericPluginTheLastOneOnTheList(List<IPUIPlugin> listOfPluginIP) {
    List<IPUIPlugin> listOfPluginIPBis = new ArrayList<>();
    for ( IPUIPlugin ip : listOfPluginIP ) {
      if (!(ip.getIpMatch().equals(".*")))
        listOfPluginIPBis.add(0, ip);
      else
        listOfPluginIPBis.add(ip);
    }
    return listOfPluginIPBis;
  }

  // methods
  private void createGroups() {
    // Group IPs in graphical containers (Groups) based on their group attribute
    IpGroupComparator ipGroupComparator = new IpGroupComparator();
    // Both maps order their group keys with IpGroupComparator.
    ipsInGroupsAll = new TreeMap<String, List<String>>(ipGroupComparator);
    ipsInGroups = new TreeMap<String, List<String>>(ipGroupComparator);
    List<String> ipNames = new ArrayList<String>();
    
    // the key is the group, the List of string is the ips in the group
   
    /*
     * Sorting Based on user name
     */
    Collections.sort(ips, new Comparator<IP>() {
        @Override
        public int compare(IP o1, IP o2) {
            String match = ".*[0-9][0-9]*$";
             
            // Two null IPs, or two null user names, count as equal; a null first IP sorts first.
            if(o1 == null && o2 == null)
                return 0;
             
            if(o1 == null)
                return -1;
             
            if(o1.getUserName() == null && o2.getUserName() == null)
                return 0;
             
            String o1name = o1.getUserName();
            String o2name = o2.getUserName();
             
            if(o1name.matches(match) && o2name.matches(match)) {
            // Trims the name and strips the trailing digit run, leaving the prefix that is
            // compared first.
            String str1 = o1name.trim().replaceFirst("[0-9][0-9]*$", "");
            String str2 = o2name.trim().replaceFirst("[0-9][0-9]*$", "");
             
            final int res = str1.compareTo(str2);
             
            if(res == 0) {
                try {
                    // Removing the prefix leaves the digit suffix to parse; if parsing fails the
                    // pair is reported as -1.
                    int number1 = Integer.parseInt(o1name.replace(str1, ""));
                    int number2 = Integer.parseInt(o2name.replace(str2, ""));
                    return Integer.compare(number1, number2);
                }
                catch(Exception e) {
                    return -1;
                }
            }
            else
                return res;
            } else {
            	// Names without a trailing number, or a pair where only one has one, fall back to
            	// plain lexicographic order.
            	return o1name.compareTo(o2name);
          }
        }
    }); 
/*
 *  Create all groups
 */
    String ipGroup = getIpGroup(ips.get(0));
    if (SHOW_IP_INSTANCE) 
    	ipNames.add(ips.get(0).getInstanceName());
    else
    	ipNames.add(ips.get(0).getName());
    ipsInGroupsAll.put(ipGroup, ipNames);
    ipsInGroups.put(ipGroup, ipNames);
    for (int i = 1; i < ips.size(); i++) {
    	ipNames = new ArrayList<String>();
      ipGroup = getIpGroup(ips.get(i));
      // Looks for an existing group case-insensitively and appends to its list; otherwise a new
      // list is started for the group.
      Iterator<Map.Entry<String, List<String>>> iterator = ipsInGroupsAll.entrySet().iterator();
      while(iterator.hasNext()) {
      	Map.Entry<String, List<String>> me = iterator.next();
        if (ipGroup.equalsIgnoreCase(me.getKey())) 
        	ipNames = me.getValue();
      }
      // SHOW_IP_INSTANCE is true, so instance names are stored. The other branch keeps the part
      // before the first underscore and strips trailing digits one at a time, for example
      // "TIM12_CH" becomes "TIM12", then "TIM1", then "TIM".
      if (SHOW_IP_INSTANCE)
    	ipNames.add(ips.get(i).getInstanceName());
      else {
          // use only the base name of the IP
          String ipName = ips.get(i).getName();
          String[] strtab = ipName.split("_");
          // split returns an empty array only for a name made entirely of underscores, in which
          // case the name is left as is.
          if ( strtab.length != 0)
        	  ipName = strtab[0];
          while(ipName.matches(".*\\d++")) ipName = ipName.substring(0, ipName.length() - 1); // strip trailing digits
    	ipNames.add(ipName);
      }
      
      // IPs that shall not be displayed
      String[] listOfIgnoredIps = IGNORED_IPS.split(",");
      for(int j=0; j<listOfIgnoredIps.length; j++) {
    	  String ipName = listOfIgnoredIps[j].trim();
          if(ipNames.contains(ipName))
        	  ipNames.remove(ipName); 
      }
      // Writes the same list into both maps, so they share each group's list.
      ipsInGroupsAll.put(ipGroup, ipNames);
      ipsInGroups.put(ipGroup, ipNames);
    }
  }

  /**
   * Third-party software always goes to "ThirdParty"; an IP with a null or empty group goes to
   * "Default".
   */
  private String getIpGroup(IP ip) {
    String groupName = "Default";
    if (ip instanceof ThirdPartySw) {
    	return "ThirdParty";
    }
    if (ip.getIPGroup() != null && !ip.getIPGroup().equals("")) 
      groupName = ip.getIPGroup();
    return groupName; 
}
    
  @Override
  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    String ipName = null;
    if (src instanceof STDiagramButton) {
      ipName = ((STDiagramButton)src).getName();
      ((STDiagramButton)src).setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
    if (ipName == null)
      ipName = e.getActionCommand();
    MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", ipName, "null"); // ex: DMA
  }
  
  public JPanel getipConfpanel() {
    return ipConfpanel;
  }
  
  public IPsOverviews getPredefinedViews() {
    return predefinedViews;
  }
  
  public JPanel getMainPanel() {
    return mainPanel;
  }
  
  /*
   * To handle non cube IP that could be reused for multiple instances
   */
  private HashMap<String, Component> nonCubeIPPanels = new HashMap<>();
  /**
   * Returns a BorderLayout panel wrapping the plugin UI, or null when the plugin supplies no UI.
   * It also records the component in createdMainPanelList and queues any component it replaces for
   * cleanup.
   */
  private JPanel createIpPanel(IPUIPlugin pluginIp) {
    JPanel p_ConfIp = new JPanel(new BorderLayout());
    Component pluginUI;
    String instanceName = pluginIp.getIP().getInstanceName();
	 
    if (pluginIp.getIP().hasParametersInContext()) { 
      // IP has context dependent parameters: the whole UI is rebuilt each time
      boolean oldFire = pluginIp.getIP().getFire();
      pluginIp.getIP().setFire(false); // deactivate fire while building the UI
      pluginUI = pluginIp.getUI();
      // Only this path sets pluginUICurrentSelected, which updateIpPanel and removeIPHandle later
      // rely on.
      pluginUICurrentSelected = pluginUI;
      pluginIp.getIP().setFire(oldFire);
    } else { // Caching existing IP PluginUI because non cube ip could be shared between  multiple instances
      pluginUI = nonCubeIPPanels.get(instanceName);
      
      // When this parameter's default value is "true", a cached panel is discarded so that a new
      // MainPanel is built below.
      RefParameter IOparam = pluginIp.getIP().getParameter("IOSemaphoreAssignement");
      if (IOparam != null) {
        if (IOparam.getDefaultValue().equals("true") && (pluginUI != null)) {  // force the panel to be rebuilt
          nonCubeIPPanels.remove(instanceName);
          pluginUI = null;
        }
      }
      
      if (pluginUI == null) {
        // A new ParamManager is created for each new MainPanel, and the panel is cached under the
        // instance name.
        ParamManager manager = new ParamManager(pluginIp.getIP());
        pluginUI =  new MainPanel( pluginIp, manager);
        nonCubeIPPanels.put(instanceName, pluginUI); 
      }
    }
    // old panel used so far for instanceName is released if replaced
    Component oldPlugin = createdMainPanelList.get(instanceName);
    // The previous component is released only when it is a different JPanel; the same cached
    // component is kept.
    if ((oldPlugin != null) && (!oldPlugin.equals(pluginUI))  && (oldPlugin instanceof JPanel)) {
      unusedPanelList.add((JPanel) oldPlugin);
      cleanUnusedPanels(false);
    }
   
    // In the cache path pluginUI is never null at this point, so a null result can only come from
    // plugin.getUI().
    if (pluginUI != null) {
      createdMainPanelList.put(instanceName, pluginUI);
      p_ConfIp.removeAll();
      p_ConfIp.add(pluginUI, BorderLayout.CENTER);
    } else
      return null;
    
    return p_ConfIp;
  } 
  
  /**
   * Reuses the MainPanel behind pluginUICurrentSelected and only refreshes its shared tabs,
   * instead of building a new panel.
   */
  private JPanel updateIpPanel(IPUIPlugin pluginIp) {
    MainPanel mp = pluginIp.getMainPanel(pluginUICurrentSelected);
    mp.updateSharedTabs();
    return mp;
  }
  
  private void getIPConfigPanel(String IpInstanceSelected) {
	getIPConfigPanel(IpInstanceSelected, true);
  }
   
   /*
    *  Method used to verify if the given ip, has common components with other ips 
    *  @param ip 
    *  @return true if the ip has common components with another ip
    */
  
  private boolean hasCommonComponents(IP ip) {
    for (ParamManager paramManager : mParamManagers) {
      if (paramManager.getIp().equals(ip)) {
        return !paramManager.fetchSharedComponentsDependency().isEmpty();
   	  }
    }
    return false;
  }
  
  /**
   * Get the panel associated with the IP
   * @param ipName instance name of the IP ("GPIO" for the GPIO tab)
   * @return Panel that correspond to the IP or null if there no panel for the given ip
   */
   public Component getIpCreatedPanel(String ipName)
   {
     if (createdMainPanelList.containsKey(ipName))
       return createdMainPanelList.get(ipName);
     else return null;
   }
  
  /**
   * Builds the name that getIPConfigPanel gave the panel, for example "ADC1" gives "ADC1
   * Configuration" and "GPIO" gives "Pin Configuration", and compares it case-insensitively.
   */
  public Component getIpPanel(String ipName) {
    String dialogTitleSearched;
    if (ipName.equalsIgnoreCase("GPIO"))
      dialogTitleSearched = "Pin Configuration";
    else
      dialogTitleSearched = ipName + " Configuration";
    
    for (JPanel panel : panelList) {
      if (panel.getName().equalsIgnoreCase(dialogTitleSearched))
        return panel;
    }
    return null;
   }
  
  
  /**
   * Decides with three flags: config (the IP has something to configure), modes (it has parameters
   * or an active RTOS) and modesets (its mode set is non-empty). An IP without a plugin gets no
   * panel. An existing panel of the same name is kept, apart from refreshing a MainPanel;
   * otherwise a new panel is built, registered and, if fire is set, announced with EventGuiStatus.
   */
  public void getIPConfigPanel(String IpInstanceSelected, boolean fire) {
    String ipName = IpInstanceSelected;
    Boolean config = false;
    Boolean modes = false;
    JPanel correspondingPanel = null;

		boolean modesets = false;
    
    // The core, interrupt controller and DMA names listed here are treated as configurable without
    // inspecting the IP. matches is a whole-string test, so any name containing DMA qualifies
    // except exactly "DMA2D", and LINKEDLIST must match exactly in upper case.
    if (ipName.equalsIgnoreCase("Cortex_M55_S") ||
    ipName.equalsIgnoreCase("Cortex_M55_NS") || 
    ipName.equalsIgnoreCase("CORTEX_M55_FSBL") ||
    ipName.equalsIgnoreCase("Cortex_M33_S") ||
    ipName.equalsIgnoreCase("Cortex_M33_NS") ||
    ipName.equalsIgnoreCase("Cortex_M33") ||
    ipName.equalsIgnoreCase("Cortex_M7") ||
    ipName.equalsIgnoreCase("Cortex_M4") ||
    ipName.equalsIgnoreCase("Cortex_M0+") ||
    (ipName.matches(".*DMA.*") && !ipName.matches("DMA2D")) ||
    ipName.matches("LINKEDLIST") ||
		ipName.equalsIgnoreCase("NVIC") ||
    ipName.equalsIgnoreCase("NVIC1") ||
    ipName.equalsIgnoreCase("NVIC2") ||
		ipName.equalsIgnoreCase("GIC") ||
		ipName.equalsIgnoreCase("CORTEX_M7_BOOT") ||
		ipName.equalsIgnoreCase("CORTEX_M7_APPLI"))
      config=true;
    else if ( !ipName.equalsIgnoreCase("GPIO")) {
      // search for the IP with a matching instance name
      for (IP currentIP : ips)
        if (currentIP.getInstanceName().equals(ipName)) {
        		// Only the first IP whose instance name equals the selected name is inspected,
        		// thanks to the break below.
        		modesets = !currentIP.getModesSet().isEmpty();
		        RtosManager rtosManager = mcu.getRtosManager();
		        // With no active configurable RTOS and no parameters to set, the IP is still
		        // configurable when it shares components with another IP, except for SYS.
		        if (!rtosManager.isActiveConfigurableRtos(currentIP) && !currentIP.hasParametersToSet()) {
              if (!ipName.equalsIgnoreCase("SYS") && hasCommonComponents(currentIP))
                config = true;
              } 
            else {
              modes = true;
              config = true;
            }
          break;
        }
    } else if (!mcu.getMappedPins().isEmpty()) { // case of GPIO
      predefinedViews.updateDiagram("GPIO");
      config=true;
    }
    
    IPUIPlugin pluginIp = predefinedViews.getipAndItsPlugin().get(ipName);
    if (pluginIp != null) {
      // An existing panel of that name is not rebuilt; handlers clear panelList when they need a
      // fresh one.
      correspondingPanel = (JPanel) getIpPanel(ipName); // get the panel corresponding to the IP
      if (correspondingPanel == null)
      { 
        // The panel shown so far is only queued here; it is cleaned on the next cleanUnusedPanels
        // call.
        if (ipConfpanel != null)
          unusedPanelList.add(ipConfpanel);
        ipConfpanel = new JPanel() ;
        // (modes && config) || (!modes && config) reduces to config, so the panel is built when
        // the IP is configurable or when it has modes and its plugin shows a specific UI.
        if ((modes && config) || (!modes && config) || (modesets && pluginIp.displaySpecificUI())) {
          ipConfpanel = createIpPanel(pluginIp);
        } else if ( !pluginIp.getIP().hasBspDependencyToSet() && modesets && !pluginIp.getIP().isARifAwareIp()) {
        
          JLabel noConf = new JLabel("<html><b><center>Warning: This peripheral has no parameters to be configured.<br></b></html>");
          noConf.setBackground(STGraphicChart.getWhiteBackgroundColor());
          noConf.setOpaque(true);
          noConf.setIcon(iconPeriphWarning);
          JPanel noConfPanel = new JPanel();
          noConfPanel.add(noConf);
          ipConfpanel.add(noConfPanel);
        }
    
        // createIpPanel can return null. An empty panel from neither branch above is still
        // registered and named, so it is found by getIpPanel next time.
        if(ipConfpanel != null)
        {
          createdPanelList.add(ipConfpanel);
          panelList.add(ipConfpanel);
          if (ipName.equalsIgnoreCase("GPIO"))
            ipConfpanel.setName("Pin Configuration");
          else
            ipConfpanel.setName(ipName + " Configuration");
        }
            
        // The panel travels as the new value of EventGuiStatus so that listeners can display it.
        if (fire)
          MxSystem.getMxSystem().firePropertyChange("EventGuiStatus", "UpdatepanelConfig", ipConfpanel);
      }
      else
      {
        // Both fields hold the same String reference after an EventGuiIPSelected for the displayed
        // IP, and only then is the current MainPanel refreshed instead of an empty panel being
        // left.
        if (instanceIPNameCurrentlySelected == instanceIPName) {
          ipConfpanel = new JPanel() ;
          if (pluginUICurrentSelected instanceof MainPanel)
            ipConfpanel = updateIpPanel(pluginIp);
        }
      }
    }
  }
  
	/*
	 * Function to print the element of a HashMap. Keys of the map are IP instance Names, the values for the associated
	 * plugin instance.
	 */
  private static void printMap(Map hm)
  {
    Set set = hm.entrySet();
    Iterator i = set.iterator();
    while(i.hasNext()) {
      Map.Entry me = (Map.Entry)i.next();
      log.debug(me.getValue());
    }
   }
   
   /*
    *  Main method used to create various panels
    *  @param firstDisplay boolean indicating if the created plugin will be the initial comming window
    */
  private void createPanels(boolean firstDisplay) {
    updateUIPanel(firstDisplay);
  }
  
  /**
   * Registers the one-argument "updateIpUI" command, which answers true only when the given
   * instance name has a plugin, after redrawing every block and rebuilding that IP's panel with
   * firing on.
   */
  private void initCommands() {
	  CommandLineManager.addCommand("updateIpUI", "update UI <IpName>: update the UI for a given IP", 1, new CommandLineListener() {
      @Override
      public boolean onCommandEntered(String[] strings) {
        IPUIPlugin pluginIp = predefinedViews.getipAndItsPlugin().get(strings[0]);
        if (pluginIp != null) {
          getPredefinedViews().updateAllDiagram();
          getIPConfigPanel(strings[0], true);
          return true;
        }
        return false;
      }
    });
  }
  
  
  /**
   * previousTypeView lets a view switch tell whether the category filters must be saved before
   * they are cleared.
   */
  String typeView = CONSTANT_CATEGORY;
  String previousTypeView = CONSTANT_CATEGORY;
  /**
   * listView and listFiltersNames are rebuilt first because the button panel and predefinedViews
   * both read them. mainPanel is then emptied so the button row sits above the overview.
   */
  private void createOverviews(boolean firstDisplay)
  {
    createListView();
    createListFiltersNames();
    mainPanel.removeAll();
    mainPanel.add(createButtonViewPanel());
    predefinedViews.setTypeView(typeView);
    predefinedViews.setIpsList(ips);
    predefinedViews.setUsedIps(usedIps);
    predefinedViews.setListOfPluginIP(listOfPluginIP);
    predefinedViews.setListViews(listFiltersNames);
    predefinedViews.DisplayView(typeView, firstDisplay);
    mainPanel.add(predefinedViews);
  }
  
  /**
   * Button labels of the offered views; listFiltersNames holds the matching filter names at the
   * same indexes.
   */
  private ArrayList<String> listView;
  private ArrayList<String> listFiltersNames;
  /**
   * Filled by createButtonViewPanel, so selectOneButtonView and isSelectedOneButtonView need that
   * method to have run first.
   */
  private ArrayList<STToggleButton> listButtonView;
  JPanel listeparam = new JPanel();
  IPsOverviews predefinedViews;

  
  /**
   * Replaces this component's whole content. showOnlyUsedIps must run before createOverviews
   * because the overview receives usedIps, and it reads ipsInGroupsAll, so createGroups must have
   * been called earlier.
   */
  public void updateUIPanel(boolean firstDisplay) {   
    this.removeAll();
    
    mainPanel = new JPanel();
    mainPanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
    BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
    mainPanel.setLayout(boxLayout);

    if(SHOW_ONLY_USED_IPS)
      showOnlyUsedIps();
    createOverviews(firstDisplay);
    
    JPanel allGroupsPanel = new JPanel();
    BoxLayout boxLayout1 = new BoxLayout(allGroupsPanel, BoxLayout.X_AXIS);
    allGroupsPanel.setLayout(boxLayout1);
    allGroupsPanel.add(mainPanel);
    
    this.add(allGroupsPanel);
    /*
     * Clear unused panels
     */
    cleanUnusedPanels(false);
  }

  public ArrayList<String> getListViews()
  {
    return listView;
  }
  
  /**
   * Example: a multi-context MCU whose family name has none of the markers below, with one IP in a
   * power domain, outside LP-BAM, gives Category, Context Execution, Context Initialization and
   * Power Domain views. In LP-BAM context only the Category view is offered.
   */
  public ArrayList<String> createListView()
  {
    // Check if the canvas is in LP-BAM context
    boolean LPBAM_selected = MxSystem.getMxSystem().isLPBAMSupported() &&
                             !MxSystem.getMxSystem().getProjectConfigurator().getActiveConfig().isEmpty() && 
                             !MxSystem.getMxSystem().getProjectConfigurator().getActiveConfig().equals("?");
    // Search and list of the different possible views  
    listView = new ArrayList<String>();
    // The category view is always first, and createButtonViewPanel preselects the current view.
    listView.add(CONSTANT_CATEGORY_VIEW);
    // context and power domain views are not offered in LP-BAM context
    if (!LPBAM_selected) {
      // Create a list depending the context
      if (MxSystem.getMxMcu().getContexts().size() > 1 ) { // multiContext
           // Families whose name contains one of these markers get only the Context Execution
           // view.
           if (!MxSystem.getMxMcu().getFamily().contains("MP") &&
               !MxSystem.getMxMcu().getFamily().contains("L5") && 
               !MxSystem.getMxMcu().getFamily().contains("U5") &&
               !MxSystem.getMxMcu().getFamily().contains("H5") &&
               !MxSystem.getMxMcu().getFamily().contains("WBA")) {
            if (!listView.contains(CONSTANT_CONTEXTEXECUTION_VIEW))
        	    listView.add(CONSTANT_CONTEXTEXECUTION_VIEW);
        	if (!listView.contains(CONSTANT_CONTEXTINITIALIZATION_VIEW))
        	    listView.add(CONSTANT_CONTEXTINITIALIZATION_VIEW);
          } else {
        	if (!listView.contains(CONSTANT_CONTEXTEXECUTION_VIEW))
        	    listView.add(CONSTANT_CONTEXTEXECUTION_VIEW);
          }
      }
      //To check if there is a dual power domain execution
      boolean hasPowerDomain = false;
      
      // A single IP with a non-empty power domain name is enough to offer the Power Domain view.
      for (IP anIP : ips) {
        if (!anIP.getPowerDomainName().isEmpty())
          hasPowerDomain = true;
      }
      
      if(hasPowerDomain)
        listView.add(CONSTANT_POWERDOMAIN_VIEW);
    }
    return listView;   
  }
  
  /**
   * Maps each view label to its filter name in the same order, so index i of both lists refers to
   * the same view.
   */
  public ArrayList<String> createListFiltersNames()
  {
    listFiltersNames = new ArrayList<String>();
    String s = "";
    for(String v:listView) {
      switch(v)
      {
        case CONSTANT_CATEGORY_VIEW:
          s = CONSTANT_CATEGORY;
          break;
        case CONSTANT_CONTEXTINITIALIZATION_VIEW:
          s = CONSTANT_CONTEXTINITIALIZATION;
          break;
        case CONSTANT_CONTEXTEXECUTION_VIEW:
          s = CONSTANT_CONTEXTEXECUTION;
          break;
        case CONSTANT_POWERDOMAIN_VIEW:
          s = CONSTANT_POWERDOMAIN;
          break;
        default: break;
      }
      listFiltersNames.add(s);
    }
    return  listFiltersNames;
  }
  /**
   * Filter names used by typeView and by predefinedViews; the *_VIEW constants below are the
   * button labels, and switchViewButtonName together with the switches convert between the two.
   */
  static final String CONSTANT_CATEGORY = "... by Category";
  static final String CONSTANT_POWERDOMAIN = "... by Power Domain";
  static final String CONSTANT_CONTEXTEXECUTION = "... by Context Execution";
  static final String CONSTANT_CONTEXTINITIALIZATION = "... by Context Initialization";

  static final String CONSTANT_CATEGORY_VIEW = "Category view";
  static final String CONSTANT_POWERDOMAIN_VIEW = "Power Domain view";
  static final String CONSTANT_CONTEXTEXECUTION_VIEW = "Context Execution view";
  static final String CONSTANT_CONTEXTINITIALIZATION_VIEW = "Context Initialization view";

  /**
   * Buttons are made only when more than one view exists, and the ButtonGroup keeps a single one
   * selected. With a single view, no button is shown, the view is forced to category and the
   * filters are reset.
   */
  private JPanel createButtonViewPanel()
  {
    JPanel buttonViewListPanel;
    listButtonView = new ArrayList<STToggleButton>();
    ButtonGroup buttonViewListGroup;
    
    String value;
    Iterator<String> it = listView.iterator();
    
    buttonViewListPanel = new JPanel();
    buttonViewListGroup = new ButtonGroup();
    
    while(it.hasNext()) {
      value = it.next();
      if (listView.size() != 1) {
        STToggleButton buttonView = new STToggleButton(value);
        listButtonView.add(buttonView);
        // A click maps the label to its filter name, saves or clears filters, shows the view and
        // remembers it as the previous view.
        buttonView.addActionListener(new ActionListener() {
          
          @Override
          public void actionPerformed(ActionEvent e) {
            // Analytics Logging
            PluginView analytics = PluginManage.getPlugin("AnalyticsPlugin");
            // The analytics plugin is optional; the click is only logged when it is loaded.
            if (analytics != null) 
              analytics.getSpecificTask(0, "SystemView_PredefinedViews");
            STToggleButton b = ((STToggleButton) e.getSource());
            switch (b.getText()) {
              case CONSTANT_CATEGORY_VIEW:
                typeView = CONSTANT_CATEGORY;
                break;
              case CONSTANT_CONTEXTINITIALIZATION_VIEW:
                typeView = CONSTANT_CONTEXTINITIALIZATION;
                break;
              case CONSTANT_CONTEXTEXECUTION_VIEW:
                typeView = CONSTANT_CONTEXTEXECUTION;
                break;
              case CONSTANT_POWERDOMAIN_VIEW:
                typeView = CONSTANT_POWERDOMAIN;
                break;
              default: break;
            }
            // Example: going from Category to Power Domain saves the category filters and then
            // clears them; going back clears nothing saved, since the previous view is not
            // category, and restores the saved category filters.
            if(previousTypeView.equals(CONSTANT_CATEGORY)) {
              predefinedViews.saveListFiltersCategoryStatus();
              predefinedViews.saveListSavedFilters();
            }
            else 
              predefinedViews.getListFilters().clear(); 
            if(!typeView.equals(CONSTANT_CATEGORY))
              predefinedViews.getListFilters().clear();   
            else {
              predefinedViews.setListFilters();
              predefinedViews.setListSavedFilters();
            }
            predefinedViews.DisplayView(typeView, false);
            previousTypeView = typeView;	      
          }
        });
        // Preselects the button of the view already in typeView, so a rebuild keeps the user's
        // choice.
        if(buttonView.getText().equals(switchViewButtonName(typeView)))
          buttonView.setSelected(true);
        buttonViewListPanel.add(buttonView);
        buttonViewListGroup.add(buttonView);
      } else {
        typeView = CONSTANT_CATEGORY;
        predefinedViews.resetListFilters();
      }
    }
    return  buttonViewListPanel;
  }
  
  /**
   * Converts a filter name back to its button label; an unknown name gives an empty string, which
   * matches no button.
   */
  public String switchViewButtonName(String vn) {
    String bn = "";
    switch(vn)
    {
      case CONSTANT_CATEGORY:
        bn = CONSTANT_CATEGORY_VIEW;
        break;
      case CONSTANT_CONTEXTINITIALIZATION:
        bn = CONSTANT_CONTEXTINITIALIZATION_VIEW;
        break;
      case CONSTANT_CONTEXTEXECUTION:
        bn = CONSTANT_CONTEXTEXECUTION_VIEW;
        break;
      case CONSTANT_POWERDOMAIN:
        bn = CONSTANT_POWERDOMAIN_VIEW;
        break;
      default: break;
    }
    return bn;
  }
  
  /**
   * Programmatic version of the click listener: selects the button with that label and runs the
   * same save, clear and display steps; a label with no button does nothing.
   */
  public void selectOneButtonView(String buttonName) { 
    for(STToggleButton button:listButtonView) {
        if(button.getText().equals(buttonName)) {
          button.setSelected(true);
          switch (buttonName) {
            case CONSTANT_CATEGORY_VIEW:
              typeView = CONSTANT_CATEGORY;
              break;
            case CONSTANT_CONTEXTINITIALIZATION_VIEW:
              typeView = CONSTANT_CONTEXTINITIALIZATION;
              break;
            case CONSTANT_CONTEXTEXECUTION_VIEW:
              typeView = CONSTANT_CONTEXTEXECUTION;
              break;
            case CONSTANT_POWERDOMAIN_VIEW:
              typeView = CONSTANT_POWERDOMAIN;
              break;
            default: break;
          }
          if(previousTypeView.equals(CONSTANT_CATEGORY)) {
            predefinedViews.saveListFiltersCategoryStatus();
            predefinedViews.saveListSavedFilters();
          }
          else 
            predefinedViews.getListFilters().clear(); 
          if(!typeView.equals(CONSTANT_CATEGORY))
            predefinedViews.getListFilters().clear();   
          else {
            predefinedViews.setListFilters();
            predefinedViews.setListSavedFilters();
          }
          predefinedViews.DisplayView(typeView, false);
          previousTypeView = typeView;		      
        }
      }
    }
  
  /**
   * Reports the state of the first button with that label, and false when none has it.
   */
  public boolean isSelectedOneButtonView(String buttonName) { 
	    for(STToggleButton button:listButtonView) {
	        if(button.getText().equals(buttonName)) {
	        	if (button.isSelected())
	        		return true;
	        		else
	        		return false;
	        }
	      }
	    return false;
  }
  
  public List<IP> getIPList()
  {
    return ips;
  }
  
  public List<String> getUsedIPList()
  {
    return usedIps;  
  }
  
  /*
   *  Manage the list of dynamically created panels that are currently unused.
   *  if parameter is set to true, all the created panels are added into the panels to clean list 
   */
   public void cleanUnusedPanels(boolean all)
   {
    if (all)
      unusedPanelList.addAll(createdPanelList);
    
    for(JPanel panel: unusedPanelList) {
      for (java.awt.Component c : panel.getComponents())
        if (c instanceof  MainPanel)
          ((MainPanel)c).cleanUp();
      createdPanelList.remove(panel);
    }
    unusedPanelList.clear();
  }

  /**
   * Rebuilt by showOnlyUsedIps and passed to predefinedViews through setUsedIps and setIPUsed.
   */
  List<String> usedIps = new ArrayList<>();
  /**
   * Component returned by the plugin for a context-dependent IP; cleared whenever the selection
   * changes or the project resets.
   */
  Component pluginUICurrentSelected = null;
  /*
   * Show only blocks corresponding to used IPs.
   */ 
  private void showOnlyUsedIps() {
    // LWIP diagnostic for dual core devices
    if ((mcu.getDie().equals("DIE450")) && (mcu.getCores().size() > 1))
	  LwipSetH7DualCoreEnableDiagnostic();
    
    IpGroupComparator ipGroupComparator = new IpGroupComparator();
    usedIps.clear();
    if (mcu.isHALSupported()) {
      Map<String, List<String> > ipsInGroupsOnlyUsedIps = new TreeMap<>(ipGroupComparator);
      for (Map.Entry<String, List<String> > entry : ipsInGroupsAll.entrySet()) {
        String key = entry.getKey();
        List<String> ips = entry.getValue();
        List<String> onlyUsedIps = new ArrayList<String>();
        
        for (String ipName : ips) {
          String ipNameToTest = ipName.toUpperCase();
          switch (ipNameToTest) {
            // Always displayed when visible
            case "LINKEDLIST":
            case "GPDMA1":
            case "GPDMA2":
            case "LPDMA1":
            case "LPDMA2":
            case "HPDMA1":
            case "HPDMA2":
            case "HPDMA3":
            case "DMAMUX":
            case "DMA":
            case "BDMA":
            case "BDMA1":
            case "BDMA2":
            case "MDMA":
            case "NVIC":
            case "NVIC1":
            case "NVIC2":
            case "GIC":
            case "CORTEX_M7":
            case "CORTEX_M4":
            case "CORTEX_M0+":
            case "CORTEX_M55_S":
            case "CORTEX_M55_NS":
            case "CORTEX_M33_S":
            case "CORTEX_M33_NS":
            case "CORTEX_M33":
            case "CORTEX_M7_BOOT":
            case "CORTEX_M7_APPLI":
            case "CORTEX_M7_FSBL":
            case "RCC": {
              IP ipCore = mcu.getIP(ipName);
              if(ipCore != null && ipCore.isVisible()) {
                onlyUsedIps.add(ipName);
                usedIps.add(ipName);
              } 
              break;
            }
            // GPIO displayed as soon as pins are mapped
            case "GPIO":
              if (!mcu.getMappedPins().isEmpty()) {
                onlyUsedIps.add(ipName);
                usedIps.add(ipName);
              }
              break;
            case "SYS":
            default: {
              IP ip = mcu.getIP(ipName);
              if (ip != null && ip.isUsed() && ip.isVisible()) { 
                onlyUsedIps.add(ipName);
                usedIps.add(ipName);
              }
            }
          }
        }
        if (SHOW_EMPTY_GROUPS)
          ipsInGroupsOnlyUsedIps.put(key, onlyUsedIps);
        else
          if (!onlyUsedIps.isEmpty())
            ipsInGroupsOnlyUsedIps.put(key, onlyUsedIps);
      }
      // Replaces the grouping; ipsInGroupsAll keeps the full lists for the next call.
      ipsInGroups = ipsInGroupsOnlyUsedIps;
    } else {// No graphical IP main Categories by default
      // Without HAL support, fixed categories are shown. The five categories share one empty list,
      // which also becomes usedIps, and the System group holds only GPIO.
      List<String> onlyUsedIps = new ArrayList<String>();
      ipsInGroups.put("Analog", onlyUsedIps);
      ipsInGroups.put("Multimedia", onlyUsedIps);
      ipsInGroups.put("Connectivity", onlyUsedIps);
      ipsInGroups.put("Control", onlyUsedIps);
      ipsInGroups.put("Security", onlyUsedIps);
      List<String> onlyGpio = new ArrayList<String>();
      onlyGpio.add("GPIO");
      ipsInGroups.put("System", onlyGpio);
      usedIps = onlyUsedIps;
    }
  }
  
  public static void setPluginsCodeInputs() {
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent evt) {   
    String propertyName = evt.getPropertyName();
    log.debug("Start propertyChange BlockDiagram: " + propertyName);
    // Every exit of this method must reach resetControlRefParamUpdate exactly once to keep the
    // nesting stack balanced. The early return further down does its own reset, and so does the
    // catch at the end for an exception.
    setControlRefParamUpdate(); // prevent Block Diagram wide updates while the event is handled
    try {
    switch (propertyName) {
      // Refreshes only the code generation state of the blocks.
      case "EventGuiUpdateIPsStatus":
        predefinedViews.updateIpsStatusForCodeGeneration();
        break;
      // Detaches the graphic listeners of the displayed IP's panel before everything is reset
      // below.
      case "EventMxSystemChangeProject": {
        IPUIPlugin ipPlugin = predefinedViews.getipAndItsPlugin().get(instanceIPName);
        if (getIpCreatedPanel(instanceIPName) != null)
          ipPlugin.clearGraphicListeners(getIpCreatedPanel(instanceIPName));
      }
      // fall through
      case "EventGuiUpdateBbStatusForCodegen":
      case "EventMxSystemImportProject":
        // Every project-level reset returns to the category view.
        typeView = CONSTANT_CATEGORY;
        
        // The static manager list is shared by all instances and is emptied here because the
        // panels that registered them are discarded.
        mParamManagers.clear();
        predefinedViews.setIpsList(mcu.getListOfIP());
        predefinedViews.setListOfPluginIP(listOfPluginIP);
        if (predefinedViews != null) {
          // Each mapped plugin is disabled before the maps, the selection and the panel
          // bookkeeping are cleared.
          for (IPUIPlugin plugin : predefinedViews.getipAndItsPlugin().values()) {
            plugin.onDisable();
          }
          predefinedViews.getipAndItsPlugin().clear();
          predefinedViews.getinitialIpAndItsPlugin().clear();
          predefinedViews.setCurrentIpName(null);
          instanceIPName=null;
          instanceIPNameCurrentlySelected = null;
          pluginUICurrentSelected = null;
          panelList.clear();
          createdMainPanelList.clear();
          createdPanelList.clear();
        }
        this.removeAll();
        // fall through
      case "EventMcuAddThirdParty":
      case "EventMxSystemIpRenamed":
        // Every case from here on regroups the IPs from the MCU's current list.
        ips = mcu.getListOfIP();
        if (DEBUG)
          log.debug("List of IPs" + ips);
        createGroups();
        if (DEBUG)
          printMap(predefinedViews.getipAndItsPlugin());
        // Renames and added third parties rebuild the UI and remap plugins only once plugins are
        // already mapped; the other cases rebuild with createPanels(true) as a first display.
        if (propertyName.equals("EventMxSystemIpRenamed")) {
          if ((predefinedViews != null) && !predefinedViews.getipAndItsPlugin().isEmpty()) {
            updateUIPanel (false);
            predefinedViews.mapIpsWithPlugins();
          }
        } else if (propertyName.equals("EventMcuAddThirdParty")) {
          if ((predefinedViews != null) && !predefinedViews.getipAndItsPlugin().isEmpty()) {
            updateUIPanel (false);
            predefinedViews.mapIpsWithPlugins();
          }
          // refresh the currently selected IP if it was added
          if (instanceIPName != null && !instanceIPName.isEmpty()) {
            // The event's new value is the list of added third-party names; the shown panel is
            // rebuilt if the selected IP is among them.
            List<String> addedThirdParties = (List<String>) evt.getNewValue();
            if (addedThirdParties.contains(instanceIPName)) {
              getIPConfigPanel(instanceIPName);
            }
          }
        } else
          createPanels(true);
        
        // State and error refreshes are skipped while an IOC file is loading.
        if (!MxSystem.isloadingIOC() && predefinedViews != null) {
          updateIPConfigState(evt);
          predefinedViews.updateIpsStatusForCodeGeneration();
          predefinedViews.ghatherIpErrorStates();
          predefinedViews.checkBlockDiagramState();
        }
        
        // Rename and import also recompute the used IPs and redraw, then leave early, calling the
        // reset themselves to keep the nesting balanced.
        if(propertyName.equals("EventMxSystemIpRenamed") || (propertyName.equals("EventMxSystemImportProject"))) 
        {
          if(SHOW_ONLY_USED_IPS)
            showOnlyUsedIps();
          if (predefinedViews != null) {
            predefinedViews.setIPUsed(usedIps);
            predefinedViews.updateAllDiagram();
          }
          resetControlRefParamUpdate();
          return;
        }
        break;
      // The new value lists the removed third-party names; each is unmapped, and the selection is
      // dropped if it was one of them, before the UI is rebuilt.
      case "EventMcuRemoveThirdParty": {
        List<String> thirdPartyNames = (List<String>) evt.getNewValue();
        for (String thirdPartyName : thirdPartyNames) {
          if (predefinedViews != null && predefinedViews.getipAndItsPlugin().containsKey(thirdPartyName)) {
            predefinedViews.getipAndItsPlugin().remove(thirdPartyName);
            if (instanceIPName != null && instanceIPName.contentEquals(thirdPartyName)) {
              instanceIPName = null;
            }
          }
        }
        updateUIPanel(false);
      } break;
      // Closing the project also empties the filters, the panel cache and the created-panel
      // bookkeeping, and cleans every created panel.
      case "EventMxSystemCloseProject":
        mParamManagers.clear();
        predefinedViews.setIpsList(mcu.getListOfIP());
        if (predefinedViews != null) {
          for (IPUIPlugin plugin : predefinedViews.getipAndItsPlugin().values()) {
            plugin.onDisable();
          }
        }
        if (predefinedViews != null) {
          predefinedViews.getipAndItsPlugin().clear();
          predefinedViews.getinitialIpAndItsPlugin().clear();
          predefinedViews.getListFilters().clear();
          predefinedViews.getListSavedFilters().clear();

        }
        nonCubeIPPanels.clear();
        createdMainPanelList.clear();
        cleanUnusedPanels(true);
        this.removeAll();
        pluginUICurrentSelected = null;
        instanceIPName = null;
        break;
      // Same reset as a project change, followed by a first-display rebuild; the cache of reusable
      // panels is kept.
      case "EventMxSystemChangeConfig":
        if (this.predefinedViews != null) {
          IPUIPlugin ipPlugin = this.predefinedViews.getipAndItsPlugin().get(this.instanceIPName);
          if (this.getIpCreatedPanel(this.instanceIPName) != null) {
            ipPlugin.clearGraphicListeners(this.getIpCreatedPanel(this.instanceIPName));
          }
          for(IPUIPlugin plugin : this.predefinedViews.getipAndItsPlugin().values())
            plugin.onDisable();
          this.predefinedViews.getipAndItsPlugin().clear();
          this.predefinedViews.getinitialIpAndItsPlugin().clear();
          this.predefinedViews.setCurrentIpName(null);
          this.instanceIPName = null;
          this.instanceIPNameCurrentlySelected = null;
          this.pluginUICurrentSelected = null;
          this.panelList.clear();
          this.createdMainPanelList.clear();
          this.createdPanelList.clear();
        }
        this.updateUIPanel(true);
        break;
      case "EventMcuSetBSP" : 
        // The old value carries the instance name whose configuration state is updated.
        predefinedViews.setConfigState((String)evt.getOldValue());
        predefinedViews.updateIpsStatusForCodeGeneration();
        if(this.SHOW_ONLY_USED_IPS)
          showOnlyUsedIps();
        predefinedViews.setIPUsed(usedIps);
        predefinedViews.updateAllDiagram();
        break;
      case "EventGuiEndLoadConfig" :
        updateIPConfigState(evt);
        predefinedViews.updateIpsStatusForCodeGeneration();
        if(this.SHOW_ONLY_USED_IPS)
          showOnlyUsedIps();
        predefinedViews.setIPUsed(usedIps);
        predefinedViews.updateAllDiagram();
        break;
      default:
        if (!MxSystem.isloadingIOC() && mcu.isHALSupported()) {
          switch (propertyName) {
            // A mode change drops the selected IP's cached panel, enables the plugins named in the
            // old value and clears panelList, so the panel built at the end is new.
            case "EventMcuChangeMode": { // Peripherals display may be updated accordingly
              Component comp1 = nonCubeIPPanels.get(instanceIPName);
              if (comp1 != null && predefinedViews != null) {
                IPUIPlugin ipPlgin = predefinedViews.getipAndItsPlugin().get(instanceIPName);
                ipPlgin.clearGraphicListeners(comp1);
              }
              nonCubeIPPanels.remove(instanceIPName); 
              enablePlugin(evt.getOldValue());
              panelList.clear();
              if(this.SHOW_ONLY_USED_IPS)
                showOnlyUsedIps();
              predefinedViews.setIPUsed(usedIps);
              updateIPConfigState(evt);
              predefinedViews.updateAllDiagram();
              if ( ( instanceIPName != null) && !instanceIPName.equalsIgnoreCase(""))
                getIPConfigPanel(instanceIPName);
              break;
            }
            case "EventMcuChangePin":
              // A pin change updates the states here and then runs the context-change and
              // parameter-update steps, so updateIPConfigState runs three times for it.
              updateIPConfigState(evt);
              // fall through
            case "EventGuiUpdateBbStatusForCodegen":
            case "EventMcuContextChange":
              // After a context change the selected instance is handed to
              // CodeGenerator.addRestInstance and its cached panel is dropped so it is rebuilt.
              if(propertyName.equals("EventMcuContextChange")) {
                if ( ( instanceIPName != null) && !instanceIPName.equalsIgnoreCase("")) {
                  CodeGenerator.addRestInstance(instanceIPName);
                  // the cached panel of the selected IP is rebuilt after a context change
                  Component comp3 = nonCubeIPPanels.get(instanceIPName);
                  if (comp3 != null) {
                    nonCubeIPPanels.remove(instanceIPName);
                  }
                }
              }
              predefinedViews.createListIPPerColumn();
              updateIPConfigState(evt);
              // fall through
            case "EventMcuUpdateIPParameters" : 
              // Shared tail: recompute used IPs, update states, redraw every block and rebuild the
              // selected IP's panel.
              if(this.SHOW_ONLY_USED_IPS)
                showOnlyUsedIps();
              predefinedViews.setIPUsed(usedIps);
              updateIPConfigState(evt);
              predefinedViews.updateAllDiagram();
              if ((instanceIPName != null) && !instanceIPName.equalsIgnoreCase(""))
                getIPConfigPanel(instanceIPName);
              break;
            case "EventMcuChangePinContext" : {
              predefinedViews.updateDiagram("GPIO");
            } break;
            case "EventMcuSetIPParameter":
              if ((mcu.getDie().equals("DIE450")) && (mcu.getCores().size() > 1))
                LwipSetH7DualCoreEnableDiagnostic();
              // Parameter changes reported for RCC do not refresh the selected panel; others do so
              // only when plugins are mapped and the selected IP exists.
              if (!evt.getOldValue().equals("RCC")) {
                if (((predefinedViews != null) && (predefinedViews.getipAndItsPlugin() != null) && !predefinedViews.getipAndItsPlugin().isEmpty()) && ((instanceIPName != null) && !instanceIPName.equalsIgnoreCase(""))) {
                  if (mcu.getIP(instanceIPName) != null) {
                    updateIPConfigState(evt);
                    predefinedViews.refresh();
                    getIPConfigPanel(instanceIPName);
                  }
                }
              }
              break;
            case "EventGuiIPSelected": {
              // The selected name arrives as the old value, as sent by actionPerformed.
              String newlySelectedIp = evt.getOldValue().toString();
              instanceIPNameCurrentlySelected = newlySelectedIp;
              // Selecting the IP already shown changes nothing. Otherwise the old panel's
              // listeners are detached and the new IP's cached panel is dropped so a new one is
              // built.
              if (!newlySelectedIp.equals(instanceIPName)) {
                if (instanceIPName != null) {// remove old listener
                  IPUIPlugin ipPlugin = predefinedViews.getipAndItsPlugin().get(instanceIPName);
                  if (getIpCreatedPanel(instanceIPName) != null)
                    ipPlugin.clearGraphicListeners(getIpCreatedPanel(instanceIPName));
                  pluginUICurrentSelected = null;
                }
                instanceIPName = newlySelectedIp;
                if ((instanceIPName != null) && !instanceIPName.equalsIgnoreCase("")) {
                  predefinedViews.setIPUsed(usedIps);
                  predefinedViews.updateAllDiagram();
                  Component comp2 = nonCubeIPPanels.get(instanceIPName);
                  if (comp2 != null) {
                    nonCubeIPPanels.remove(instanceIPName);
                  }
                  getIPConfigPanel(instanceIPName);
                }
                predefinedViews.setCurrentIpName(instanceIPName);
              }
              break;
            }
            case "EventGuiRefreshIPState":
              updateIPConfigState(evt);
              if(this.SHOW_ONLY_USED_IPS)
                showOnlyUsedIps();
              predefinedViews.setIPUsed(usedIps);
              predefinedViews.updateAllDiagram();
              // "dont care" and "Never Mind" selections refresh the blocks but build no panel.
              if ((instanceIPName != null) && !instanceIPName.equals("") && !instanceIPName.equalsIgnoreCase("dont care") && !instanceIPName.equalsIgnoreCase("Never Mind")) {
                getIPConfigPanel(instanceIPName);
              }
              break;
            case "EventMxSystemSaveProject":
            case "EventMcuChangeServiceOrMiddleware":
              // Saving and service or middleware changes only re-collect error states and recheck
              // the diagram.
              predefinedViews.ghatherIpErrorStates();
              predefinedViews.checkBlockDiagramState();
              break;
            case "EventMcuDisableAllPeripherals":
            case "EventGuiUndoRedo":
              updateIPConfigState(evt);
              // fall through
            case "EventMcuChangeKeepUser":
            case "EventMcuChangeModeFail":
              // Error states are cleared before the blocks are redrawn from the recomputed used
              // IPs.
              predefinedViews.getErrorIpStatesList().clear();
              if(this.SHOW_ONLY_USED_IPS)
                showOnlyUsedIps();
              predefinedViews.setIPUsed(usedIps);
              predefinedViews.updateAllDiagram();
              if ((instanceIPName != null) && !instanceIPName.equalsIgnoreCase(""))
                getIPConfigPanel(instanceIPName);
              break;
            default: 
              break;
          }// end of switch(propertyName)
        } else { 
          switch (propertyName) {
            case "EventMcuDisableAllPeripherals": 
            case "EventGuiUndoRedo":
            case "EventMcuChangeKeepUser":
            case "EventMcuChangeModeFail":
            case "EventMcuChangeMode":
            case "EventMcuChangePin":
              // Without HAL support only the GPIO block is updated; "NOT_USED" remains when the
              // GPIO plugin is missing and the lookup throws.
              String state = "NOT_USED";
              try {
                state = predefinedViews.getipAndItsPlugin().get("GPIO").getConfigurationState();
              } catch(Exception e) {};
              predefinedViews.updateBtnsStatus("GPIO", state);
              break;
            default:
              break;
          }
        }
        break;
    }// End of switch(propertyName)
    } catch (RuntimeException e) {
      // Balances the setControlRefParamUpdate call when a RuntimeException escapes, then rethrows
      // it unchanged.
      resetControlRefParamUpdate();
      throw e;
    }
    resetControlRefParamUpdate();
    log.debug("End propertyChange BlockDiagram: " + propertyName);
  }
  
  

  /**
   * Collects settings from every mapped plugin and merges them with ValuesMap.mergeSettings; the
   * result stays null when no plugin returns settings. Example: an IP in contexts A and B turns
   * key "k" into "A;B;:k", while an IP whose context lookup throws keeps its keys unchanged.
   */
  public HashMap<String, HashMap<String, String>> generateCode(String strPathFile, IProgressBarMonitor monitor)
  {
    HashMap<String, HashMap<String, String>> ret = null;
    
    for(IPUIPlugin plugin : predefinedViews.getipAndItsPlugin().values()) {
      String contextNames = "";
      try {
        for (Context context : plugin.getIP().getContextAllowed().getContextsContainingIP()) {
          contextNames += context.getName() + ";";
        }
      } catch (Exception e) {};
      HashMap<String, HashMap<String, String>> settings = plugin.generateCode(strPathFile, monitor);
      if (settings != null) {
        if (!contextNames.isEmpty()) {
          // Keys are copied first so the map can be changed while looping over them without a
          // ConcurrentModificationException.
          ArrayList<String> keys = new ArrayList<>(settings.keySet());
          for (String key : keys) {
            HashMap<String, String> val = settings.get(key);
            settings.remove(key);
            settings.put(contextNames + ":" + key, val);
          }
        }
        ret = ValuesMap.mergeSettings(ret, settings);
      }
    }
    return ret;
  }
  
  
	/*
	 * Function to enable the plugins referred by the comma separated names in parameter
	 * @param oldValue : String  names of the IPs
	 */
  private void enablePlugin(Object oldValue)
  {
    String value = "";
    if ((oldValue != null) && (oldValue instanceof String))
      value = (String) oldValue;

    int next;
    String ipName;
    IPUIPlugin lIPUIPlugin;
    int offset = 0;
    // The assignment to next always runs because it is the first operand, and offset == 0 forces
    // one pass for a value without a comma. Example: "ADC1,TIM2" yields "ADC1" with offset 5, then
    // "TIM2" with offset 10, and 10 is not below 9, so the loop stops.
    while (((next = value.indexOf(',',offset)) != -1) || (offset == 0) || (offset < value.length())) {
        if (next == -1) {
          ipName = value.substring(offset);
          offset = value.length() + 1;
        } else {
          ipName = value.substring(offset, next);
          offset = next + 1;
        }
        if (!ipName.isEmpty()) {
          // if the plugin referred to by the name is disabled, enable it
          lIPUIPlugin = predefinedViews.getipAndItsPlugin().get(ipName);
          if ((lIPUIPlugin != null) && !lIPUIPlugin.isPluginEnabled())
                lIPUIPlugin.onEnablePlugin();
          }
    }
  }
  
  /**
   * Counts nested calls so that the trace lines of entry and exit can be paired.
   */
  private int updateIPConfigStateCounter = 0;
  /*
   * Method used to refresh the button of the blocDiagram
   * @param PropertyChangEvent
   */
  
  private void updateIPConfigState(PropertyChangeEvent evt) {
    HashSet<String> ipRefreshNeeded = new HashSet<>();
    String value = "";
    if (evt.getOldValue() instanceof String) {
      value = (String) evt.getOldValue();
    }
    updateIPConfigStateCounter++;
    log.trace("==> updateIPConfigState " + evt.getPropertyName() + " \"" + value + "\" " + updateIPConfigStateCounter);
    int next;
    String ipName;
    int offset = 0;
    while (((next = value.indexOf(',',offset)) != -1) || (offset == 0) || (offset < value.length())) {
      if (next == -1) {
        ipName = value.substring(offset);
        offset = value.length() + 1;
      } else {
        ipName = value.substring(offset, next);
        offset = next + 1;
      }
      IP curIP;
      // A "Don't care" entry is skipped without looking up the MCU.
      if (!ipName.isEmpty() && ipName.equals("Don't care")) {
        curIP = null;
      } else {
        curIP = mcu.getIP(ipName);
      }
      if (curIP != null) {
        ipRefreshNeeded.add(ipName);
        if (!curIP.isUsed()) {
          // remove existing handles
          removeIPHandle(curIP.getInstanceName());
        }
        for (String instanceName: curIP.getIpDependencies()) {
          // propagate to dependant IPs
          ipRefreshNeeded.add(instanceName);
        }
      }
    }
    
    /*
     * Updating Validation Issues
     */
    
    if (ipRefreshNeeded.isEmpty()) {
      for (String instanceName: predefinedViews.getipAndItsPlugin().keySet()) {
        predefinedViews.setConfigState(instanceName);
      }
    } else {
      for (String instanceName: ipRefreshNeeded) {
        predefinedViews.setConfigState(instanceName);
      }
    }
    log.trace("<== updateIPConfigState " + updateIPConfigStateCounter);
    updateIPConfigStateCounter--;
  }// updateIPConfigState()
 
  /*
   * Sets the LWIP enable diagnostic depending on the ETH and LWIP contexts
   */
  private void LwipSetH7DualCoreEnableDiagnostic() {
    IP ipEth  = mcu.getIP("ETH");
    IP ipLwip = mcu.getIP("LWIP");
    IP ipCortexM7 = mcu.getIP("CORTEX_M7");
    if ((ipEth == null) || (ipLwip == null) || (ipCortexM7 == null)) return;
    
    String ethShortContext = ipEth.getContextAllowed().getUniqueContextShortName();
    String lwipShortContext = ipLwip.getContextAllowed().getUniqueContextShortName();
    List<Context> ethContexts = ipEth.getContextAllowed().getContextsContainingIP();
    List<Context> lwipContexts = ipLwip.getContextAllowed().getContextsContainingIP();

    if (lwipContexts.isEmpty()) {
      String rtosDiagnostic = ipLwip.getMode("Enabled").getConditionDiagnostic("(!S_AzureRTOS$context)");
      ipLwip.getMode("Enabled").addCondition("(!S_AzureRTOS$context)",rtosDiagnostic);
      ipLwip.getMode("Enabled").setEnableDiagnostic(rtosDiagnostic);
    } else if (ipEth.getValue() == 0) {
    	if (ipLwip.getMode("Enabled") != null) {
          String rtosDiagnostic = ipLwip.getMode("Enabled").getConditionDiagnostic("(!S_AzureRTOS$context)");
          String diagnostic;
          if(!lwipShortContext.isEmpty())
            diagnostic =  rtosDiagnostic + "<br><b>ETH should be enabled and configured in the same context as LWIP : (Cortex-" + lwipShortContext + ") ";
          else
            diagnostic = rtosDiagnostic + "<br><b>ETH should be enabled and configured in the same context as LWIP";
          ipLwip.getMode("Enabled").addCondition("(!S_AzureRTOS$context)",rtosDiagnostic);
          ipLwip.getMode("Enabled").setEnableDiagnostic(diagnostic);
    	}
    } else {
      // disjoint is true when no context holds both IPs, for example ETH only in one core's
      // context and LWIP only in the other's.
      if (Collections.disjoint(ethContexts, lwipContexts)) {
        if (ipLwip.getMode("Enabled") != null) {
          String rtosDiagnostic = ipLwip.getMode("Enabled").getConditionDiagnostic("(!S_AzureRTOS$context)");
          ipLwip.getMode("Enabled").addCondition("(!S_AzureRTOS$context)",rtosDiagnostic);
          ipLwip.getMode("Enabled").setEnableDiagnostic(rtosDiagnostic + "<br><b>Mismatch between ETH and LWIP Contexts : LWIP Context (Cortex-" + lwipShortContext +
                                                                ") is different from ETH Context (Cortex-" + ethShortContext + ")");
        }
       }
    }
  }
  
  /*
   * Removes the handle of the given IP from the currently selected main panel
   */
  private void removeIPHandle(String instanceName) {
    if (pluginUICurrentSelected instanceof MainPanel) {
      MainPanel mp = predefinedViews.getipAndItsPlugin().get(instanceName).getMainPanel(pluginUICurrentSelected);
      if (mp != null)
        mp.removeIPHandle(instanceName);
    }
  }
}
