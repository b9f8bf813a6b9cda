package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): a named flag that conditions refer to.

public interface IMXSemaphore {
}
