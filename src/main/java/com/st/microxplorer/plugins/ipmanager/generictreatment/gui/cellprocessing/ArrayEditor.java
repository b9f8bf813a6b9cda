package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;
// SKELETON - to be replaced
public class ArrayEditor extends com.l2fprod.common.beans.editor.AbstractPropertyEditor { public ArrayEditor(String s, String t, String sep, String b, String c) {} }
