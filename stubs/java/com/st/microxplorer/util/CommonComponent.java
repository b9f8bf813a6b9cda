package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): the shared components (NVIC,
// GPIO and DMA settings) that an IP's configuration panel shows as extra tabs when the MCU file
// gives the IP interrupts, pins or DMA requests: a plain table of them, a state, and the
// service's plug-in that acts on OK, Apply, Cancel and Reset.

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.GPIOService;
import com.st.microxplorer.mcu.IDMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Interrupt;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class CommonComponent {
	private static final List<String> COMPONENTS = Arrays.asList("NVIC", "GPIO", "DMA");
	private static final Map<String, SharedComponentPlugin> plugins = new LinkedHashMap<String, SharedComponentPlugin>();

	public static List<String> getCommonComponentList() {
		return COMPONENTS;
	}

	public static boolean isCommonComponentSupported(String component, IP ip) {
		return !rows(component, ip).isEmpty();
	}

	public static Component getCommonComponent(String component, IP ip) {
		List<Object> rows = rows(component, ip);
		if (rows.isEmpty()) {
			return null;
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.setName(component + " Settings");
		panel.add(new JScrollPane(new JTable(new Model(component, rows))), BorderLayout.CENTER);
		return panel;
	}

	/** CONFIGURED, or NOT_CONFIGURED for an IP whose interrupts are all disabled. */
	public static String getCommonComponentState(String component, IP ip) {
		if (component.equals("NVIC")) {
			for (Object row : rows(component, ip)) {
				if (((Interrupt) row).isEnabled()) {
					return "CONFIGURED";
				}
			}
			return "NOT_CONFIGURED";
		}
		return "CONFIGURED";
	}

	/** The plug-in of the service that owns the component. */
	public static ActionDoneListener getActionDoneListener(String component) {
		SharedComponentPlugin plugin = plugins.get(component);
		Mcu mcu = MxSystem.getMxMcu();
		if (plugin == null || plugin.getMcu() != mcu) {
			plugin = new SharedComponentPlugin(component, mcu);
			plugins.put(component, plugin);
		}
		return plugin;
	}

	public static Component getCommonComponentPropertyChangeFirer(String component, IP ip) {
		return null;
	}

	/** The interrupts, pins or DMA requests of the IP. */
	static List<Object> rows(String component, IP ip) {
		List<Object> rows = new ArrayList<Object>();
		Mcu mcu = MxSystem.getMxMcu();
		if (component.equals("NVIC") && mcu.getNVICService() != null) {
			for (Interrupt it : mcu.getNVICService().getInterrupts()) {
				if (it.getIpInstance().equals(ip.getInstanceName())) rows.add(it);
			}
		} else if (component.equals("GPIO")) {
			for (Pin pin : mcu.getMappedPins()) {
				if (pin.getIpInstance().equals(ip.getInstanceName())) rows.add(pin);
			}
		} else if (component.equals("DMA")) {
			for (IDMAService dma : mcu.getDmaSet().getDMAServiceList()) {
				for (UserDMARequest request : dma.getRequests()) {
					if (request.getIpInstance().equals(ip.getInstanceName())) rows.add(request);
				}
			}
		}
		return rows;
	}

	/**
	 * The table of one component: interrupts (editable), pins (label editable), DMA requests (a
	 * column per request parameter of their DMA service).
	 */
	private static class Model extends AbstractTableModel {
		private static final String[][] COLUMNS = {
				{ "Interrupt", "Enabled", "Preemption Priority", "Sub Priority" },
				{ "Pin", "Signal", "User Label" },
				{ "DMA Request" } };
		private final int kind;
		private final List<Object> rows;
		private final List<RefParameter> requestParameters = new ArrayList<RefParameter>();

		Model(String component, List<Object> rows) {
			this.kind = COMPONENTS.indexOf(component);
			this.rows = rows;
			if (kind == 2) {
				requestParameters.addAll(((UserDMARequest) rows.get(0)).getRequestParameters());
			}
		}

		@Override
		public int getRowCount() { return rows.size(); }

		@Override
		public int getColumnCount() { return COLUMNS[kind].length + requestParameters.size(); }

		@Override
		public String getColumnName(int column) {
			return column < COLUMNS[kind].length ? COLUMNS[kind][column] : requestParameters.get(column - 1).getComment();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return kind == 0 && column == 1 ? Boolean.class : kind == 0 && column > 1 ? Integer.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return kind == 0 ? column > 0 : kind == 1 ? column == 2 : column > 0;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Object r = rows.get(row);
			if (r instanceof Interrupt) {
				Interrupt it = (Interrupt) r;
				return column == 0 ? it.getName() : column == 1 ? Boolean.valueOf(it.isEnabled())
						: Integer.valueOf(column == 2 ? it.getPreemptionPriority() : it.getSubPriority());
			}
			if (r instanceof Pin) {
				Pin pin = (Pin) r;
				return column == 0 ? pin.getName() : column == 1 ? pin.getSignal() : pin.getLabel();
			}
			UserDMARequest request = (UserDMARequest) r;
			return column == 0 ? request.getName() : request.getRequestParameterValue(requestParameters.get(column - 1).getName());
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Object r = rows.get(row);
			if (r instanceof Interrupt) {
				Interrupt it = (Interrupt) r;
				if (column == 1) it.setEnabled((Boolean) value);
				if (column == 2) it.setPreemptionPriority((Integer) value);
				if (column == 3) it.setSubPriority((Integer) value);
			} else if (r instanceof Pin) {
				((Pin) r).setLabel(String.valueOf(value));
			} else {
				((UserDMARequest) r).setRequestParameterValue(requestParameters.get(column - 1).getName(), String.valueOf(value));
			}
			fireTableRowsUpdated(row, row);
		}
	}

	/** The service's IP plug-in, told of the panel's OK, Apply, Cancel and Reset. */
	static class SharedComponentPlugin extends IPUIPlugin implements ActionDoneListener {
		private final String component;

		SharedComponentPlugin(String component, Mcu mcu) {
			this.component = component;
			setMcu(mcu);
			setName(component);
			IP service = component.equals("NVIC") ? mcu.getNVICService()
					: component.equals("GPIO") ? gpioService(mcu)
					: mcu.getDmaSet().getDMAServiceList().isEmpty() ? null : (IP) mcu.getDmaSet().getDMAServiceList().get(0);
			setIP(service);
		}

		private static IP gpioService(Mcu mcu) {
			for (IP ip : mcu.getListOfIP()) {
				if (ip instanceof GPIOService) {
					return ip;
				}
			}
			return null;
		}

		@Override
		public Component getUI() {
			return null;
		}

		@Override
		public void done(int action, Object source) {
			if (action == RESTORE && source instanceof IP) {
				for (Object row : rows(component, (IP) source)) {
					if (row instanceof Interrupt) ((Interrupt) row).reset();
					if (row instanceof Pin) ((Pin) row).reset();
					if (row instanceof UserDMARequest) ((UserDMARequest) row).reset();
				}
			}
		}

		@Override
		public void done(int action, Object source, JPanel panel) {
			done(action, source);
			if (panel != null) {
				panel.repaint();
			}
		}
	}
}
