package com.st.microxplorer.plugins.ipmanager.gui;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * One group of the system view: a titled, bordered panel holding the buttons of the IPs of the
 * group (a category, a context or a power domain).
 */
public class GroupPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Space between the buttons, and between the buttons and the border
	 */
	static final int GAP = STGuiConst.resizeInt(6);

	/**
	 * Buttons of the IPs of the group, in the order they were added
	 */
	private final List<STDiagramButton> ipBtnList = new ArrayList<STDiagramButton>();

	/**
	 * Constructor
	 * @param type name of the group, shown as its title
	 * @param dim size of the area holding the buttons; the border is added around it
	 * @param nbG number of buttons per row
	 */
	public GroupPanel(String type, Dimension dim, int nbG) {
		setName(type);
		setOpaque(true);
		setBackground(STGraphicChart.getWhiteBackgroundColor());
		setLayout(new GridLayout(0, Math.max(1, nbG), GAP, GAP));
		TitledBorder title = BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(STGraphicChart.getDarkGreyBackgroundColor(), 1, false), type);
		title.setTitleFont(STFonts.getFONT_SMALL_BOLD());
		title.setTitleColor(STGraphicChart.getBlackFontColor());
		setBorder(BorderFactory.createCompoundBorder(title, BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP)));
		Insets insets = getInsets();
		setPreferredSize(new Dimension(dim.width + insets.left + insets.right, dim.height + insets.top + insets.bottom));
	}

	/**
	 * Add the button of an IP to the group
	 * @param btn button of the IP
	 */
	public void addIpButton(STDiagramButton btn) {
		ipBtnList.add(btn);
		add(btn);
	}

	/**
	 * Get the buttons of the IPs of the group
	 * @return the list of buttons
	 */
	public List<STDiagramButton> getIpBtnList() {
		return ipBtnList;
	}
}
