// Stand-in for the maker's change to l2fprod: l2fprod's AbstractProperty with its listeners field
// protected (instead of private) so that subclasses can fire their own events.
package com.l2fprod.common.propertysheet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of l2fprod properties: holds the value and fires a "value" change when it changes.
 */
public abstract class AbstractProperty implements Property {

	private static final long serialVersionUID = 1L;

	private Object value;

	/** Listeners of this property; events have this property as source. */
	protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public AbstractProperty() {
	}

	@Override
	public Object getValue() {
		return value;
	}

	/** Shallow copy: the clone shares this property's value and listeners. */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the value and fires a "value" change when it differs from the old one. */
	@Override
	public void setValue(Object value) {
		Object oldValue = this.value;
		this.value = value;
		if (value != oldValue && (value == null || !value.equals(oldValue))) {
			firePropertyChange(oldValue, getValue());
		}
	}

	/** Sets the value without firing any change. */
	protected void initializeValue(Object value) {
		this.value = value;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(Object oldValue, Object newValue) {
		listeners.firePropertyChange("value", oldValue, newValue);
	}

	@Override
	public Property getParentProperty() {
		return null;
	}

	@Override
	public Property[] getSubProperties() {
		return null;
	}
}
