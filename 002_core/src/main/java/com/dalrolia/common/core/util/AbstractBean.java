/*
 * Gives subclasses bound-property support whose listener registry is created lazily and discarded
 * when emptied. The first add of either kind, for all properties or for one named property,
 * creates the PropertyChangeSupport. Each removal drops it again once no listener of any kind
 * remains. Every protected fire method does nothing while the support is null, so firing costs
 * nothing when nobody listens.
 */
package com.dalrolia.common.core.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public abstract class AbstractBean implements Serializable {

    private PropertyChangeSupport support;

    public AbstractBean() {

    }

    /**
     * add listener for really all properties, simple raw-type or not.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        assert (l != null);
        if (support == null) {
            support = new PropertyChangeSupport(this);
        }
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        assert (l != null);
        // Removal is only valid after an add. With assertions disabled, a null support here makes
        // removal a no-op.
        assert support != null;
        if (support == null) {
            return;
        }
        support.removePropertyChangeListener(l);
        // getPropertyChangeListeners also returns listeners registered for one named property, so
        // the support is kept while any listener remains.
        if (support.getPropertyChangeListeners().length < 1) {
            support = null;
        }
    }

    /**
     * add listener for one property, not raw-types.
     */
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        assert (name != null);
        assert (l != null);
        if (support == null) {
            support = new PropertyChangeSupport(this);
        }
        support.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        assert name != null;
        assert (l != null);
        assert support != null;
        if (support == null) {
            return;
        }
        support.removePropertyChangeListener(name, l);
        // The count covers listeners of every kind, not only those for this name, so removing the
        // last named listener keeps the support if an all-properties listener is still registered.
        if (support.getPropertyChangeListeners().length < 1) {
            support = null;
        }
    }

    protected final void firePropertyChange(PropertyChangeEvent evt) {
        if (support != null) {
            support.firePropertyChange(evt);
        }
    }

    protected final void firePropertyChange(String name, boolean oldValue, boolean newValue) {
        if (support != null) {
            support.firePropertyChange(name, oldValue, newValue);
        }
    }

    protected final void firePropertyChange(String name, int oldValue, int newValue) {
        if (support != null) {
            support.firePropertyChange(name, oldValue, newValue);
        }
    }

    protected final void firePropertyChange(String name, float oldValue, float newValue) {
        if (support != null) {
            // PropertyChangeSupport has no float overload, so the values are boxed and go through
            // the Object form, which fires nothing when old and new are equal and non-null.
            support.firePropertyChange(name, new Float(oldValue), new Float(newValue));
        }
    }

    protected final void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (support != null) {
            support.firePropertyChange(name, oldValue, newValue);
        }
    }

}
