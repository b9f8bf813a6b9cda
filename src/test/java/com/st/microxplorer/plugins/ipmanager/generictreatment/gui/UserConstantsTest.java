/*
 * Drives an IP's User Constants tab as a user would, through its buttons, dialogs, table and
 * search field, then checks both the table rows and the constants held per context in the
 * system-wide store. Before each test, a new project is made. The tab method finds the tab on the
 * selected IP's panel, and add, rename and remove run an action through Program.answering, whose
 * handler fills an EditConstantDialog or records and closes any other dialog as a message. The row
 * and stored methods read the results back. Some tests read the static ConstantTableModel.data
 * directly.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.IPPluginView;
import com.st.microxplorer.plugins.ipmanager.Program;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** User constants and IP handle labels, from an IP's User Constants tab. */
class UserConstantsTest {
	private IPPluginView view;

	@BeforeEach
	void newProject() throws Exception {
		// A new project before each test starts the store empty; the last test shows that making a
		// new project clears both the stored constants and ConstantTableModel.data.
		view = Program.newProject();
	}

	private UserConstantsTab tab(String ip) throws Exception {
		Container panel = Program.select(ip);
		// The predicate accepts anything, so the first UserConstantsTab found under the selected
		// IP's panel is used.
		return Program.find(panel, UserConstantsTab.class, t -> true);
	}

	private static LinkedHashMap<String, String> stored(String context) {
		// The map is keyed by constant name and is a LinkedHashMap, so its key order can be
		// asserted, as in the first test.
		return MxSystem.getMxSystem().getUserConstant().getConstantsCopy(context);
	}

	/**
	 * Opens the add dialog of the tab, fills it and presses OK; gives the error shown, or null
	 * when the constant was taken. contexts: which context boxes are checked (null: as offered).
	 */
	static String add(UserConstantsTab tab, String name, String value, boolean... contexts) throws Exception {
		// Texts of the message dialogs that appear during the add; only the first one is returned.
		List<String> errors = new ArrayList<String>();
		Program.answering(() -> tab.addConstantButton.doClick(), dialog -> {
			if (dialog instanceof EditConstantDialog) {
				EditConstantDialog edit = (EditConstantDialog) dialog;
				edit.getConstantName().setText(name);
				edit.getConstantValue().setText(value);
				// Box i follows the order of choicesPanel's children; in these tests (true, false)
				// stores in CortexM7 only and (false, true) in CortexM4 only. With no flags, the
				// boxes keep the state the dialog gives them.
				for (int i = 0; i < contexts.length; i++) {
					checkBoxes(edit).get(i).setSelected(contexts[i]);
				}
				edit.btnOK.doClick();
				// A refused OK leaves the dialog showing, so it is cancelled and does not stay
				// open after the refusal.
				if (edit.isShowing()) {
					edit.btnCancel.doClick();
				}
			} else {
				// Any dialog other than the edit dialog counts as a message: its text is kept and
				// it is closed.
				errors.add(Program.message(dialog));
				dialog.dispose();
			}
		});
		// Null means no message appeared, which the tests read as the constant having been taken.
		return errors.isEmpty() ? null : errors.get(0);
	}

	private static List<JCheckBox> checkBoxes(EditConstantDialog edit) {
		List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		collect(edit.choicesPanel, boxes);
		return boxes;
	}

	private static void collect(Container c, List<JCheckBox> boxes) {
		// Only direct children of the container are looked at, in component order.
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JCheckBox) boxes.add((JCheckBox) child);
		}
	}

	/**
	 * Gives -1 when the name is not among the rows the table shows, which also happens while the
	 * search hides it.
	 */
	private static int row(UserConstantsTab tab, String name) {
		for (int i = 0; i < tab.table.getRowCount(); i++) {
			if (tab.table.getValueAt(i, 0).equals(name)) return i;
		}
		return -1;
	}

	/** Selects the row and double-clicks it, as the user edits a constant. */
	private static void doubleClick(UserConstantsTab tab, int row) {
		tab.table.setRowSelectionInterval(row, row);
		Rectangle r = tab.table.getCellRect(row, 0, true);
		// The listener is called directly with a click count of 2, placed 2 pixels inside the
		// first cell of the row, after that row has been selected.
		tab.constantMouseListener.mouseClicked(new MouseEvent(tab.table, MouseEvent.MOUSE_CLICKED, 0, 0,
				r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
	}

	/** Double-clicks the row and renames the constant in the dialog; gives the messages shown. */
	private static List<String> rename(UserConstantsTab tab, String name, String newName) throws Exception {
		List<String> messages = new ArrayList<String>();
		// The row is looked up when the action runs, so the name must be visible then.
		Program.answering(() -> doubleClick(tab, row(tab, name)), dialog -> {
			if (dialog instanceof EditConstantDialog) {
				((EditConstantDialog) dialog).getConstantName().setText(newName);
				((EditConstantDialog) dialog).btnOK.doClick();
			} else {
				messages.add(Program.message(dialog));
				dialog.dispose();
			}
		});
		return messages;
	}

	private static void search(UserConstantsTab tab, String text) throws Exception {
		// The first JTextField found in the tab is taken as the search field; setting its text on
		// the event thread filters the rows.
		Program.onEdt(() -> Program.find(tab, JTextField.class, f -> true).setText(text));
	}

	/** Selects the row and presses remove; gives the messages shown, answering with the button text. */
	private static List<String> remove(UserConstantsTab tab, String name, String answer) throws Exception {
		List<String> messages = new ArrayList<String>();
		Program.answering(() -> {
			tab.table.setRowSelectionInterval(row(tab, name), row(tab, name));
			// Enabled before the click, because doClick on a disabled Swing button fires no
			// action.
			tab.removeConstantButton.setEnabled(true);
			tab.removeConstantButton.doClick();
		}, dialog -> {
			messages.add(Program.message(dialog));
			// A null answer closes the dialog without pressing any button; otherwise, the button
			// with that text is clicked.
			if (answer != null) Program.click(dialog, answer); else dialog.dispose();
		});
		return messages;
	}

	@Test
	void constantAddedInBothContextsIsStoredAndShownInAnotherPanel() throws Exception {
		UserConstantsTab usart = tab("USART1");
		assertNull(add(usart, "FOO", "10", true, true));
		assertEquals("10", usart.table.getValueAt(row(usart, "FOO"), 1));
		assertEquals("10", stored("CortexM7").get("FOO"));
		assertEquals("10", stored("CortexM4").get("FOO"));
		UserConstantsTab tim = tab("TIM1");
		assertTrue(row(tim, "FOO") >= 0);
		assertNull(add(tim, "ZED", "5", true, true));
		// the USART1 panel built before shows the constant added from TIM1 and adds its own
		assertTrue(row(tab("USART1"), "ZED") >= 0);
		assertNull(add(usart, "NEW", "7", true, true));
		assertTrue(row(tim, "NEW") >= 0);
		// Keys stay in insertion order even when constants were added from different panels.
		assertEquals("[FOO, ZED, NEW]", stored("CortexM4").keySet().toString());
	}

	@Test
	void dialogRefusesWhatItsChecksRefuse() throws Exception {
		UserConstantsTab usart = tab("USART1");
		assertNull(add(usart, "FOO", "10", true, false));
		assertTrue(add(usart, "int", "1", true, false).contains("Keyword"));
		assertTrue(add(usart, "FOO", "3", true, false).contains("already defined"));
		assertTrue(add(usart, "EMPTY", "", true, false).contains("fill all the fields"));
		assertTrue(add(usart, "CMP", "1.5<3", true, false).contains("Value is not valid"));
		assertTrue(add(usart, "UNKNOWN", "1.5*NOPE", true, false).contains("Value is not valid"));
		assertTrue(add(usart, "2abc", "1", true, false).contains("Name is not valid"));
		assertTrue(add(usart, "NOCTX", "1", false, false).contains("At least one context"));
		// the same name in another context only
		assertNull(add(usart, "FOO", "11", false, true));
		// The first FOO stays 10 in CortexM7, while CortexM4 gets its own FOO set to 11.
		assertEquals("11", stored("CortexM4").get("FOO"));
	}

	@Test
	void renamePropagatesToConstantsAndParameterValues() throws Exception {
		UserConstantsTab usart = tab("USART1");
		add(usart, "FOO", "10", true, true);
		add(usart, "BAR", "FOO*2", true, true);
		add(usart, "FOOD", "FOO+FOO", true, true);
		add(usart, "QUX", "FOOD-FOO", true, true);
		Program.ip("USART1").setNoCheckForParameter("BaudRate", "BaudRate");
		Program.ip("USART1").setParameterValue("BaudRate", "FOO+FOOD");
		assertTrue(rename(usart, "FOO", "BAZ").get(0).contains("name was applied"));
		assertEquals("BAZ*2", usart.table.getValueAt(row(usart, "BAR"), 1));
		assertEquals("BAZ+BAZ", usart.table.getValueAt(row(usart, "FOOD"), 1));
		assertEquals("FOOD-BAZ", usart.table.getValueAt(row(usart, "QUX"), 1));
		assertEquals(-1, row(usart, "FOO"));
		// The IP's parameter value is rewritten as well: FOO+FOOD becomes BAZ+FOOD.
		assertEquals("BAZ+FOOD", Program.ip("USART1").getCurrentParameterValues().get("BaudRate"));
		assertEquals("BAZ*2", stored("CortexM7").get("BAR"));
		assertFalse(stored("CortexM7").containsKey("FOO"));

		// renamed while the search hides the constants that use it
		search(usart, "^BAZ$");
		rename(usart, "BAZ", "QUUX");
		search(usart, "");
		// BAR was hidden by the search during the rename, yet its value changed both in the table
		// and in the CortexM4 store.
		assertEquals("QUUX*2", usart.table.getValueAt(row(usart, "BAR"), 1));
		assertEquals("QUUX*2", stored("CortexM4").get("BAR"));
	}

	@Test
	void cancelAndAnEditGivenUpKeepTheContexts() throws Exception {
		UserConstantsTab usart = tab("USART1");
		add(usart, "FOO", "10", true, false);
		MainPanel panel = Program.find(Program.select("USART1"), MainPanel.class, p -> true);
		Program.onEdt(() -> {
			panel.MainPanelActionApplyPerformed();
			panel.MainPanelActionCancelPerformed();
		});
		assertEquals("10", stored("CortexM7").get("FOO"));

		Program.answering(() -> doubleClick(usart, row(usart, "FOO")),
				dialog -> ((EditConstantDialog) dialog).btnCancel.doClick());
		// FOO is still tied to CortexM7 after the cancelled edit, so a second FOO there is refused
		// while CortexM4 takes one.
		assertTrue(add(usart, "FOO", "11", true, false).contains("associated to this context is already defined"));
		assertNull(add(usart, "FOO", "11", false, true));
		assertEquals("11", stored("CortexM4").get("FOO"));
		assertTrue(stored("CortexM7").containsKey("FOO"));
	}

	@Test
	void tableRowsKeepTheirCellsUnderTheirColumns() throws Exception {
		Program.onEdt(() -> {
			ArrayList<Context> two = new ArrayList<Context>(Program.mcu().getCubeContexts());
			ConstantTable older = new ConstantTable(two);
			ArrayList<Context> three = new ArrayList<Context>(two);
			three.add(new Context("CortexM0", "M0", "CUBE", false));
			new ConstantTable(three);
			UserConstantParam param = new UserConstantParam();
			param.setUserConstValue("1");
			param.addContextUserConst("M4");
			older.addItem("FOO", param);
			// The row holds the name, the value, a blank cell and the constant's context, M4.
			assertEquals(Arrays.asList("FOO", "1", " ", "M4"), ConstantTableModel.data.get(0));
			// Editing a name that has no row gives false.
			assertFalse(older.editItem("NOPE", "2"));

			older.tableModel.addEmptyRow();
			assertTrue(older.tableModel.hasEmptyRow());
			assertEquals("FOO,1;,", older.formatObjectsToSave());
			older.tableModel.removeLastColumn();
			// removeLastColumn drops the row's last cell, the M4 context.
			assertEquals(Arrays.asList("FOO", "1", " "), ConstantTableModel.data.get(0));
		});
	}

	@Test
	void removalIsRefusedWhileAnotherConstantUsesItAndAskedWhileAnIpDoes() throws Exception {
		UserConstantsTab usart = tab("USART1");
		add(usart, "FOO", "10", true, true);
		add(usart, "BAR", "FOO*2", true, true);
		assertTrue(remove(usart, "FOO", "OK").get(0).contains("used in the definition of another constant"));
		assertTrue(row(usart, "FOO") >= 0);

		Program.ip("TIM1").setParameterValue("Prescaler", "BAR");
		assertTrue(remove(usart, "BAR", "No").get(0).contains("used in the configuration of some ips"));
		assertTrue(row(usart, "BAR") >= 0);
		remove(usart, "BAR", "Yes");
		assertEquals(-1, row(usart, "BAR"));
		assertFalse(stored("CortexM7").containsKey("BAR"));
	}

	@Test
	void ipHandleLabelsFollowTheirRules() throws Exception {
		UserConstantsTab usart = tab("USART1");
		Program.answering(() -> usart.addIPHandleLabelButton.doClick(), dialog -> {
			((EditConstantDialog) dialog).getConstantName().setText("huart1");
			checkBoxes((EditConstantDialog) dialog).forEach(b -> b.setSelected(true));
			((EditConstantDialog) dialog).btnOK.doClick();
		});
		assertEquals("USART1_IP_HANDLE", usart.table.getValueAt(row(usart, "huart1"), 1));
		assertEquals("$$_USART1_IP_HANDLE_$$", stored("CortexM7").get("huart1"));
		assertFalse(usart.addIPHandleLabelButton.isEnabled());
		// The add-handle button is also disabled on the GRAPHICS and CORTEX_M7 tabs.
		assertFalse(tab("GRAPHICS").addIPHandleLabelButton.isEnabled());
		assertFalse(tab("CORTEX_M7").addIPHandleLabelButton.isEnabled());

		UserConstantsTab tim = tab("TIM1");
		assertTrue(tim.addIPHandleLabelButton.isEnabled());
		assertTrue(remove(tim, "huart1", null).get(0).contains("another component"));
		assertTrue(row(tim, "huart1") >= 0);

		UserConstantsTab usartAgain = tab("USART1");
		assertFalse(usartAgain.addIPHandleLabelButton.isEnabled());
		remove(usartAgain, "huart1", null);
		assertEquals(-1, row(usartAgain, "huart1"));
		assertTrue(usartAgain.addIPHandleLabelButton.isEnabled());

		// the IP's handle goes when the IP is no longer used, also while the search hides it
		Program.answering(() -> usartAgain.addIPHandleLabelButton.doClick(), dialog -> {
			((EditConstantDialog) dialog).getConstantName().setText("huart1");
			checkBoxes((EditConstantDialog) dialog).forEach(b -> b.setSelected(true));
			((EditConstantDialog) dialog).btnOK.doClick();
		});
		add(usartAgain, "FOO", "10", true, true);
		search(usartAgain, "FOO");
		// removeIPHandle is called while the search FOO hides huart1; clearing the search shows
		// the label is gone and FOO is kept.
		Program.onEdt(() -> usartAgain.removeIPHandle("USART1"));
		search(usartAgain, "");
		assertEquals(-1, row(usartAgain, "huart1"));
		assertTrue(row(usartAgain, "FOO") >= 0);
	}

	@Test
	void searchFieldFiltersTheRows() throws Exception {
		UserConstantsTab usart = tab("USART1");
		add(usart, "FOO", "10", true, true);
		add(usart, "BAR", "20", true, true);
		add(usart, "BAZ", "30", true, true);
		search(usart, "ba");
		// The search is case-insensitive: ba matches BAR and BAZ, leaving 2 of the 3 rows.
		assertEquals(2, usart.table.getRowCount());
	}

	@Test
	void newAndClosedProjectsClearTheConstants() throws Exception {
		add(tab("USART1"), "FOO", "10", true, true);
		Program.newProject();
		assertTrue(stored("CortexM7").isEmpty());
		assertEquals(0, ConstantTableModel.data.size());
		add(tab("USART1"), "FOO", "10", true, true);
		Program.command("close");
		assertTrue(stored("CortexM7").isEmpty());
		assertEquals(0, ConstantTableModel.data.size());
	}
}
