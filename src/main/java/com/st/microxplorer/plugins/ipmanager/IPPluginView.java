/*
 * Supplies the "Configuration" plugin view that hosts peripheral and middleware setup, wiring a
 * hidden toolbar, lazily built plugin management UI, PDF reporting, code generation and saved
 * filter persistence into the host application. The view registers itself on MxSystem at
 * construction so property change events reset shared constant tables, load third-party IP plugins
 * or flag configuration errors. Most work goes through the IpPluginManagement field, which stays
 * null until getUI is first called, so the lifecycle, report and task methods depend on getUI
 * having run. Per-IP report plugins are looked up among registered IPUIPlugin prototypes and
 * instantiated fresh for each report.
 */
package com.st.microxplorer.plugins.ipmanager;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.mcu.GPIOService;
import com.st.microxplorer.mcu.IDMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.ConstantTableModel;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.gui.Filter;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.plugins.ipmanager.util.IPReport;
import com.st.microxplorer.util.UserConstant;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Plugin view for the peripherals and middlewares configuration.
 */
public class IPPluginView extends PluginView implements PropertyChangeListener, MxSystemChangeEvents {
	/**
	 * the logger
	 */
	static final Logger log = LogManager.getLogger(IPPluginView.class.getName());

	// ToolBar tips
	private final static String ToolTips_ExpandAllCte = "Expand all IPs (Middlewares) tree nodes"; //$NON-NLS-1$
	private final static String ToolTips_CollapseAllCte = "Collapse all IPs (Middlewares) tree nodes"; //$NON-NLS-1$

	/**
	 * Position handed to the host toolbar when the custom toolbar is inserted in addToToolBar.
	 */
	private static final int IpManagerMenuPositionCte = 2;

	/**
	 * Null until getUI builds it; generateCode, activatePlugin and deactivatePlugin check for
	 * null, other methods assume it exists.
	 */
	IpPluginManagement pluginManagement;

	// GUI Elements
	private JToolBar m_clIpManagerToolBar;
	private JButton m_clExpandAllButton;
	private JButton m_clCollapseAllButton;

	// Icons
	private static final Icon m_clExpandAllIcon = IconsList.Expand.getIcon(STGuiConst.resizeInt(15d));
	/**
	 * Both icons are shared by all instances and scaled once through resizeInt(15d).
	 */
	private static final Icon m_clCollapseAllIcon = IconsList.Collapse.getIcon(STGuiConst.resizeInt(15d));

	/**
	 * create the PluginView
	 */
	public IPPluginView() {
		m_clIpManagerToolBar = new JToolBar();
		// Kept hidden until activatePlugin shows it, and hidden again by deactivatePlugin.
		m_clIpManagerToolBar.setVisible(false);
		// Create the Expand All button.
		m_clExpandAllButton = new JButton(m_clExpandAllIcon);
		m_clExpandAllButton.setToolTipText(ToolTips_ExpandAllCte);
		m_clExpandAllButton.addActionListener(clExpandAllListener);
		m_clIpManagerToolBar.add(m_clExpandAllButton);
		// Create the Collapse All button.
		m_clCollapseAllButton = new JButton(m_clCollapseAllIcon);
		m_clCollapseAllButton.setToolTipText(ToolTips_CollapseAllCte);
		m_clCollapseAllButton.addActionListener(clCollapseAllListener);
		m_clIpManagerToolBar.add(m_clCollapseAllButton);
		// Registration makes propertyChange receive MxSystem events for the life of this view.
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}

	@Override
	public Component getUI() {
		// plugin management is created lazily on first call
		if (this.pluginManagement == null) {
			// Built against the parentPanel inherited from PluginView; the split pane must be
			// created before getSplitePane can return it.
			this.pluginManagement = new IpPluginManagement(parentPanel);
			pluginManagement.createSplitePane();
		}
		return pluginManagement.getSplitePane();
	}

	public IpPluginManagement getPluginManagement(){
		return this.pluginManagement;
	}

	@Override
	public void addToRibbonBar(IPluginRibbonBar ribbon) {

	}

	@Override
	public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl,
			String newConfigurationButtonLbl) {
	}

	@Override
	public String getPathName() {
		return "";
	}

	@Override
	public String getViewName() {
		// Delegates to getName, so the view name is always "Configuration".
		return getName();
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void addToToolBar(IPluginToolBar clToolBar) {
		// Hands the hidden toolbar to the host at the fixed position; visibility is toggled later
		// by activation.
		clToolBar.addCustomToolBar(m_clIpManagerToolBar, IpManagerMenuPositionCte);
	}

	@Override
	public void addToMenuBar(IPluginMenuBar menu) {
	}

	@Override
	public void addToOutputTab(JTabbedPane outputTab) {

	}

	@Override
	public String getName() {
		return "Configuration";
	}

	@Override
	public void resize() {
	}

	@Override
	public boolean generateTextReport(PrintWriter out) {
		return false;
	}

	@Override
	public int generatePdfReport(Document document, int chapterNb) {
		// Adds three chapters and returns the last chapter number used, e.g. chapterNb 4 yields
		// chapters 5, 6 and 7 and returns 7. If a DocumentException stops it midway, the value
		// returned counts only chapters numbered so far.
		try {
			// add new page
			document.newPage();
			Paragraph titleIpConfig = new Paragraph("Peripherals and Middlewares Configuration",
					ReportFormatManager.chapterTitleFont);
			chapterNb += 1;
			Chapter chapter = new Chapter(titleIpConfig, chapterNb);
			chapter.setNumberDepth(1);

			// Each plugin report is isolated in its own try so one failing IP still lets the
			// remaining IPs be reported.
			for (IPUIPlugin ipuip : getUsedIPUIPlugins()) {
				try {
					ipuip.getReport(chapter);
				} catch (Exception ex) {
					log.fatal("Exception caught", ex);// NOSONAR catch the exception to avoid blocking the generation of other reports
				}
			}
			Paragraph note = new Paragraph("\n * User modified value", ReportFormatManager.boldTextFont);
			chapter.add(note);
			document.add(chapter);
			document.newPage();
			Paragraph titleSysConfig = new Paragraph("System Configuration", ReportFormatManager.chapterTitleFont);
			chapterNb += 1;
			chapter = new Chapter(titleSysConfig, chapterNb);
			chapter.setNumberDepth(1);
			// WARNING Add GPIO
			IPReport.addGPIOSection(chapter);
			if(MxSystem.getMxMcu().getTZService()!=null) {
				IPReport.addTZServiceStatusOfConsistencyRules(chapter);
			}
			//WARNING Add each DMA service
			for(IDMAService dma : MxSystem.getMxMcu().getDmaSet().getDMAServiceList()){
				// DMA reports reuse the same plugin lookup by instance name; unlike the peripheral
				// loop, this loop has no per-plugin catch.
				IPUIPlugin ipuipMdma = getIPUIPlugin(MxSystem.getMxMcu().getIP(dma.getInstanceName()));
				ipuipMdma.getReport(chapter);
			}
			// Add NVIC
			if (MxSystem.getMxMcu().getNVICService() != null) {
				IPReport.addNVICSection(chapter);
			}
			chapter.add(note);
			document.add(chapter);
			document.newPage();
			Paragraph titleSystemView = new Paragraph("System Views", ReportFormatManager.chapterTitleFont);
			chapterNb += 1;
			chapter = new Chapter(titleSystemView, chapterNb);
			chapter.setNumberDepth(1);
			// Overview diagrams need pluginManagement, so getUI must have run before the report is
			// produced.
			pluginManagement.getOverviewsReport(chapter, document);
			document.add(chapter);
			return chapterNb;
		} catch (DocumentException ex) {
			log.fatal("Exception caught", ex);
		}
		return chapterNb;
	}

	/**
	 * Peripherals come first in MCU order, then used middlewares. DMA, NVIC, GPIO, middleware and
	 * names starting with GPDMA, LPDMA or HPDMA are skipped here because the system chapter covers
	 * them.
	 */
	private List<IPUIPlugin> getUsedIPUIPlugins() {
		List<IPUIPlugin> usedIPUIPlugins = new ArrayList<>();
		for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
			if (ip.isUsed() && !(ip instanceof Middleware) && !ip.isDMA()
					&& !(ip instanceof NVICService) && !(ip instanceof GPIOService)
					&& !ip.getInstanceName().startsWith("GPDMA")
					&& !ip.getInstanceName().startsWith("LPDMA")
					&& !(ip.getInstanceName().startsWith("HPDMA"))){
				usedIPUIPlugins.add(getIPUIPlugin(ip));
			}
		}

		// WARNING Add Middlewares after the IPs
		for (Middleware mw : MxSystem.getMxMcu().getMiddlewares()) {
			if (mw.isUsed()) {
				usedIPUIPlugins.add(getIPUIPlugin(mw));
			}
		}
		return usedIPUIPlugins;
	}

	/**
	 * Scans the registered plugin prototypes and stops at the first one available for the IP's
	 * instance name, building a new instance through its no-arg constructor and binding MCU, IP
	 * and name. Returns null when no prototype matches or when construction of the matching one
	 * fails, since the loop breaks after the first match either way.
	 */
	private IPUIPlugin getIPUIPlugin(IP ip) {
		IPUIPlugin pluginIp = null ;
		for (IPUIPlugin plugin : IpPluginManagement.getListOfPluginIP()) {
			String ipName = ip.getInstanceName();
			if (!plugin.isAvaibleFor(ipName)) {
				continue;
			}
			try {
				pluginIp = plugin.getClass().getConstructor().newInstance();
				pluginIp.setMcu(MxSystem.getMxMcu());
				// The IP is looked up again by name on the current MCU rather than bound from the
				// argument directly.
				pluginIp.setIP(MxSystem.getMxMcu().getIP(ipName));
				pluginIp.setName(ipName);
			} catch (InstantiationException |  IllegalAccessException ex) {
				log.fatal("Exception caught", ex);
			} catch (InvocationTargetException e) {
				log.info("Error Invocation Target getPlugin",e );
			} catch (NoSuchMethodException e) {
				log.info("Error NoSuchMethodException getPlugin",e );
			}
			break;
		}
		return pluginIp;
	}

	/**
	 * Returns null when the UI was never built, otherwise the result of plugin management code
	 * generation.
	 */
	@Override
	public HashMap<String, HashMap<String, String>> generateCode(String  strPathFile, IProgressBarMonitor pgb) {
		// Generate the IP's code
		if (pluginManagement != null) {
			return pluginManagement.generateCode(strPathFile,pgb);
		}
		return null;
	}

	@Override
	public void skipToError(String error) {
	}

	@Override
	public void setSpecificCodeInputs() {
		this.pluginManagement.setSpecificCodeInputs();
	}

	@Override
	public Object getSpecificTask(int iTypeTask, Object clParamTask) {
		// Task codes: 1 returns the system view panel, 2 the configuration panel for the name
		// given as parameter, 3 refreshes all diagrams and returns null, 4 and 5 return the error
		// IP list of the predefined views or null when there are none; other codes return null.
		switch (iTypeTask) {
			case 1 :
				return this.pluginManagement.getSystemViewPanel();
			case 2 :
				return this.pluginManagement.getipConfPanel((String)clParamTask);
			case 3 :
				this.pluginManagement.updateAllDiagram();
				break;
			case 4 :
			case 5 :
				if(this.pluginManagement.getSystemViewPanel().getPredefinedViews() !=null) {
				return this.pluginManagement.getSystemViewPanel().getPredefinedViews().getErrorIpsList();
				}
				break;
			default :
				break;
		}
		return null;
	}
	/**
	 * main method allowing to execute this IHM alone
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		PluginView clPluginView = null;
		Object clObject=null;

		// Starts the full application before building this view, then registers the view
		// reflectively as a debug plugin view.
		MicroXplorer.main(args);
		Class pluginClass = IPPluginView.class;
		try {
			clObject=pluginClass.getConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException ex) {
			log.fatal("Exception caught", ex);
		} catch (InvocationTargetException e) {
			log.info("Error InvocationTarget getPlugin", e);
		} catch (NoSuchMethodException e) {
			log.info("NoSuchMethodException exception", e);
		}

		if (clObject != null) {
			// Initialize the PluginView object
			clPluginView = (PluginView) clObject;

			PluginManage.addDebugPluginView(clPluginView);
		}
	}

	/**
	 *
	 * main method allowing to execute a specific IP Plugin
	 *
	 * @param args
	 *            : command line arguments, require MCU selection
	 * @param ipPluginClass
	 *            : IP class to debug, as defined in IpPluginManagement, example:
	 *            RCC_DMA.class
	 * @param ipMatch
	 *            : match string registered with the IP plugin class, example:
	 *            "Instance Name=RCC_DMA"
	 */
	public static void debugIpPlugin(String[] args, Class ipPluginClass, String ipMatch) {
		PluginView clPluginView = null;
		Object clObject=null;

		// Same startup as main, then also registers the given IP plugin class under the match
		// string so that plugin is used for matching IPs.
		MicroXplorer.main(args);
		Class pluginClass = IPPluginView.class;
		try {
			clObject=pluginClass.getConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException ex) {
			log.fatal("Exception caught", ex);
		} catch (InvocationTargetException e) {
			log.info("Error InvocationTarget getPlugin",e );
		} catch (NoSuchMethodException e) {
			log.info("Error NoSuchMethodException getPlugin",e );
		}

		if (clObject != null) {
			// Initialize the PluginView object
			clPluginView = (PluginView) clObject;

			PluginManage.addDebugPluginView(clPluginView);
			// register the IP plugin class to debug for the given match
			IpPluginManagement.registerViewForDebug(ipPluginClass, ipMatch);
		}
	}

	@Override
	public void activatePlugin() {
		// Diagram refresh runs between setControlRefParamUpdate and resetControlRefParamUpdate, so
		// the flag is raised only during the bulk update.
		if (pluginManagement!=null){
			// disable diagram update while updating all diagrams
			BlockDiagram.setControlRefParamUpdate();
			pluginManagement.updateAllDiagram();
			// enable diagram update
			BlockDiagram.resetControlRefParamUpdate();
		}
		m_clIpManagerToolBar.setVisible(true);
	}

	@Override
	public void deactivatePlugin() {
		if (pluginManagement!=null){
			pluginManagement.deactivateDiagram();
		}
		m_clIpManagerToolBar.setVisible(false);
	}

	@Override
	public void loadConfig(String path) {
		super.loadConfig(path);
		String Fname = MxSystem.getMxSystem().getProperty("IPManager.SavedFiltersListCte","");
		ArrayList<Filter> tabFilter=null ;
		if (!Fname.equals("")) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(Fname);
				ObjectInputStream ois = null;
				try {
					// Deserialization is restricted: resolveClass rejects any class name that
					// isSavedFilterClass does not accept, failing the read with
					// InvalidClassException.
					ois = new ObjectInputStream(fis) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							if (!isSavedFilterClass(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "Unexpected class in saved filters");
							}
							return super.resolveClass(desc);
						}
					};
					// Any read failure is logged at info level and leaves tabFilter null, so the
					// saved filter list in the view is left unchanged.
					tabFilter = (ArrayList<Filter>) ois.readObject();
				} catch (Exception e) {
					log.info(e);
				} finally {
					try {
						if (ois != null)
							ois.close();
					} catch (Exception e) {
						log.info(e);
					}
				}
			} catch (Exception e) {
				log.info(e);
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {
					log.info(e);
				}
			}
		}
		if (tabFilter !=null) {
		pluginManagement.getSystemViewPanel().getPredefinedViews().setListSavedFiltersInIoc(tabFilter);
	}
	}

	/**
	 * Accepts a serialized class name after stripping array prefixes. "[Ljava.lang.String;"
	 * becomes "java.lang.String" and passes; "[I" reduces to the one-character "I" of a primitive
	 * array and passes; any other name passes only with a java. or com.st.microxplorer. prefix.
	 */
	private static boolean isSavedFilterClass(String className) {
		String name = className;
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		if (name.startsWith("L") && name.endsWith(";")) {
			name = name.substring(1, name.length() - 1);
		} else if (name.length() == 1) {
			return true;
		}
		return name.startsWith("java.") || name.startsWith("com.st.microxplorer.");
	}

	@Override
	public void saveConfig(String path) {
		// Saved filters go to path plus "_serial.ser" and that path is recorded in the property
		// read by loadConfig; with no filters, the property is cleared and that file is deleted so
		// a later load finds nothing.
		super.saveConfig(path);
		if (
				pluginManagement.getSystemViewPanel().getPredefinedViews() !=null &&
				!pluginManagement.getSystemViewPanel().getPredefinedViews().getListSavedFilters().isEmpty()) {
			// Ensure path to write exist
			File f = new File(path).getParentFile();
			// Creates the parent directories so the FileOutputStream below can open the file.
			if (!f.exists()) {
				f.mkdirs();
			}
			FileOutputStream fs = null;
			try {
				fs = new FileOutputStream(path+"_serial.ser");
				// The property is set only after the output stream opened, so a failed open leaves
				// the previous property value.
				MxSystem.getMxSystem().setProperty("IPManager.SavedFiltersListCte", path+"_serial.ser");
				ObjectOutputStream os = null;
				try {
	                os = new ObjectOutputStream(fs);
	                os.writeObject(pluginManagement.getSystemViewPanel().getPredefinedViews().getListSavedFilters());
					os.close();
				} catch (Exception e) {
					log.info(e);
				} finally {
					try {
						if (os != null)
							os.close();
					} catch (Exception e) {
						log.info(e);
					}
				}
			} catch (Exception e) {
				log.info(e);
			} finally {
				try {
					if (fs != null)
						fs.close();
				} catch (Exception e) {
					log.info(e);
				}
			}
	} else {
			MxSystem.getMxSystem().setProperty("IPManager.SavedFiltersListCte", "");
			new File(path+"_serial.ser").delete();
	}
	}


	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only events whose source is MxSystem are handled; others are just logged.
		log.debug("Start propertyChange IPPluginView: " + event.getPropertyName());
		if (event.getSource() instanceof MxSystem) {
			String eventName = event.getPropertyName();
			UserConstant lUserConstant ;

			switch (eventName) {
				case "EventMxSystemStartNewProject":
					// Starting a new project clears the static ConstantTableModel state and the
					// user constants, then marks the code generator as starting a project.
					ConstantTableModel.data.clear();
					ConstantTableModel.firstCall = 0;
					ConstantTableModel.isEditable.clear();
					lUserConstant = MxSystem.getMxSystem().getUserConstant();
					lUserConstant.clearConstants();
					CodeGenerator.setflagStartProj(true);
					break;
					
				case "EventMcuAddThirdParty":
					// New value is a list of IP names; each one that resolves to a ThirdPartySw
					// has its database path plus "plugins/ip/" loaded as a plugin directory when
					// that directory exists.
					List<String> newSelTrdParty = (List<String>) event.getNewValue();
					for(String trdParty: newSelTrdParty) {
						IP cur = MxSystem.getMxMcu().getIP(trdParty);
						if(cur!=null && cur instanceof ThirdPartySw) {
							ThirdPartySw sw = (ThirdPartySw) cur;
							String pluginPath = sw.getDbPath()+"plugins/ip/";
							File pluginFile = new File(pluginPath);
							if(pluginFile.isDirectory()) {
								pluginManagement.addPlugins(pluginFile, true);
							}
						}
					}
					break;

				case "EventMxSystemChangeProject":
					ConstantTableModel.firstCall = 0;
					break;
					
				case "EventMxSystemCloseProject":
					// Closing deactivates the view before clearing the same shared constant state
					// as a new project, without touching the code generator flag.
					deactivatePlugin();
					ConstantTableModel.data.clear();
					ConstantTableModel.firstCall = 0;
					ConstantTableModel.isEditable.clear();
					lUserConstant = MxSystem.getMxSystem().getUserConstant();
					lUserConstant.clearConstants();
					break;
					
				case "EventGuiConfigurationError":
					// Plugin error follows the Boolean carried by the event: TRUE sets it, any
					// other value clears it.
					if (event.getNewValue().equals(Boolean.TRUE)) {
						setPluginError(true);
					} else {
						setPluginError(false);
					}
					break;

				default:
					break;
			}
		}
		log.debug("End propertyChange IPPluginView: " + event.getPropertyName());
	}

	/**
	 * Listener of the Expand All button
	 */
	private ActionListener clExpandAllListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			if (pluginManagement != null) {
			}
		}
	};

	/**
	 * Listener of the Collapse All button
	 */
	private ActionListener clCollapseAllListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			if (pluginManagement != null) {
			}
		}
	};




}
