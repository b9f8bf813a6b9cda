package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): one NVIC interrupt of an IP: enabled, priorities.

public class Interrupt {
	private final String name;
	private final String ip;
	private final boolean fileEnabled;
	private final int filePreemption;
	private final int fileSub;
	private boolean enabled;
	private int preemptionPriority;
	private int subPriority;

	public Interrupt(String name, String ip, boolean enabled, int preemption, int sub) {
		this.name = name;
		this.ip = ip;
		this.fileEnabled = enabled;
		this.filePreemption = preemption;
		this.fileSub = sub;
		reset();
	}

	public String getName() { return name; }
	public String getIpInstance() { return ip; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public int getPreemptionPriority() { return preemptionPriority; }
	public void setPreemptionPriority(int priority) { this.preemptionPriority = priority; }
	public int getSubPriority() { return subPriority; }
	public void setSubPriority(int priority) { this.subPriority = priority; }

	public void reset() {
		enabled = fileEnabled;
		preemptionPriority = filePreemption;
		subPriority = fileSub;
	}
}
