package com.jalderia.erfsa.serializables.pcrb;

import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Container for product change review board (PCRB) details.
 */
public class PCRBDetails implements Serializable {

	private static final long serialVersionUID = 42L;
	
	// PCRB number followed by the QP type and QP number in parentheses
	private static final Pattern PCRB_NO_PATTERN = Pattern.compile("^([A-Z0-9\\-]*)\\(([\\w]+?)(\\d+)\\)");

	private String number;
	private String approvalStatus;
	private String classification;
	private int approvedLotQty;
	private String qualPlanType;
	private int qualPlanNo;

	public PCRBDetails() {
	}

	public String getPCRBNumber() {
		return number;
	}

	public void setPCRBNumber(String pCRBNumber) {
		this.number = pCRBNumber;
	}

	/**
	 * Proxy method for getting the <code>qualPlanType</code> and <code>qualPlanNo</code> in a combined fashion
	 * like it is expected from users for setting it.
	 *
	 * @return The combination of both if <code>qualPlanType</code> is set, <tt>null</tt> otherwise.
	 */
	public String getCRPhase() {
		// An unset qualPlanNo is 0, so a type of "PD" with no number yields "PD0".
		return (qualPlanType == null) ? null : (qualPlanType + qualPlanNo);
	}
	
	public String getFullPCRBNumber() {
		// Builds the same form that isFullPCRBNumber accepts, so type "PD" and number 1 give
		// "...(PD1)". It returns null when either part is missing.
		return (number == null || qualPlanType == null) ? null : number + '(' + qualPlanType + qualPlanNo + ')';
	}
	
	public String getPCRBApprovalStatus() {
		return approvalStatus;
	}

	public void setPCRBApprovalStatus(String pCRBApprovalStatus) {
		this.approvalStatus = pCRBApprovalStatus;
	}

	public String getPCRBClassification() {
		return classification;
	}

	public void setPCRBClassification(String pCRBClassification) {
		this.classification = pCRBClassification;
	}

	public int getPCRBApprovedLotQty() {
		return approvedLotQty;
	}

	public String getPCRBApprovedLotQtyString() {
		return approvedLotQty+"";
	}

	public void setPCRBApprovedLotQty(int pCRBApprovedLotQty) {
		this.approvedLotQty = pCRBApprovedLotQty;
	}

	public String getPCRBQualPlanType() {
		return qualPlanType;
	}

	public void setPCRBQualPlanType(String pCRBQualPlanType) {
		this.qualPlanType = pCRBQualPlanType;
	}

	public int getPCRBQualPlanNo() {
		return qualPlanNo;
	}

	public void setPCRBQualPlanNo(int pCRBQualPlanNo) {
		this.qualPlanNo = pCRBQualPlanNo;
	}

	/**
	 * Extract the PCRB number from the full PCRB number containing the CR phase in parentheses.
	 *
	 * @param fullPCRBNumber The full PCRB number like it appears in the step column in product spec
	 * @return The basic PCRB number if it could be parsed. <tt>null</tt> otherwise.
	 * @see #isFullPCRBNumber(CharSequence)
	 */
	public static String extractPCRBNumber(final CharSequence fullPCRBNumber) {
		// A null argument makes matcher() throw NullPointerException rather than return null.
		Matcher matcher = PCRB_NO_PATTERN.matcher(fullPCRBNumber);
		return matcher.matches() ? matcher.group(1) : null;
	}

	/**
	 * Extract the CR phase from the full PCRB number containing it.
	 *
	 * @param fullPCRBNumber The full PCRB number like it appears in the step column in a product spec.
	 * @return The CR phase, normally like for instance PD1, if the string can be parsed successfully,
	 * 		   <tt>null</tt> otherwise.
	 * @see #isFullPCRBNumber(CharSequence)
	 */
	public static String extractCRPhase(final CharSequence fullPCRBNumber) {
		Matcher matcher = PCRB_NO_PATTERN.matcher(fullPCRBNumber);
		// Rejoins type and number, for example "PD" and "1" give "PD1". Leading zeros in the
		// digits are kept as written.
		return matcher.matches() ? (matcher.group(2) + matcher.group(3)) : null;
	}

	/**
	 * Extract the qualification plan (QP) type (i.e. DCQ, PD, ...) from the full string containing it.
	 *
	 * @param fullPCRBNumber The full PCRB number like it appears in the step column in a product spec.
	 * @return The QP type if it could be extracted, <tt>null</tt> otherwise.
	 * @see #isFullPCRBNumber(CharSequence)
	 */
	public static String extractQualPanType(final CharSequence fullPCRBNumber) {
		Matcher matcher = PCRB_NO_PATTERN.matcher(fullPCRBNumber);
		return matcher.matches() ? matcher.group(2) : null;
	}

	/**
	 * Extract the qualification plan (QP) number from the full string containing it.
	 *
	 * @param fullPCRBNumber The full PCRB number like it appears in the step column in a product spec.
	 * @return The QP number if it could be extracted, <tt>-1</tt> otherwise.
	 * @see #isFullPCRBNumber(CharSequence)
	 */
	public static int extractQualPanNo(final CharSequence fullPCRBNumber) {
		Matcher matcher = PCRB_NO_PATTERN.matcher(fullPCRBNumber);
		if (matcher.matches()) {
			try {
				// The digit group can be longer than an int can hold, and then parseInt fails and
				// -1 is returned. A valid QP number of -1 cannot be told apart from a failed
				// parse.
				return Integer.parseInt(matcher.group(3));
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Inspect a string if it is formatted correctly for a full PCRB number, like it occurs in product spec step
	 * columns. For instance in the form: '<tt>S0011-0-B-K123456(PD1)</tt>'
	 *
	 * @param number The string to inspect.
	 * @return <tt>true</tt> if it is formatted correctly, <tt>false</tt> otherwise.
	 */
	public static boolean isFullPCRBNumber(final CharSequence number) {
		return PCRB_NO_PATTERN.matcher(number).matches(); 
	}

	@Override
	public String toString()
	{
		return "PCRBDetails{" + "number='" + number + '\'' + ", qualPlanType='" + qualPlanType + '\'' + ", qualPlanNo="
				+ qualPlanNo + '}';
	}
	
	public static class PCRBDetailsComparator implements Comparator<PCRBDetails>, Serializable	{

		@Override
		public int compare(PCRBDetails obj1, PCRBDetails obj2) {
			// Compares by the full PCRB number, so two objects that differ only in status,
			// classification or lot quantity compare equal.
			String pcrbNumberO1 = obj1.getFullPCRBNumber();
			String pcrbNumberO2 = obj2.getFullPCRBNumber();
			if(pcrbNumberO1 == null && pcrbNumberO2 == null){
				return 0;
			}
			else if(pcrbNumberO1 == null){
				// Entries without a full number sort before all others.
				return -1;
			}
			else if(pcrbNumberO2 == null){
				return 1;
			}
			else {
				// Plain lexicographic order, so "(PD10)" sorts before "(PD2)".
				return pcrbNumberO1.compareTo(pcrbNumberO2);
			}	
		}
		
	}
	
}
