// Stand-in for the maker's component library (com.st.components): l2fprod combo box property
// editor whose items each show their own tooltip in the open list.
package com.st.components.swing;

import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;

/**
 * l2fprod's combo editor (values, selection and commit are its own); item i of the list shows
 * tooltips.get(i) when hovered. setAvailableValues(Object[]) and setValue(Object) are l2fprod's.
 */
public class ComboBoxEditor extends ComboBoxPropertyEditor {

	private final List<String> tooltips;

	/** tooltips: one per value, in the order of setAvailableValues; may be null or shorter. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ComboBoxEditor(List<String> tooltips) {
		super();
		this.tooltips = tooltips;
		JComboBox combo = (JComboBox) editor;
		combo.setRenderer(new TooltipRenderer(combo.getRenderer()));
	}

	private String getTooltip(int index) {
		if (tooltips == null || index < 0 || index >= tooltips.size()) {
			return null;
		}
		String tooltip = tooltips.get(index);
		return (tooltip == null || tooltip.isEmpty()) ? null : tooltip;
	}

	/** Draws items with l2fprod's renderer and sets the item's tooltip on the drawn component. */
	private class TooltipRenderer implements ListCellRenderer<Object> {
		private final ListCellRenderer<Object> renderer;

		TooltipRenderer(ListCellRenderer<Object> renderer) {
			this.renderer = renderer;
		}

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			@SuppressWarnings("unchecked")
			Component c = renderer.getListCellRendererComponent((JList<Object>) list, value, index, isSelected,
					cellHasFocus);
			if (c instanceof JComponent) {
				((JComponent) c).setToolTipText(getTooltip(index));
			}
			return c;
		}
	}
}
