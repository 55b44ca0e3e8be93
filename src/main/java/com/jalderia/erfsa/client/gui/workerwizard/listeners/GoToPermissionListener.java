package com.jalderia.erfsa.client.gui.workerwizard.listeners;

import com.jalderia.erfsa.client.gui.workerwizard.events.GoToPermissionEvent;

import java.util.EventListener;

/** Allows to handle changes of the go to permissions of a wizard. */
public interface GoToPermissionListener extends EventListener {
    /** Informs about a change concerning go to permissions.
     * @param e goToPermission related change */
    void goToPermissionChanged(GoToPermissionEvent e);
}
