/*
 * Builds reports through the host's "report <path>" command into temp files and reads them back
 * with the PDF reader. The text helper joins every page's text, and the image helper counts each
 * page's XObjects. The tests check which IPs and sections appear, which values carry the " *"
 * mark, and when the TrustZone section appears. They also check that an IP whose plug-in throws is
 * left out while the rest of the report is still written.
 */
package com.st.microxplorer.plugins.ipmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The PDF report that the host asks the view for. */
class PdfReportTest {
	private IPPluginView view;

	@BeforeEach
	void newProject() throws Exception {
		view = Program.newProject();
	}

	/**
	 * Page text is joined and every run of whitespace collapsed to one space, so phrases split
	 * across lines still match.
	 */
	private static String text(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		StringBuilder sb = new StringBuilder();
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		// PDF pages are numbered from 1, hence the inclusive bound.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			sb.append(extractor.getTextFromPage(page)).append('\n');
		}
		// table cells wrap their text
		return sb.toString().replaceAll("\\s+", " ");
	}

	private static int images(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		int count = 0;
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			// A page with no resources, or no XObject dictionary, adds nothing to the count.
			PdfDictionary resources = reader.getPageN(page).getAsDict(PdfName.RESOURCES);
			PdfDictionary xObjects = resources == null ? null : resources.getAsDict(PdfName.XOBJECT);
			count += xObjects == null ? 0 : xObjects.size();
		}
		return count;
	}

	private static File report() throws Exception {
		File pdf = Files.createTempFile("report", ".pdf").toFile();
		assertTrue(Program.command("report " + pdf.getAbsolutePath()));
		return pdf;
	}

	@Test
	void reportHasTheUsedIpsTheSystemConfigurationAndTheViews() throws Exception {
		// 9600 differs from the default, so the report should show it as "9600 *".
		Program.ip("USART1").setParameterValue("BaudRate", "9600");
		File pdf = report();
		String text = text(pdf);
		for (String expected : new String[] { "Peripherals and Middlewares Configuration", "USART1", "TIM1", "CRC",
				"FREERTOS", "GRAPHICS", "Baud Rate", "9600 *", "System Configuration", "PA9", "USART1_TX",
				"USART1_IRQn", "DMA", "System Views", "Category view", "Power Domain view" }) {
			assertTrue(text.contains(expected), expected);
		}
		// SPI1 is not used in the sample, so it gets no section.
		assertFalse(text.contains("SPI1"));
		// One image is expected for each system view.
		assertEquals(Program.view().getPluginManagement().getSystemViewPanel().getListViews().size(), images(pdf));
	}

	@Test
	void onlyValuesThatDifferFromTheirDefaultAreMarked() throws Exception {
		String text = text(report());
		assertTrue(text.contains("115200"));
		// The default baud rate 115200 is printed without the mark.
		assertFalse(text.contains("115200 *"));
		// DMA requests: a direction other than the default is marked, increments as the report words them
		assertTrue(text.contains("Memory To Peripheral *"));
		assertTrue(text.contains("Peripheral To Memory"));
		assertFalse(text.contains("Peripheral To Memory *"));
		assertTrue(text.contains("Enable *"));
		assertTrue(text.contains("Disable"));
	}

	@Test
	void trustZoneRulesArePrintedOnlyWhenTheMcuHasTheService() throws Exception {
		// The sample MCU has no TrustZone service, so its section is left out.
		assertFalse(text(report()).contains("TrustZone consistency rules"));
		// The running MCU is saved so finally can put it back for the other tests.
		Mcu running = MxSystem.getMxMcu();
		File pdf = Files.createTempFile("tz", ".pdf").toFile();
		try {
			MxSystem.getMxSystem().setMcu(Program.load("tz-mcu.xml"));
			// This writes the report straight through the view on the swapped MCU, not through the
			// command.
			Document document = new Document();
			PdfWriter.getInstance(document, new FileOutputStream(pdf));
			document.open();
			Program.onEdt(() -> view.generatePdfReport(document, 0));
			document.close();
		} finally {
			MxSystem.getMxSystem().setMcu(running);
		}
		String text = text(pdf);
		assertTrue(text.contains("TrustZone consistency rules"));
		// This rule text comes from the TrustZone MCU's consistency rules.
		assertTrue(text.contains("Every interrupt target is set"));
	}

	/** A plug-in whose report fails. */
	public static class FailingPlugin extends IPUIPlugin {
		public FailingPlugin() {
			setIpMatch("CRC");
		}

		@Override
		public Component getUI() {
			return null;
		}

		@Override
		public void getReport(com.lowagie.text.Chapter chapter) {
			// Throws from the report call so the test can see the report go on without this IP.
			throw new IllegalStateException("broken plug-in");
		}
	}

	@Test
	void anIpWhosePluginFailsIsSkipped() throws Exception {
		IpPluginManagement.registerViewForDebug(FailingPlugin.class, "CRC");
		try {
			String text = text(report());
			// The failing IP's content is missing, but other IPs and the system views are still
			// printed.
			assertFalse(text.contains("CRC Generating Polynomial"));
			assertTrue(text.contains("Baud Rate"));
			assertTrue(text.contains("System Views"));
		} finally {
			IpPluginManagement.getListOfPluginIP().removeIf(p -> p instanceof FailingPlugin);
			// The panel is given the cleaned list so later tests use the usual plug-in for CRC.
			view.getPluginManagement().getSystemViewPanel().setListOfPluginIP(IpPluginManagement.getListOfPluginIP());
		}
	}
}
