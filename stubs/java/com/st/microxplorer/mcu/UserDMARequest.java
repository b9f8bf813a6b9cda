package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): one DMA request of an IP on a DMA controller, with its
// parameter values (the controller's defaults until changed).

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDMARequest {
	private final String name;
	private final String ip;
	private final Context context;
	private final DMAService service;
	private final Map<String, String> fileValues;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public UserDMARequest(String name, String ip, Context context, DMAService service, Map<String, String> values) {
		this.name = name;
		this.ip = ip;
		this.context = context;
		this.service = service;
		this.fileValues = values;
		reset();
	}

	public String getName() { return name; }
	public String getIpInstance() { return ip; }

	public boolean isRequestForCubeContext() {
		return context == null || "CUBE".equalsIgnoreCase(context.getGenType());
	}

	public List<RefParameter> getRequestParameters() { return service.getRequestParameters(); }

	public RefParameter getRequestParameter(String paramName) {
		for (RefParameter p : getRequestParameters()) {
			if (p.getName().equals(paramName)) {
				return p;
			}
		}
		return null;
	}

	public String getRequestParameterValue(String paramName) {
		String v = values.get(paramName);
		RefParameter p = getRequestParameter(paramName);
		return v != null || p == null ? v : p.getDefaultValue();
	}

	public void setRequestParameterValue(String paramName, String value) { values.put(paramName, value); }

	public void reset() {
		values.clear();
		values.putAll(fileValues);
	}
}
