/*
 * Registers eleven console commands with CommandLineManager, each a lambda over the given view.
 * CommandLineManager checks the minimum argument count, runs the lambda on the Swing event thread
 * and prints OK or FAILED from its boolean result. Most commands change the project state held by
 * MxSystem or its MCU, then fire a named property-change event on MxSystem so that listeners
 * update. pin, mode, context, addpack and removepack return false without firing when the named
 * pin, IP, mode, context or pack is not found. An exception, such as an I/O error in report, save
 * or load, makes the command fail.
 */
package com.st.microxplorer.maingui;

// Stand-in for the host program (the MCU configuration tool): console commands for the host's
// own actions on the shown view, so that each job can be run by use: report, generate, save,
// load, addpack, removepack, mode, pin, context, new, close.

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.CodeInput;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugin.PluginView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HostCommands {

	public static void register(PluginView view) {
		CommandLineManager.addCommand("report", "report <file.pdf>: write the PDF report of the project", 1, args -> {
			Document document = new Document(PageSize.A4);
			try (OutputStream out = new FileOutputStream(args[0])) {
				PdfWriter.getInstance(document, out);
				document.open();
				view.generatePdfReport(document, 0);
				document.close();
			}
			System.out.println("report written to " + args[0]);
			return true;
		});
		CommandLineManager.addCommand("generate", "generate <dir>: run the views' code generation into dir and print what it gives", 1, args -> {
			CodeGenerator.getProjectSettings().setWorkSpace(args[0]);
			view.setSpecificCodeInputs();
			HashMap<String, HashMap<String, String>> settings = view.generateCode(args[0], new IProgressBarMonitor() { });
			if (settings == null) {
				System.out.println("no settings");
			} else {
				for (Map.Entry<String, HashMap<String, String>> e : new TreeMap<String, HashMap<String, String>>(settings).entrySet()) {
					System.out.println("settings " + e.getKey() + " = " + new TreeMap<String, String>(e.getValue()));
				}
			}
			for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
				for (CodeInput input : ip.getCodeInputList()) {
					System.out.println("code input " + ip.getInstanceName() + ": " + input);
				}
			}
			return true;
		});
		CommandLineManager.addCommand("save", "save <file>: save the project (its properties and the views' data)", 1, args -> {
			File file = new File(args[0]).getAbsoluteFile();
			file.getParentFile().mkdirs();
			view.saveConfig(file.getPath());
			try (OutputStream out = new FileOutputStream(file)) {
				MxSystem.getMxSystem().getProperties().store(out, "project properties");
			}
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemSaveProject", null, null);
			return true;
		});
		CommandLineManager.addCommand("load", "load <file>: load a saved project", 1, args -> {
			try (InputStream in = new FileInputStream(args[0])) {
				MxSystem.getMxSystem().getProperties().load(in);
			}
			view.loadConfig(args[0]);
			MxSystem.getMxSystem().firePropertyChange("EventGuiEndLoadConfig", null, null);
			return true;
		});
		CommandLineManager.addCommand("addpack", "addpack <name>: add a third-party pack of the MCU file to the project", 1, args -> {
			ThirdPartySw pack = MxSystem.getMxMcu().addThirdParty(args[0]);
			if (pack == null) {
				System.out.println("no pack " + args[0] + "; packs: " + MxSystem.getMxMcu().getAvailableThirdParties());
				return false;
			}
			List<String> added = new ArrayList<String>();
			added.add(pack.getInstanceName());
			MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty", null, added);
			return true;
		});
		CommandLineManager.addCommand("removepack", "removepack <name>: take an added third-party pack out of the project", 1, args -> {
			if (MxSystem.getMxMcu().removeThirdParty(args[0]) == null) {
				return false;
			}
			List<String> removed = new ArrayList<String>();
			removed.add(args[0]);
			MxSystem.getMxSystem().firePropertyChange("EventMcuRemoveThirdParty", null, removed);
			return true;
		});
		CommandLineManager.addCommand("pin", "pin <pin> <signal|none>: map a signal to a pin of the MCU file, or free it", 2, args -> {
			Pin pin = MxSystem.getMxMcu().getPin(args[0]);
			if (pin == null) {
				return false;
			}
			String ips = pin.getIpInstance();
			pin.setSignal(args[1].equals("none") ? null : args[1]);
			MxSystem.getMxSystem().firePropertyChange("EventMcuChangePin", ips + "," + pin.getIpInstance(), pin.getName());
			return true;
		});
		CommandLineManager.addCommand("mode", "mode <IP> <mode|none>: set a mode of an IP, or clear its modes", 2, args -> {
			IP ip = MxSystem.getMxMcu().getIP(args[0]);
			if (ip == null || (!args[1].equals("none") && ip.getMode(args[1]) == null)) {
				return false;
			}
			if (args[1].equals("none")) {
				ip.setModeSet(null, false);
			} else {
				ip.setModeSet(args[1], true);
			}
			MxSystem.getMxSystem().firePropertyChange("EventMcuChangeMode", ip.getInstanceName(), args[1]);
			return true;
		});
		CommandLineManager.addCommand("context", "context <IP> <context,...|none>: set the contexts of the MCU file that an IP runs in", 2, args -> {
			IP ip = MxSystem.getMxMcu().getIP(args[0]);
			if (ip == null) {
				return false;
			}
			List<Context> contexts = new ArrayList<Context>();
			for (String name : args[1].equals("none") ? new String[0] : args[1].split(",")) {
				Context context = null;
				for (Context c : MxSystem.getMxMcu().getContexts()) {
					if (c.getName().equals(name)) {
						context = c;
					}
				}
				if (context == null) {
					return false;
				}
				contexts.add(context);
			}
			ip.getContextAllowed().getContextsContainingIP().clear();
			ip.getContextAllowed().getContextsContainingIP().addAll(contexts);
			MxSystem.getMxSystem().firePropertyChange("EventMcuContextChange", ip.getInstanceName(), null);
			return true;
		});
		CommandLineManager.addCommand("new", "new: start a new project on the same MCU", 0, args -> {
			MxSystem.getMxMcu().resetToFile();
			MxSystem.getMxSystem().getProperties().clear();
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemChangeProject", null, null);
			view.activatePlugin();
			MicroXplorer.getIMainFrame().getMainPanel().resetModified();
			return true;
		});
		CommandLineManager.addCommand("close", "close: close the project", 0, args -> {
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemCloseProject", null, null);
			return true;
		});
	}
}
