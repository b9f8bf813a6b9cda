package com.st.microxplorer.plugins.ipmanager.gui;
// SKELETON - to be replaced
public class Filter implements java.io.Serializable {}
