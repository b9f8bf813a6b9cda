/*
 * Checks that the block diagram's category filters travel with a project through the host's save
 * and load commands. A save always writes the project file. Once a filter has changed, it also
 * writes a sibling file named after the project with _serial.ser appended. A new project shows
 * every category again, and a load hides the saved ones. A hand-written saved file whose list
 * mixes a Filter with another class is expected to be rejected whole.
 */
package com.st.microxplorer.plugins.ipmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.gui.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The category filters saved with the project and read back. */
class ProjectSaveLoadTest {
	private IPPluginView view;
	private BlockDiagram diagram;
	private File project;

	@BeforeEach
	void newProject() throws Exception {
		view = Program.newProject();
		diagram = (BlockDiagram) view.getSpecificTask(1, null);
		// The sub folder does not exist yet, so the save has to create it.
		project = new File(Files.createTempDirectory("project").toFile(), "sub/demo");
	}

	@Test
	void filtersAreSavedWithTheProjectAndReadBack() throws Exception {
		SystemViewTest.click(diagram, JCheckBox.class, "Timers");
		assertTrue(Program.command("save " + project));
		assertTrue(new File(project + "_serial.ser").isFile());
		Program.newProject();
		// The new project drops the unsaved filter state, so Timers is shown until the load.
		assertTrue(SystemViewTest.groups(diagram).contains("Timers"));
		assertTrue(Program.command("load " + project));
		assertFalse(SystemViewTest.groups(diagram).contains("Timers"));
		assertFalse(diagram.getPredefinedViews().getListSavedFilters().get(0).getName().isEmpty());
	}

	@Test
	void aNewFolderHoldsTheProjectWithoutFiltersWhileNoneChanged() throws Exception {
		assertTrue(Program.command("save " + project));
		assertTrue(project.isFile());
		// With no filter changed, only the project file is written, and the saved-filters property
		// stays at its empty default.
		assertFalse(new File(project + "_serial.ser").exists());
		assertEquals("", MxSystem.getMxSystem().getProperty("IPManager.SavedFiltersListCte", ""));
	}

	@Test
	void aSavedFileHoldingAForeignClassIsRefused() throws Exception {
		File saved = Files.createTempFile("filters", ".ser").toFile();
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(new Filter("Connectivity", false));
		list.add(new JLabel("not a filter"));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
			out.writeObject(list);
		}
		// The property points the load at the hand-written file.
		MxSystem.getMxSystem().setProperty("IPManager.SavedFiltersListCte", saved.getAbsolutePath());
		Program.onEdt(() -> view.loadConfig(saved.getAbsolutePath()));
		// Even the valid Connectivity entry is not kept; the list is dropped whole, so the
		// Connectivity group stays shown.
		assertTrue(diagram.getPredefinedViews().getListSavedFilters().isEmpty());
		assertTrue(SystemViewTest.groups(diagram).contains("Connectivity"));
	}
}
