package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a mapped pin: its signal, user label and IP.

public class Pin {
	private final String name;
	private final String signal;
	private final String ip;
	private final String fileLabel;
	private String label;

	public Pin(String name, String signal, String label, String ip) {
		this.name = name;
		this.signal = signal;
		this.fileLabel = label;
		this.label = label;
		this.ip = ip;
	}

	public String getName() { return name; }
	public String getSignal() { return signal; }
	public String getIpInstance() { return ip; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public void reset() { label = fileLabel; }
}
