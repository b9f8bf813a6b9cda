package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;
// SKELETON - to be replaced
public class PolynomialEditor extends com.l2fprod.common.beans.editor.AbstractPropertyEditor {}
