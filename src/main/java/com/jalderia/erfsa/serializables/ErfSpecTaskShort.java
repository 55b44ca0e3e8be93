/*
 * Extends the ERF summary with a task name, a group name and a buddy-check flag. updateShortSpec
 * builds one of these from a plain summary and leaves the task fields for the caller to set.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;

public class ErfSpecTaskShort extends ErfSpecShort implements Serializable
{
	private static final long serialVersionUID = 7955493304613208237L;
	private String taskname;
    private String groupname;
	private boolean buddyCheck;
    
	@Override
    public String toString()
    {
        // taskname and groupname are appended as they are, so an unset value prints as "null";
        // buddyCheck is not printed.
        return super.toString()
            + " taskname = " + taskname
            + " groupname = " + groupname;
    }
    
    public String getTASKNAME() {
        return taskname;
    }
    public void setTASKNAME(String taskname) {
        this.taskname = taskname;
    }
    public String getGROUPNAME() {
        return groupname;
    }
    public void setGROUPNAME(String groupname) {
        this.groupname = groupname;
    }
	public boolean isBuddyCheck() {
		return buddyCheck;
	}
	public void setBuddyCheck(boolean buddyCheck) {
		this.buddyCheck = buddyCheck;
	}

    /**
     * Creates a new task and copies the summary's fields through the base getters and setters;
     * taskname and groupname stay null and buddyCheck stays false. The dates are passed by
     * reference, so the copy shares its Date objects with erfShort.
     */
    public static ErfSpecTaskShort updateShortSpec(ErfSpecShort erfShort)
    {
        ErfSpecTaskShort task = new ErfSpecTaskShort();
        task.setATTACHEDCOUNT( erfShort.getATTACHEDCOUNT() );
        task.setCREATE_DATE( erfShort.getCREATE_DATE() );
        task.setCTADDER( erfShort.getCTADDER() );
        task.setERF_TYPE( erfShort.getERF_TYPE() );
        task.setERFSTATE( erfShort.getERFSTATE() );
        task.setFACILITY( erfShort.getFACILITY() );
        task.setID( erfShort.getID() );
        task.setLAST_CHANGE( erfShort.getLAST_CHANGE() );
        task.setLOTTYPE( erfShort.getLOTTYPE() );
        task.setNAME( erfShort.getNAME() );
        task.setOWNERID( erfShort.getOWNERID() );
        task.setPPCD( erfShort.getPPCD() );
        task.setPPCD_LEVEL( erfShort.getPPCD_LEVEL() );
        task.setPRF( erfShort.getPRF() );
        task.setPRIMARYROUTE( erfShort.getPRIMARYROUTE() );
        task.setPRIORITY( erfShort.getPRIORITY() );
        task.setPRODUCT( erfShort.getPRODUCT() );
        task.setREASON( erfShort.getREASON() );
        task.setREQUEST_COMMENTFOREXEC( erfShort.getREQUEST_COMMENTFOREXEC() );
        task.setREQUEST_LOTCOUNT( erfShort.getREQUEST_LOTCOUNT() );
        task.setREQUESTORID( erfShort.getREQUESTORID() );
        task.setSPEC_TYPE( erfShort.getSPEC_TYPE() );
        task.setSPECID( erfShort.getSPECID() );
        task.setSPECREV( erfShort.getSPECREV() );
        task.setSUBLOTTYPE( erfShort.getSUBLOTTYPE() );
        // Goes through setSUMMARY again, which leaves the value unchanged because it already holds
        // at most 25 characters.
        task.setSUMMARY( erfShort.getSUMMARY() );
        task.setVERSION( erfShort.getVERSION() );
        return task;
    }
}
