package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;
// SKELETON - to be replaced
public class NumberCellRenderer extends javax.swing.table.DefaultTableCellRenderer { public NumberCellRenderer(com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter p) {} }
