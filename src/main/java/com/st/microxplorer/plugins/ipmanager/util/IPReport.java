package com.st.microxplorer.plugins.ipmanager.util;
// SKELETON - to be replaced
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
public class IPReport {
	public IPReport(Chapter c, IP ip, ParamManager m) {}
	public void getIPReport() throws BadElementException {}
	public static void addGPIOSection(Chapter c) {}
	public static void addTZServiceStatusOfConsistencyRules(Chapter c) {}
	public static void addNVICSection(Chapter c) {}
}
