package com.st.microxplorer.plugins.ipmanager.gui;
// SKELETON - to be replaced
import com.st.microxplorer.stobjects.STDiagramButton;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;
public class GroupPanel extends JPanel {
	public GroupPanel(String type, Dimension dim, int nbG) {}
	public List<STDiagramButton> getIpBtnList() { return new ArrayList<STDiagramButton>(); }
}
