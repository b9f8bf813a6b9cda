package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.CodeInput;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.gui.IPsOverviews;
import com.st.microxplorer.plugins.ipmanager.util.IPReport;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract class defining an IPUIPlugin.<br>
 * An IPUIPlugin define way to display the Graphical UI and the and the report of a given
 * IP.<br>
 * 
 */
public abstract class IPUIPlugin  implements ButtonStateConstants{
	
	/**
	 * Logger for this class
	 */
	final static Logger log = LogManager.getLogger(IPUIPlugin.class.getName());
	
	/**
	 * Name given to the plugin
	 */
	private String name = "";
    /**
     * Pattern of the ip instance (and optional version) handled by the plugin
     */
    private String ipMatch = "";
	
	/**
	 * Description of the plugin.<br>
	 * Field is not use currently.
	 */
	private String description = "";
	/**
	 * version of the plugin.<br>
     * Field is not use currently.
	 */
	private String version = "";
    /**
     * license ussed
     * Field is not use currently.
     */
    private String license = "";
    /**
     * Writer
     */
    private String provider = "";
    
    
	/**
	 * MCU that will be access by the ip
	 */
	protected Mcu mcu;
	
	
	/**
	 * Identifier of the ip under plugin 
	 */
	protected IP ip;

	
	/**
	 * Captured when the plugin is constructed, not looked up on each getParent call.
	 */
	private Window parent = STM32CubeMX.getMainFrame();

    private List<CodeInput> inputs;
	
    protected boolean pluginEnabled;

    private BlockDiagram diagram;
    private IPsOverviews overview;
	/**
	 * Constructor
	 */
	public IPUIPlugin() {
		log.info("create IPUIPlugin");
	}
	
	
	/**
	 * Set the mcu object used by the ip
	 * @param mcu mcu of the ip
	 */
	public final void setMcu(Mcu mcu) {
		this.mcu = mcu;
	}
	
	
	/**
	 * Get the mcu object used by the ip
	 * @return mcu of the ip
	 */
	public final Mcu getMcu() {
		return this.mcu;
	}
	
	
	/**
	 * Set the ip under plugin
	 * @param ip ip to be set under plugin
	 */
	public final void setIP(IP ip) {
		this.ip = ip;
	}
	
	
	/**
	 * Get the ip under plugin
	 * @return ip
	 */
	public final IP getIP() {
		return this.ip;
	}
	
	/**
	 * Return the panel containing the plugin Ui
	 * @return Java Component containing the UI
	 */
	public abstract Component getUI();
	
	/**
	 * This function will add information of the current ip state to the report 
	 * @param chapter chapter of the report the ip information is added to
	 * @throws BadElementException 
	 */
	public void getReport(Chapter chapter) throws BadElementException {
        ParamManager paramManager = new ParamManager(ip);
        paramManager.updateIpParameters();
        IPReport report = new IPReport(chapter , ip , paramManager );
        report.getIPReport();
	}
	
	/**
	 *  Add a Template to the list which will be used by the Orange Template Code generator
	 *  called by the specific code handler
	 * @param data data given to the template
	 * @param templateName name of the template in the plugin directory
	 * @param outputName name of the generated file
	 */
	public void addTemplate( Map<String, List> data, String templateName, String outputName) {
		
		
		if(null != ip ) {
			// The list is created lazily and keeps growing across calls; only clearInputs starts
			// it over. With a null ip nothing is added and the list is not created.
			if( null == inputs ) {
				inputs = new ArrayList<CodeInput>();
			}
			
			String templatePath = MicroXplorer.getDataBaseInstallationPath();
			// For example, an install path "db/" and plugin name "P" give "db/P/", to which
			// templateName is appended.
			templatePath = templatePath.concat( this.getName()) + "/";
			// One CodeInput is added for each context that qualifies, so a multi-context MCU can
			// yield several entries with the same template and output file name in different
			// folders. Under TrustZone every context gets one: secure contexts using GFXMMU go to
			// "Secure/", and all others go to "NonSecure/".
			for( Context context : mcu.getContexts() ) {
				String outPutPath = CodeGenerator.getProjectSettings().getWorkSpace() + "/";
				if( mcu.getTrustZoneEnable() ) {
					if( context.isSecure() && CodeGenerator.isGFXMMUUsed( context.getName() )) {
						outPutPath = outPutPath.concat("Secure/");
						inputs.add(new CodeInput(data, (templatePath + templateName) , outPutPath + outputName ));
					}else {
						outPutPath = outPutPath.concat("NonSecure/");
						inputs.add(new CodeInput(data, (templatePath + templateName) , outPutPath + outputName ));
					}
				} else {
					// Without TrustZone, BOOT, APPLI and EXTMEMLOADER contexts get an input only
					// when BOOT or APPLI uses GFXMMU, and EXTMEMLOADER never does. Any other
					// context writes straight into the workspace root.
					if( context.getName().equalsIgnoreCase( "BOOT" ) || 
							context.getName().equalsIgnoreCase( "APPLI" ) || 
								context.getName().equalsIgnoreCase( "EXTMEMLOADER" )) {
						
						if( context.getName().equalsIgnoreCase( "APPLI" ) && CodeGenerator.isGFXMMUUsed( context.getName() ) ) {
							outPutPath = outPutPath.concat("Appli/");
							inputs.add(new CodeInput(data, (templatePath + templateName) , outPutPath + outputName ));
						} else if( context.getName().equalsIgnoreCase( "BOOT" ) && CodeGenerator.isGFXMMUUsed( context.getName() ) ) {
							outPutPath = outPutPath.concat("Boot/");
							inputs.add(new CodeInput(data, (templatePath + templateName) , outPutPath + outputName ));
						}
						
					} else {
						inputs.add(new CodeInput(data, (templatePath + templateName) , outPutPath + outputName ));
					}
				}
			}
			
			ip.setCodeInputList( inputs );
		}
	}

	/**
	 *  Clean the list which is used by the Orange Template Code generator
	 *  Can be called by the specific code handler
	 */
	public void clearInputs() {
        this.inputs = new ArrayList<CodeInput>();
	}
    /**
     *  
     *  Can be called by the specific code handler
     */
    public void setSpecificCodeInput() {
       //Do nothing unless overrided
    }
	
	/**
	 * Default function to be called in order to clear current MainPanel of the ip.
	 * Default call the ipPluginUI<i> callActionListenersAndClear()</i> function 
	 * @param ipPluginUI
	 */
	public void clearGraphicListeners( Component ipPluginUI  ) {
		// Any other component is left untouched.
		if( ipPluginUI instanceof MainPanel  ) {
			((MainPanel)ipPluginUI).callActionListenersAndClear();
		}
	}
	

	/**
	 * Default function to get the MainPanel of the ip according IP plugin System.
	 * @param ipPluginUI
	 */
	public MainPanel getMainPanel( Component ipPluginUI  ) {
		// Throws ClassCastException when the component is not a MainPanel.
		return (MainPanel) ipPluginUI;
	}
	
	/**
	 * Set the name of the plugin
	 * @param name new name given to the plugin
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * Get the name of the plugin
     * @return name of the plugin
	 */
	public final String getName() {
		return this.name;
	}
	
	public String getIpMatch() {
		return this.ipMatch;
	}
	
	public void setIpMatch(String ipMatch) {
		this.ipMatch = ipMatch;
	}
	
	
	/**
	 * Get the curernt parent window for the UI panel
	 * @return current parent window
	 */
	public Window getParent() {
		return this.parent;
	}
	
	
    /**
     * Method to know if this plugin can be used
     */
	public boolean isPluginEnabled() {
		return this.pluginEnabled; 
	}
	
	
	/**
     * Method to be called when the plugin is enable by a call to {@link #onEnablePlugin()}
     */
	public void onEnable() {
	    // Set of default to implement at enablement (if necessary ..)
	}
	
	/**
     * Method called when the plugin is enabled.
     * This function is subsequently call the {@link #onEnable()}.
     */
	public void onEnablePlugin() {
	    // The flag is set before the hook runs, so onEnable already sees isPluginEnabled() as
	    // true.
	    this.pluginEnabled = true;
        this.onEnable();
    }
	
	
	/**
     * Method called when the plugin is disabled
     */
	public void onDisable() {
		// Disabling only clears the flag; there is no hook to match onEnable.
		this.pluginEnabled = false;

	}



	/**
     * Return the List of names of IPs this plugin depends on
     * 
     * @return the list of ips which are used by this plugin
     */
    public List<String> getDependencyList() {
        // A new list is built on each call, so callers can modify it. The default dependency is
        // GPIO alone.
        List<String> dependency = new ArrayList<String>();
        dependency.add("GPIO");
        return dependency;
    }
    

    

	public String mState = null;
    
    /**
     * get the current configuration state of the ip by {@link #setConfigurationState() }
     * @return configured / not configured / not used
     */
    public String getConfigurationState() {
        // The state is computed once and cached. Later changes to the ip are not reflected until
        // setConfigurationState is called again.
        if( mState == null ) {
            this.setConfigurationState();
        }
        return mState;
    }
    /**
     * Set the Configuration state of the ip by default 
     * This function is called automatically by the ip Manager 
     */
    public void setConfigurationState() {

        log.debug("Start setConfigurationState " + ip.getInstanceName());
        // An ip with no mode set is NOT_USED whatever its parameters. Otherwise any unconfigured
        // parameter gives NOT_CONFIGURED. This requires ip to be set.
        if( ip.getModesSet().isEmpty() ) {
            mState = "NOT_USED";
        } else {
            if( !ip.isAllParamsConfigured() ) {
                mState = "NOT_CONFIGURED";
            } else {
                mState = "CONFIGURED";
            }
        }
        log.debug("End setConfigurationState " + ip.getInstanceName() + " " + mState);
    }
    

    public void updateDiagram() {
        getOverview().updateDiagram( ip.getInstanceName());
        
    }

    public void updateAllDiagram() {
        getOverview().updateAllDiagram();
        
    }

    public BlockDiagram getDiagram() {
        return diagram;
    }


    public void setDiagram(BlockDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * @return the ipOverview
     */
    public IPsOverviews getOverview() {
        return overview;
    }

    /**
     * @param ipOverview the ipOverview to set
     */
    public void setOverview(IPsOverviews ipOverview) {
        this.overview = ipOverview;
    }


    /**
     * is this plugin available for the current Mcu for a given instance name
     * 
     * @param ipName the name of the ip in the mcu to check
     * @return true if this plugin is available for the checking MCU
     */
    public boolean isAvaibleFor(String ipName ) {

        /*
         * A match without "-" (or one naming an X-CUBE) applies to every version
         * of the matching ip; otherwise the match is split into
         * instance pattern and version pattern.
         */
        String ipInstancesMcu = MxSystem.getMxMcu().getIP( ipName ).getInstanceName()  ;
        String ipVersionsMcu = MxSystem.getMxMcu().getIP( ipName ).getVersion() ;
        String ipInstancesPlg = "";
        String ipVersionsPlg = "";
        if( getIpMatch().contains("X-CUBE") || !getIpMatch().matches(".*-.*") ) {
            ipInstancesPlg = getIpMatch();  
            ipVersionsPlg = ".*";
        } else {
            // For example, "USART-v2" gives instance pattern "USART" and version pattern "v2".
            // Both are regular expressions matched against the whole instance name and version.
            // Tokens are read in pairs, so only the last pair is kept.
            StringTokenizer st = new StringTokenizer(getIpMatch(),"-");
            while( st.hasMoreTokens() ) {
                ipInstancesPlg = st.nextToken();
                ipVersionsPlg = st.nextToken();
            }
            
        }

        //if Ip name matches and IP version

        if( 
                ipInstancesMcu.matches( ipInstancesPlg ) &&
                ipVersionsMcu.matches(ipVersionsPlg) ) {
            return true;
        }
        
       return false;
    }


    public boolean displaySpecificUI() {
        return false;
    }


	/**
	 * This function generate a list of sources which will be added to the toolchain
	 * 
	 * @param path : the Path Groups Settings for all subgroups.
	 * @return : the settings to add, null by default
	 */
	public HashMap<String, HashMap<String, String>> generateCode(String path, IProgressBarMonitor monitor) {
		// The default returns null, meaning no toolchain settings; subclasses override it to
		// supply them.
		return null;
	}


	private String addToList(String initial, String elem) {
		// Treats initial as a ';'-separated list and appends elem only when no entry equals it
		// exactly. For example, ("a;b", "b") stays "a;b" and ("", "a") gives "a".
		if (!Arrays.asList(initial.split(";")).contains(elem)) {
			if (initial.isEmpty()) {
				initial = elem;
			} else {
				initial = initial + ";" + elem;
			}
		}
		return initial;
	}


	public HashMap<String, HashMap<String, String>> generateHashMapSettings(ArrayList<String> fileList, HashMap<String, String> others) {

		// Returns null for a null or empty list. Otherwise the map holds only the keys that have
		// content: "ProjectFiles" for header directories, "Groups" for sources by directory plus
		// "Doc" and "Lib", and "Others".
		if ((null != fileList) && (!fileList.isEmpty())) {
			
			String headerPath = "";
			String libList = "";
			String docList = "";
			HashMap<String, String> groups = new HashMap<String, String>();
			
			for (String fileName : fileList) {

				// Backslashes become '/' only in the directory key; file names are stored as
				// given.
				String dir = (new File(fileName).getParent()).replaceAll("\\\\", "/");
				
				// Extension tests are case-sensitive: ".C" counts as a source, while ".H" falls
				// through to the library list.
				if (fileName.endsWith(".h")) {
					headerPath = addToList(headerPath, dir);
					
				} else if (fileName.endsWith(".c") || fileName.endsWith(".cpp") || fileName.endsWith(".C") 
						|| fileName.endsWith(".cxx") || fileName.endsWith(".c++")) {
					// Sources are grouped by parent directory and, unlike headers, docs and libs,
					// are not de-duplicated. For example, "Src/a.c" and "Src/b.c" give Groups
					// {"Src": "Src/a.c;Src/b.c"}.
					String sourceList = groups.get(dir);						
					if (sourceList == null) {
						sourceList = fileName;
					} else {
						sourceList = sourceList + ";" + fileName;
					}
					groups.put(dir, sourceList);
				} else if (fileName.endsWith(".txt")) {
					docList = addToList(docList, fileName);
				} else {
					libList = addToList(libList, fileName);	
				} 						
			}
			
			HashMap<String, HashMap<String, String>> ret = new HashMap<String, HashMap<String, String>>();
			HashMap<String, String> headers = new HashMap<String, String>();
			if (!headerPath.isEmpty()) {
				headers.put("HeaderPath", headerPath);
				ret.put("ProjectFiles", headers);
			}
			if (!docList.isEmpty()) {
				groups.put("Doc", docList);
			}
			if (!libList.isEmpty()) {
				groups.put("Lib", libList);
			}

			if (!groups.isEmpty()) {
				ret.put("Groups", groups);
			}

			if ((others != null) && !others.isEmpty()) {
				ret.put("Others", others);
			}
			
			return ret;
		}
		return null;
	}

}
