package com.st.microxplorer.plugin;

// Stand-in for the host program (the MCU configuration tool): the progress monitor handed to code generation.

public interface IProgressBarMonitor {
}
