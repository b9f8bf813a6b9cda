package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a pin of the MCU file: its signal (null when
// free), user label and IP.

public class Pin {
	private final String name;
	private final String fileSignal;
	private final String fileIp;
	private final String fileLabel;
	private String signal;
	private String ip;
	private String label;

	public Pin(String name, String signal, String label, String ip) {
		this.name = name;
		this.fileSignal = signal;
		this.fileLabel = label;
		this.fileIp = ip;
		reset();
	}

	public String getName() { return name; }
	public String getSignal() { return signal; }
	public String getIpInstance() { return ip; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }

	/** Maps a signal to the pin, for the IP that the signal's name starts with; null frees it. */
	public void setSignal(String signal) {
		this.signal = signal;
		this.ip = signal == null ? null : signal.split("_")[0];
	}

	public void reset() {
		signal = fileSignal;
		ip = fileIp;
		label = fileLabel;
	}
}
