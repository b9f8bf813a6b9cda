package com.st.microxplorer.plugins.ipmanager.pluginmanagement;
// SKELETON - to be replaced
public interface ButtonStateConstants {}
