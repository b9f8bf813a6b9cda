package com.st.microxplorer.plugins.rifAwareIps.pinoutUi;

// Stand-in for the host program (the MCU configuration tool): the panel of the host's other plug-in (RIF-aware IPs)
// that lists the resource isolation features of an IP; here, the contexts it is assigned to.

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class IpFeaturesTablePanel extends JPanel {
	public IpFeaturesTablePanel(String ipName) {
		super(new BorderLayout());
		IP ip = MxSystem.getMxMcu().getIP(ipName);
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Context", "Assigned" }, 0);
		for (Context c : MxSystem.getMxMcu().getContexts()) {
			model.addRow(new Object[] { c.getName(), ip.getContextAllowed().getContextsContainingIP().contains(c) ? "yes" : "no" });
		}
		add(new JLabel("RIF features of " + ipName), BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
