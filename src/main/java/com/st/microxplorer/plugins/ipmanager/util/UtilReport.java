package com.st.microxplorer.plugins.ipmanager.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Phrase;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.UserDMARequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UtilReport {

	static final Logger log = LogManager.getLogger(UtilReport.class.getName());

	/**
	 * This method allows to create a Cell that is suitable for the Request Summary table
	 * @param dmaRequest
	 * @param paramName
	 * @return A Cell containing comment result
	 */
	public static Cell createDMATabCell(UserDMARequest dmaRequest, String paramName){
		Cell cell;

		try{
			boolean isForCubeContext = dmaRequest.isRequestForCubeContext(); //Check if the request is for Cube
			RefParameter parameter = dmaRequest.getRequestParameter(paramName); //Get the wanted param
			String comment = "N/A"; //Set default comment
			com.lowagie.text.Font font = ReportFormatManager.cellFont;

			// Without the parameter, or outside the Cube context, the cell shows "N/A" in the
			// normal font.
			if (parameter != null) {
				if (isForCubeContext) {
					final String value = dmaRequest.getRequestParameterValue(paramName);
					if (! parameter.getPossibleValues().isEmpty()){ //If not empty, there is a dictionnary, thus enumeration
						comment = parameter.getComment(value);
					}
					else{
						comment = value;	
					}
					// A value that differs from a non-null default is marked with " *" in bold.
					if(parameter.getDefaultValue() != null && !parameter.getDefaultValue().equals(value)){
						comment += " *";
						font = ReportFormatManager.boldCellFont;
					}
					else{
						font = ReportFormatManager.cellFont;
					}
				}
			}
			// These two override the result above: "N/A" outside the Cube context, otherwise
			// "Enable *" in bold if the comment contains "Enable", else "Disable".
			if (paramName.equals("PeriphInc") || paramName.equals("MemInc")) {
				if (!isForCubeContext) {
					comment = "N/A";
					font = ReportFormatManager.cellFont;
				}
				else if(comment.contains("Enable")) {
					comment = "Enable *";
					font = ReportFormatManager.boldCellFont;
				}
				else {
					comment = "Disable";
					font = ReportFormatManager.cellFont;
				}
			}
			cell = new Cell(new Phrase(comment, font));
		}

		catch (BadElementException ex) {
			log.fatal("Exception caught",ex);
			// Callers get null when the cell cannot be built.
			cell = null;
		}

		return cell;

	}
}
