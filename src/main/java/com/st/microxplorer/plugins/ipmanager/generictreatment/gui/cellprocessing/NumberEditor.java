package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;
// SKELETON - to be replaced
import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import java.beans.PropertyChangeListener;
import javax.swing.JCheckBoxMenuItem;
public class NumberEditor extends AbstractPropertyEditor {
	public JCheckBoxMenuItem getCheckItem() { return null; }
	public JCheckBoxMenuItem getDecimalItem() { return null; }
	public JCheckBoxMenuItem getHexaItem() { return null; }
	public boolean isLastNoCheckState() { return false; }
	public boolean isPreviousCheckState() { return false; }
	public void removeNoCheckOption() {}
	public void setDecimalState(boolean b) {}
	public void setHexaState(boolean b) {}
	public void setNoCheckState(boolean b) {}
	public void setLastDecimalState(boolean b) {}
	public void setLastHexaState(boolean b) {}
	public void setLastNoCheckState(boolean b) {}
	public void setDefaultValue(String s) {}
	public void addPropertyChangeListener(String name, PropertyChangeListener l) {}
}
