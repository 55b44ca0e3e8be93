/*
 * Describes a queue-time area as a start and end sequence number and operation number, plus
 * criticality, main PD, technology, product group and product. It also holds a mutable list of
 * QueueTime actions. An area is created from a QueueTime or copied from another area. Equality and
 * hashing use only the two sequence numbers.
 */
package com.jalderia.erfsa.serializables.mds;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class QTArea implements Serializable {
	private static final long serialVersionUID = -1291467488554038539L;
	private int startSeqNo;
	private int endSeqNo;
	private String startOpeNo;
	private String endOpeNo;
	private String criticality;
	private String mainpd;
	private String technology;
	private String productGroup;
	private String product;
	private List<QueueTime> actions = new ArrayList<QueueTime>();

	/**
	 * Copies every descriptive field but not the actions. The copy keeps its own empty list from
	 * the field initializer.
	 */
	public QTArea(QTArea original) {
		this.startSeqNo = original.startSeqNo;
		this.endSeqNo = original.endSeqNo;
		this.startOpeNo = original.startOpeNo;
		this.endOpeNo = original.endOpeNo;
		this.criticality = original.criticality;
		this.mainpd = original.mainpd;
		this.technology = original.technology;
		this.productGroup = original.productGroup;
		this.product = original.product;
	}
	
	/**
	 * Start values come from the QueueTime start getters, while the end and criticality come from
	 * its Sv-prefixed getters.
	 */
	public QTArea(QueueTime queueTime) {
		this.startSeqNo = queueTime.getStartSeqNo();
		this.endSeqNo = queueTime.getSvEndSeqNo();
		this.startOpeNo = queueTime.getStartOpeNo();
		this.endOpeNo = queueTime.getSvEndOpeNo();
		this.criticality = queueTime.getSvCriticality();
		this.mainpd = queueTime.getMainpd();
		this.technology = queueTime.getTechnology();
		this.productGroup = queueTime.getProductGroup();
		this.product = queueTime.getProduct();
	}

	public int getStartSeqNo() {
		return startSeqNo;
	}

	public int getEndSeqNo() {
		return endSeqNo;
	}

	public String getStartOpeNo() {
		return startOpeNo;
	}

	public String getEndOpeNo() {
		return endOpeNo;
	}

	public String getCriticality() {
		// Returns "NONE" when Helper.isStrEmpty reports the stored criticality empty, so callers
		// get a non-empty label.
		return Helper.isStrEmpty(criticality) ? "NONE" : criticality;
	}

	public String getMainpd() {
		return mainpd;
	}

	public String getTechnology() {
		return technology;
	}

	public String getProductGroup() {
		return productGroup;
	}
	
	public String getProduct() {
		return product;
	}

	public List<QueueTime> getActions() {
		return actions;
	}
	
	/**
	 * Replaces the list reference itself, so the caller's list becomes this area's list, and later
	 * addAction calls add to it.
	 */
	public void setActions(List<QueueTime> actions) {
		this.actions = actions;
	}

	public void addAction(QueueTime action) {
		this.actions.add(action);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, which keeps equal areas on equal hash codes.
		return new HashCodeBuilder(17, 31).append(startSeqNo).append(endSeqNo).toHashCode();
	}

	@Override
	public boolean equals(Object o) {

		// Null and type checks come before the identity check. The result is the same either way,
		// since identical objects always match on sequence numbers.
		if (o == null)
			return (false);
		if (!(o instanceof QTArea))
			return (false);
		if (o == this)
			return (true);

		QTArea qt = (QTArea) o;

		// Only the sequence numbers are compared. Two areas from 10 to 20 are equal even if their
		// operation numbers, product or actions differ.
		return new EqualsBuilder().append(startSeqNo, qt.startSeqNo)
				.append(endSeqNo, qt.endSeqNo).isEquals();

	}

}
