package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;
// SKELETON - to be replaced
public class PathEditor extends com.l2fprod.common.beans.editor.AbstractPropertyEditor { public PathEditor(String t, String f) {} }
