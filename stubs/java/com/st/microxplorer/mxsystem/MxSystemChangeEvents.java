package com.st.microxplorer.mxsystem;

// Stand-in for the host program (the MCU configuration tool): marks the listeners of the host's project and MCU
// events (EventMxSystem..., EventMcu...), which are fired by name on MxSystem.

public interface MxSystemChangeEvents {
}
