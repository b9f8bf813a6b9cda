package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a possible value of a parameter as a mode lists it.

public class RefValue {
}
