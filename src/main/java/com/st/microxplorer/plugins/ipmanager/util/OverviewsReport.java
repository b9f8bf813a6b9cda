package com.st.microxplorer.plugins.ipmanager.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.util.MXFilesUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Renders Swing panels into PNG images and adds them to sections of the chapter given at
 * construction.
 */
public class OverviewsReport {

	static final Logger log = LogManager.getLogger(OverviewsReport.class.getName());
	
	private final Document document;
	private final Chapter chapter;
	 
	
	public OverviewsReport(Chapter chapter, Document document){
		this.chapter = chapter;
		this.document = document;
	}
	
	/**
	 * The panel is written to a temporary PNG, loaded back as an iText image, then the file is
	 * deleted. Any failure is only logged, and the section is left without the image.
	 */
	private void buildView(Section section, JPanel panel, Dimension dim){
		try {
			// Add the overview image on the chapter
			Rectangle pageRect = document.getPageSize();
			final String tmpImgFile = MXFilesUtils.getTempFile(".png").toString();
			if (tmpImgFile != null) {
				File imgFile = new File(tmpImgFile);
				//Render the panel into an image file
				saveOverviewImageSystemView(imgFile, panel, dim);
				//Convert this image as an iText image and add it on the chapter
				com.lowagie.text.Image jpg = com.lowagie.text.Image.getInstance(tmpImgFile);
				//init positions and size
				float pageHeight = pageRect.getHeight();
				float pageWidth = pageRect.getWidth();
				float imgHeight = jpg.getHeight();
				float imgWidth = jpg.getWidth();
				//if image is larger than the page, zoom out to scale on page width
				if (imgWidth > pageWidth) {
					// Only scales down, keeping the aspect ratio: a 1190-wide image on a 595-wide
					// page gives 0.5, scalePercent(50), and the tracked sizes are halved for the
					// positioning below.
					float zoomFactor = pageWidth / imgWidth;
					jpg.scalePercent(zoomFactor * 100);
					imgHeight *= zoomFactor;
					imgWidth *= zoomFactor;
				}
				//center image horizontally and position it vertically
				float absoluteY = ((pageHeight - imgHeight) / 1.5f);
				float absoluteX = ((pageWidth - imgWidth) / 2);
				// X centres the image. Y puts its bottom edge at free height / 1.5, then 10 points
				// lower, because iText measures from the bottom-left. For example, page 842 and
				// image 242 give 600 / 1.5 = 400, so 390.
				jpg.setAbsolutePosition(absoluteX, absoluteY - 10);
				//add image to document
				section.add(jpg);
				//remove temporary file
				imgFile.delete();
			}
		} catch (BadElementException ex) {
			log.fatal("Exception caught",ex);
		} catch (Exception ex) {
			log.fatal("Exception caught",ex);
		}
	}
	
	/**
	 * Adds a section titled viewName to the constructor's chapter and returns it for
	 * addViewSection.
	 */
	public Section addTitleSection(String viewName, Chapter parentChapter){
		Paragraph title = new Paragraph(viewName, ReportFormatManager.sectionL2TitleFont);
		Section section = chapter.addSection(viewName);
		
		return section;
	}
	
	/**
	 * Names containing "Filtered view", "Current" or "Without filters" get a sub-heading in
	 * modeUnderLineFont before the image. Every view ends with a new page.
	 */
	public void addViewSection(JPanel panel,String viewName, Dimension dim, Chapter parentChapter, Section section){
		if (viewName.contains("Filtered view") || viewName.contains("Current") || viewName.contains("Without filters")){
			Paragraph title = new Paragraph(viewName, ReportFormatManager.modeUnderLineFont);
			section.addSection(title);
			buildView(section, panel, dim);
			section.newPage();
		}else{
			buildView(section, panel, dim);
			section.newPage();
		}
		
	}
	
	/**
	 * This method retrieves the overview Panel and builds it fully to a image, saved on the HD. This way, a complexe image is saved easily.
	 * @param imgFile The file where the image will be stored.
	 */
	private static void saveOverviewImageSystemView(File imgFile, JPanel panel, Dimension dim) {
			final RenderedImage overviewImage = getOverviewImage(panel, dim);
			try {
				// On failure only a log entry is made, and buildView then fails to load the file.
				ImageIO.write(overviewImage, "png", imgFile);
			} catch (IOException ex) {
				log.fatal("Exception caught",ex);
			}
	}
	
	/**
	 * Get a rendered image of a JPanel
	 * @param panel : the panel to render
	 * @param dim : panel viewport dimension
	 * @return RenderedImage
	 */
	private static RenderedImage getOverviewImage(JPanel panel,Dimension dim) {
		// Width comes from the viewport but height from the preferred size, so the full scrollable
		// height is captured. The panel is resized to match before painting.
		final BufferedImage tamponSauvegarde = new BufferedImage(dim.width,panel.getPreferredSize().height, BufferedImage.TYPE_3BYTE_BGR);
		final Graphics g2d = tamponSauvegarde.getGraphics();
		// TYPE_3BYTE_BGR has no alpha and starts black, so the background is filled white first.
		g2d.setColor(STGraphicChart.WhiteBG.getColor());
		g2d.fillRect(0, 0, dim.width, panel.getPreferredSize().height);
		panel.setSize(new Dimension(dim.width, panel.getPreferredSize().height));
		panel.paintAll(g2d);
		g2d.dispose();

		return tamponSauvegarde;

	}
	
	
}
