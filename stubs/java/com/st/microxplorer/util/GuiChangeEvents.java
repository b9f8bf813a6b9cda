package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): marks the listeners of the host's GUI events
// (EventGui...), which are fired by name on MxSystem.

public interface GuiChangeEvents {
}
