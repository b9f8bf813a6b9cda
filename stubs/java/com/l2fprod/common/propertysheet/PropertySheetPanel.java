// Stand-in for the maker's change to l2fprod: l2fprod's PropertySheetPanel (table, model, tool bar,
// description pane) plus a search field filtering the rows by name, an "advanced parameters" check
// box, and ways to hide the sorting and category tool bar buttons.
package com.l2fprod.common.propertysheet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.l2fprod.common.swing.IconPool;
import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.l2fprod.common.swing.plaf.blue.BlueishButtonUI;
import com.l2fprod.common.util.ResourceManager;
import com.l2fprod.common.util.TextPrompt;

/**
 * The table and its model are l2fprod's. The panel keeps the full list of properties; the model
 * holds the ones whose display name contains the search text (all of them when it is empty).
 */
public class PropertySheetPanel extends JPanel implements PropertySheet, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private PropertySheetTable table;
	private PropertySheetTableModel model;
	private JScrollPane tableScroll;
	private ListSelectionListener selectionListener = new SelectionListener();

	private JPanel actionPanel;
	private JToggleButton sortButton;
	private JToggleButton asCategoryButton;
	private JToggleButton descriptionButton;

	private JSplitPane split;
	/** Height of the description pane, kept while it is hidden. */
	private int lastDescriptionHeight = 80;
	/** False until the divider is placed for lastDescriptionHeight on a sized split. */
	private boolean dividerPlaced;
	private JEditorPane descriptionPanel;
	private JScrollPane descriptionScrollPane;

	private JCheckBox advancedParameterCbx;
	private JTextField searchTextField;

	/** Every property added, shown or not. */
	private final List<Property> allProperties = new ArrayList<Property>();
	/** Current search text, trimmed and lower case; empty shows every property. */
	private String filter = "";

	public PropertySheetPanel() {
		this(new PropertySheetTable());
	}

	public PropertySheetPanel(PropertySheetTable table) {
		buildUI();
		setTable(table);
	}

	/** Uses table (and its model) in this panel; the model's properties become the panel's. */
	public final void setTable(PropertySheetTable table) {
		if (table == null) {
			throw new IllegalArgumentException("table must not be null");
		}
		if (model != null) {
			model.removePropertyChangeListener(this);
		}
		if (this.table != null) {
			this.table.getSelectionModel().removeListSelectionListener(selectionListener);
		}
		model = table.getSheetModel();
		model.addPropertyChangeListener(this);
		table.getSelectionModel().addListSelectionListener(selectionListener);
		tableScroll.getViewport().setView(table);
		this.table = table;

		allProperties.clear();
		allProperties.addAll(Arrays.asList(model.getProperties()));
		if (!filter.isEmpty()) {
			refreshModel();
		}
	}

	/** Repaints when a property changes. */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		repaint();
	}

	public PropertySheetTable getTable() {
		return table;
	}

	/** Shows or hides the pane with the selected property's description under the table. */
	public void setDescriptionVisible(boolean visible) {
		if (visible) {
			if (split.getParent() != this) {
				remove(tableScroll);
				split.setTopComponent(tableScroll);
				split.setBottomComponent(descriptionScrollPane);
				add(split, BorderLayout.CENTER);
				dividerPlaced = false;
				placeDivider();
			}
		} else if (split.getParent() == this) {
			if (split.getHeight() > 0) {
				lastDescriptionHeight = split.getHeight() - split.getDividerLocation();
			}
			remove(split);
			split.setTopComponent(null);
			add(tableScroll, BorderLayout.CENTER);
		}
		descriptionButton.setSelected(visible);
		revalidate();
		repaint();
	}

	/** Gives the description pane its last height, once the split has a size. */
	private void placeDivider() {
		if (!dividerPlaced && split.getHeight() > 0) {
			split.setDividerLocation(Math.max(0, split.getHeight() - lastDescriptionHeight));
			dividerPlaced = true;
		}
	}

	/** PropertySheet.VIEW_AS_FLAT_LIST or PropertySheet.VIEW_AS_CATEGORIES. */
	public void setMode(int mode) {
		model.setMode(mode);
		asCategoryButton.setSelected(mode == PropertySheet.VIEW_AS_CATEGORIES);
	}

	@Override
	public void setProperties(Property[] properties) {
		allProperties.clear();
		allProperties.addAll(Arrays.asList(properties));
		refreshModel();
	}

	/** All the properties, including the ones the search hides. */
	@Override
	public Property[] getProperties() {
		return allProperties.toArray(new Property[allProperties.size()]);
	}

	@Override
	public void addProperty(Property property) {
		allProperties.add(property);
		if (matches(property)) {
			model.addProperty(property);
		}
	}

	@Override
	public void addProperty(int index, Property property) {
		allProperties.add(index, property);
		if (filter.isEmpty()) {
			model.addProperty(index, property);
		} else {
			refreshModel();
		}
	}

	@Override
	public void removeProperty(Property property) {
		allProperties.remove(property);
		model.removeProperty(property);
	}

	@Override
	public int getPropertyCount() {
		return allProperties.size();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Iterator propertyIterator() {
		return Collections.unmodifiableList(allProperties).iterator();
	}

	/** listener is told of every property change; the event source is the Property. */
	public void addPropertySheetChangeListener(PropertyChangeListener listener) {
		model.addPropertyChangeListener(listener);
	}

	public void setEditorFactory(PropertyEditorFactory factory) {
		table.setEditorFactory(factory);
	}

	public void setRendererFactory(PropertyRendererFactory factory) {
		table.setRendererFactory(factory);
	}

	/** Hides the tool bar's "sort" button. */
	public void hideSortingButton() {
		sortButton.setVisible(false);
	}

	/** Hides the tool bar's "view as categories" button. */
	public void hideToggleButton() {
		asCategoryButton.setVisible(false);
	}

	/** The check box shown above the sheet; its owner sets its action. */
	public JCheckBox getAdvancedParameterCbx() {
		return advancedParameterCbx;
	}

	public void hideAdvancedParameterCbx() {
		advancedParameterCbx.setVisible(false);
	}

	public void showAdvancedParameterCbx() {
		advancedParameterCbx.setVisible(true);
	}

	/** Empties the search field, which shows every property again. */
	public void clearSearchTextField() {
		searchTextField.setText("");
	}

	private boolean matches(Property property) {
		if (filter.isEmpty()) {
			return true;
		}
		String name = property.getDisplayName() != null ? property.getDisplayName() : property.getName();
		return name != null && name.trim().toLowerCase(Locale.ROOT).contains(filter);
	}

	private void applyFilter(String text) {
		String newFilter = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		if (!newFilter.equals(filter)) {
			filter = newFilter;
			refreshModel();
		}
	}

	/** Puts the matching properties in the model, keeping the folded categories folded. */
	private void refreshModel() {
		Set<String> folded = getFoldedCategories();
		List<Property> shown = new ArrayList<Property>();
		for (Property property : allProperties) {
			if (matches(property)) {
				shown.add(property);
			}
		}
		model.setProperties(shown.toArray(new Property[shown.size()]));
		for (int i = 0; i < model.getRowCount(); i++) {
			PropertySheetTableModel.Item item = model.getPropertySheetElement(i);
			if (!item.isProperty() && folded.contains(item.getName()) && isExpanded(i)) {
				item.toggle();
			}
		}
	}

	/** Names of the category rows whose properties are hidden. */
	private Set<String> getFoldedCategories() {
		Set<String> folded = new HashSet<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			PropertySheetTableModel.Item item = model.getPropertySheetElement(i);
			if (!item.isProperty() && !isExpanded(i)) {
				folded.add(item.getName());
			}
		}
		return folded;
	}

	/** Whether the row after category row i is one of its children. */
	private boolean isExpanded(int row) {
		PropertySheetTableModel.Item item = model.getPropertySheetElement(row);
		return row + 1 < model.getRowCount() && model.getPropertySheetElement(row + 1).getParent() == item;
	}

	private void buildUI() {
		LookAndFeelTweaks.setBorderLayout(this);
		LookAndFeelTweaks.setBorder(this);

		ResourceManager rm = ResourceManager.get(PropertySheet.class);
		actionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
		actionPanel.setOpaque(false);
		sortButton = createToolButton(null, "icons/sort.gif",
				rm.getString("PropertySheetPanel.sort.shortDescription"));
		asCategoryButton = createToolButton(null, "icons/category.gif",
				rm.getString("PropertySheetPanel.category.shortDescription"));
		descriptionButton = createToolButton(new ToggleDescriptionAction(), "icons/description.gif",
				rm.getString("PropertySheetPanel.description.shortDescription"));

		searchTextField = new JTextField();
		TextPrompt prompt = new TextPrompt("Search", searchTextField);
		prompt.changeAlpha(0.5f);
		prompt.setShow(TextPrompt.Show.FOCUS_LOST);
		searchTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				applyFilter(searchTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				applyFilter(searchTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		advancedParameterCbx = new JCheckBox();
		advancedParameterCbx.setOpaque(false);

		JPanel northPanel = new JPanel(new BorderLayout(4, 0));
		northPanel.setOpaque(false);
		northPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		northPanel.add(actionPanel, BorderLayout.WEST);
		northPanel.add(searchTextField, BorderLayout.CENTER);
		northPanel.add(advancedParameterCbx, BorderLayout.EAST);
		add(northPanel, BorderLayout.NORTH);

		tableScroll = new JScrollPane();
		tableScroll.setBorder(BorderFactory.createEmptyBorder());

		descriptionPanel = new JEditorPane("text/html", "<html>");
		descriptionPanel.setBorder(BorderFactory.createEmptyBorder());
		descriptionPanel.setEditable(false);
		descriptionPanel.setBackground(UIManager.getColor("Panel.background"));
		LookAndFeelTweaks.htmlize(descriptionPanel);
		descriptionScrollPane = new JScrollPane(descriptionPanel);
		descriptionScrollPane.setBorder(LookAndFeelTweaks.addMargin(BorderFactory.createLineBorder(UIManager
				.getColor("controlDkShadow"))));
		descriptionScrollPane.getViewport().setBackground(descriptionPanel.getBackground());

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setBorder(null);
		split.setResizeWeight(1.0);
		split.setContinuousLayout(true);
		split.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				placeDivider();
			}
		});

		// As in l2fprod: no description pane at first.
		add(tableScroll, BorderLayout.CENTER);
		descriptionButton.setSelected(false);
	}

	private JToggleButton createToolButton(AbstractAction action, String icon, String tooltip) {
		JToggleButton button = new JToggleButton(action);
		button.setUI(new BlueishButtonUI());
		Icon image = IconPool.shared().get(PropertySheetPanel.class.getResource(icon));
		button.setIcon(image);
		button.setText(null);
		button.setToolTipText(tooltip);
		button.setOpaque(false);
		actionPanel.add(button);
		return button;
	}

	/** Shows the selected property's name and short description in the description pane. */
	class SelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			int row = table.getSelectedRow();
			String name = "";
			String description = "";
			if (row >= 0 && row < table.getRowCount()) {
				PropertySheetTableModel.Item item = model.getPropertySheetElement(row);
				Property property = item.getProperty();
				if (item.isProperty() && property != null) {
					name = property.getDisplayName() == null ? "" : property.getDisplayName();
					description = property.getShortDescription() == null ? "" : property.getShortDescription();
				}
			}
			descriptionPanel.setText("<html><b>" + stripHtml(name) + "</b><br>" + stripHtml(description));
			descriptionPanel.setCaretPosition(0);
		}

		/** Drops the outer html tags of a text that is already HTML. */
		private String stripHtml(String text) {
			String s = text.trim();
			if (s.regionMatches(true, 0, "<html>", 0, 6)) {
				s = s.substring(6);
				if (s.regionMatches(true, Math.max(0, s.length() - 7), "</html>", 0, 7)) {
					s = s.substring(0, s.length() - 7);
				}
			}
			return s;
		}
	}

	class ToggleDescriptionAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			setDescriptionVisible(descriptionButton.isSelected());
		}
	}
}
