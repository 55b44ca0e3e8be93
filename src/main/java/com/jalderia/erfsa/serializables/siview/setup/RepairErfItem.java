/*
 * Records one repair as a pair of PD values, the one before the change and the one after it,
 * stamped with the time the item was created.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.bl.splitting.PD;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RepairErfItem implements Serializable {

	private static final long serialVersionUID = -6202046306878311039L;
	
	private PD beforeChangePD;
	private PD afterChangePD;
	private Date date;
	
	public RepairErfItem(PD beforeChangePD, PD afterChangePD) {
		super();
		// The timestamp is taken at construction rather than when the change is applied, and no
		// setter changes it.
		this.date = new Date();
		this.beforeChangePD=beforeChangePD;
		this.afterChangePD=afterChangePD;
	}

	public PD getBeforeChangePD() {
		return beforeChangePD;
	}

	public PD getAfterChangePD() {
		return afterChangePD;
	}
	
	public Date getDate() {
		return date;
	}
	
	/**
	 * Prints only the two PD values; the timestamp is left out of the text.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("beforeChangePD",beforeChangePD)
				.append("afterChangePD",afterChangePD)
				.toString();
	}
}
