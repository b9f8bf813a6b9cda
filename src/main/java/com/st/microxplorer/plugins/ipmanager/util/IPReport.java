package com.st.microxplorer.plugins.ipmanager.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.mcu.IDMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Interrupt;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.util.List;
import java.util.Map;

/**
 * Adds the report of one IP to a chapter of the PDF report: a section with its modes and a table
 * of its parameters (or, for a DMA service, of its DMA requests). The static methods add the
 * System Configuration sections (GPIO, TrustZone rules, NVIC).
 */
public class IPReport {

	/** Columns of the DMA request table, after the request name. */
	private static final String[] DMA_PARAMETERS = { "Direction", "Priority", "Mode", "PeriphInc", "MemInc" };

	private final Chapter chapter;
	private final IP ip;
	private final ParamManager paramManager;

	public IPReport(Chapter chapter, IP ip, ParamManager paramManager) {
		this.chapter = chapter;
		this.ip = ip;
		this.paramManager = paramManager;
	}

	/**
	 * A section named after the IP instance with the modes set, then the table. A value that differs
	 * from its default is marked " *" in bold, as the chapter's closing note says.
	 */
	public void getIPReport() throws BadElementException {
		Section section = chapter.addSection(new Paragraph(ip.getInstanceName(), ReportFormatManager.sectionL1TitleFont));
		for (String mode : ip.getModesSet()) {
			section.add(new Paragraph("Mode: " + mode, ReportFormatManager.modeUnderLineFont));
		}
		if (ip instanceof IDMAService) {
			section.add(createDMATable((IDMAService) ip));
			return;
		}
		Table table = createTable("Group", "Parameter", "Value");
		int rows = 0;
		for (Parameter param : paramManager.getIpParameters()) {
			if (param.isSubtitleType()) {
				continue;
			}
			String value = param.getCurrentValueComment() == null ? "" : param.getCurrentValueComment();
			Font font = ReportFormatManager.cellFont;
			if (!param.isEqualToDefaultValue()) {
				value += " *";
				font = ReportFormatManager.boldCellFont;
			}
			addRow(table, ReportFormatManager.cellFont, param.getRefParameter().getGroup(), param.getComment());
			table.addCell(new Cell(new Phrase(value, font)));
			rows++;
		}
		if (rows > 0) {
			section.add(table);
		} else {
			section.add(new Paragraph("No parameters to configure.", ReportFormatManager.textFont));
		}
	}

	/** One row per DMA request of the service, its settings in cells built by UtilReport. */
	private static Table createDMATable(IDMAService dma) throws BadElementException {
		Table table = createTable("DMA request", "Direction", "Priority", "Mode", "Peripheral Increment", "Memory Increment");
		for (UserDMARequest request : dma.getRequests()) {
			addRow(table, ReportFormatManager.cellFont, request.getName());
			for (String paramName : DMA_PARAMETERS) {
				table.addCell(UtilReport.createDMATabCell(request, paramName));
			}
		}
		return table;
	}

	/** The mapped pins: pin, signal, label. */
	public static void addGPIOSection(Chapter chapter) throws BadElementException {
		Section section = chapter.addSection(new Paragraph("GPIO", ReportFormatManager.sectionL1TitleFont));
		List<Pin> pins = MxSystem.getMxMcu().getMappedPins();
		if (pins.isEmpty()) {
			section.add(new Paragraph("No pin mapped.", ReportFormatManager.textFont));
			return;
		}
		Table table = createTable("Pin", "Signal", "Label");
		for (Pin pin : pins) {
			addRow(table, ReportFormatManager.cellFont, pin.getName(), pin.getSignal(), pin.getLabel());
		}
		section.add(table);
	}

	/** The TrustZone consistency rules and their status. */
	public static void addTZServiceStatusOfConsistencyRules(Chapter chapter) throws BadElementException {
		Section section = chapter.addSection(new Paragraph("TrustZone consistency rules", ReportFormatManager.sectionL1TitleFont));
		Table table = createTable("Rule", "Status");
		for (Map.Entry<String, String> rule : MxSystem.getMxMcu().getTZService().getConsistencyRules().entrySet()) {
			addRow(table, ReportFormatManager.cellFont, rule.getKey(), rule.getValue());
		}
		section.add(table);
	}

	/** The interrupts: name, enabled, priorities. */
	public static void addNVICSection(Chapter chapter) throws BadElementException {
		Section section = chapter.addSection(new Paragraph("NVIC", ReportFormatManager.sectionL1TitleFont));
		Table table = createTable("Interrupt", "Enabled", "Preemption Priority", "Sub Priority");
		for (Interrupt it : MxSystem.getMxMcu().getNVICService().getInterrupts()) {
			addRow(table, ReportFormatManager.cellFont, it.getName(), it.isEnabled() ? "true" : "false",
					String.valueOf(it.getPreemptionPriority()), String.valueOf(it.getSubPriority()));
		}
		section.add(table);
	}

	private static Table createTable(String... headers) throws BadElementException {
		Table table = new Table(headers.length);
		table.setWidth(100);
		table.setPadding(2);
		addRow(table, ReportFormatManager.tableHeaderFont, headers);
		return table;
	}

	private static void addRow(Table table, Font font, String... texts) throws BadElementException {
		for (String text : texts) {
			table.addCell(new Cell(new Phrase(text == null ? "" : text, font)));
		}
	}
}
