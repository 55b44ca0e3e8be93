package com.jalderia.erfsa.client.gui.pdlistgraph;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.graph.DefaultGraphModel;

/**
 * Graph model of the PD list graph; it also holds the object the graph shows (the ERF area list
 * or one split lot) and tells its change listeners when that changes.
 */
public class PDListGraphModel extends DefaultGraphModel {

    private static final long serialVersionUID = 1L;

    private Object shown;

    public Object get() {
        return shown;
    }

    /**
     * Package-private, so only the graph sets what is shown. Listeners are told on every call,
     * even when the same object is set again.
     */
    void set(Object shown) {
        this.shown = shown;
        // One event, with the model as source, is shared by all listeners.
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
}
