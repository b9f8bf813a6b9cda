package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;
// SKELETON - to be replaced
public class IntegerEditor extends NumberEditor {}
