package com.st.microxplorer.mcu.rtos.data;

// Stand-in for the host program (the MCU configuration tool): builds the host's RTOS panel (a plain list of the
// tasks) for the active RTOS middleware.

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.rtos.RtosManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class RtosUserConfigurationPanelBuilder {
	public static JPanel getRtosConfigurationPanel(IP ip, RtosManager rtosManager) {
		if (!rtosManager.isActiveConfigurableRtos(ip)) {
			return null;
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.setName("Tasks and Queues");
		panel.add(new JLabel("Tasks"), BorderLayout.NORTH);
		panel.add(new JList<String>(rtosManager.getTasks().toArray(new String[0])), BorderLayout.CENTER);
		return panel;
	}
}
