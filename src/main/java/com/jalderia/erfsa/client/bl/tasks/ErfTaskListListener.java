/*
 * Interface for a task list's owner: it exposes the ERF id, spec id and revision, and a settable
 * status and metadata, and it triggers validation of all tasks.
 */
package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.EventListener;

public interface ErfTaskListListener extends EventListener {
	
	public void validateAllTasks();
	
	public int getErfId();
	
	public String getSpecId();
	
	public String getSpecRev();
	
	public String getStatus();
	
	public void setStatus(String status);
	
	public void setMetaInfo(SerializableErfSpec metaInfo);
	
}
