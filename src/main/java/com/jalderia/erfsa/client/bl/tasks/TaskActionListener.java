/*
 * Marker type for action listeners on task actions; it adds nothing to ActionListener.
 */
package com.jalderia.erfsa.client.bl.tasks;

import java.awt.event.ActionListener;

public interface TaskActionListener extends ActionListener {
}
