/*
 * Collects, for one approver group, the comments raised per module, keeping each module's comments
 * in a set so repeated comments collapse. Constructors seed one module's comments, using
 * defaultModule when no module is given; the add methods merge further entries into existing sets.
 * Getters copy the sets into new ArrayLists or comma-joined strings, so callers never hold the
 * internal sets. Equality and hash code use only the group name, which is what lets ApproverGroups
 * merge results for the same group.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A class which holds several sets of 
 * <P><B>ApproverGroupName</B> -> <B>Module</B> -> <B>Comments[]</B>
 * <P>sets.<BR>
 * E.g.: <BR>
 * "d.s.g.e2e_apps.soi_has.ddat", "FLOW", [cond:soi171, cond:lrc0150a] <BR>
 * "d.s.g.e2e_apps.soi_has.ddat, "PROCESS", [cond:lrc0150a] <BR> 
 * "d.s.g.e2e_apps.soi_has.ddat, "PLAN", []
 *
 */
public class ApproverGroupResult implements Serializable {

    private static final long serialVersionUID = 3821523811809661372L;

    /**
     * Module key used by the constructors that take no module argument.
     */
    private String defaultModule="";
    private String approverGroupName="";
    /**
     * Module name to its comment set; HashSet iteration order is unspecified, so lists and strings
     * built from it have no fixed order.
     */
    private HashMap<String,HashSet<String>> moduleComments;

    /**
     * Set only through its setter; no constructor assigns it.
     */
    private String approverGroupNameExisting="";
    private boolean isAutoApproved=false;
    
    public ApproverGroupResult(String approverGroupName, ArrayList<String> comments, String module) {
        moduleComments = new HashMap<String,HashSet<String>>();
        // A null name is ignored, leaving the initial empty name, so equals and hashCode can still
        // call methods on it.
        setApproverGroupName(approverGroupName);
        addModuleComments(module,comments);
    }
    
    public ApproverGroupResult(String approverGroupName, String comment, String module) {
        moduleComments = new HashMap<String,HashSet<String>>();
        setApproverGroupName(approverGroupName);
        addModuleComment(module, comment);
    }
    public ApproverGroupResult(String approverGroupName, String comment, String module,boolean isAutoApproved) {    
        moduleComments = new HashMap<String,HashSet<String>>();
        setApproverGroupName(approverGroupName);
        addModuleComment(module, comment);
        setAutoApproved(isAutoApproved);         
    }
    /**
     * Field initializers run before this body, so defaultModule already holds its value when used
     * here.
     */
    public ApproverGroupResult(String approverGroupName, ArrayList<String> comments) {
        moduleComments = new HashMap<String,HashSet<String>>();
        setApproverGroupName(approverGroupName);
        addModuleComments(defaultModule,comments);
    }
    
    public ApproverGroupResult(String approverGroupName, String comment) {
        moduleComments = new HashMap<String,HashSet<String>>();
        setApproverGroupName(approverGroupName);
        addModuleComment(defaultModule,comment);
    }

    public void addModuleComments(String module, ArrayList<String> comments) {
        
        // Merges into the existing set when the module is known, so duplicates vanish: FLOW {a}
        // plus FLOW [a, b] gives FLOW {a, b}.
        if(moduleComments.containsKey(module)) {
            moduleComments.get(module).addAll(comments);
        }else {
            HashSet<String> hsComments = new HashSet<String>();
            hsComments.addAll(comments);
            moduleComments.put(module,hsComments);
        }
    }
            
    public void addModuleComment(String module, String comment) {
        if(moduleComments.containsKey(module)) {
            moduleComments.get(module).add(comment);
        }else {
            HashSet<String> comments = new HashSet<String>();
            comments.add(comment);
            moduleComments.put(module,comments);
        }
    }
    
    /**
     * Builds a new map of new lists, so changing the result leaves this object untouched; a null
     * set becomes an empty list.
     */
    public HashMap<String,ArrayList<String>> getModuleComments(){
        HashMap<String,ArrayList<String>> ret= new HashMap<String,ArrayList<String>>();
        for(String module:moduleComments.keySet()) {
            HashSet<String> hsComments=moduleComments.get(module);
            ArrayList<String> alComments = new ArrayList<String>();
            if(hsComments!=null)alComments.addAll(hsComments);
            ret.put(module,alComments);
        }
        return ret;
    }
    
    /**
     * Merges every module of the given map through the list overload; ApproverGroups.add uses this
     * to fold a duplicate group into the stored one.
     */
    public void addModuleComments(HashMap<String,ArrayList<String>> moduleComments) {
        for(String module:moduleComments.keySet()) {//iterate over all modules of the given map
            addModuleComments(module, moduleComments.get(module));
        }
    }

    public String getApproverGroupName() {
        return approverGroupName;
    }
    /**
     * Null keeps the current name instead of clearing it.
     */
    private void setApproverGroupName(String approverGroupName) {
        if(approverGroupName!=null)
        this.approverGroupName = approverGroupName;
    }
    
    public ArrayList<String> getModules(){
        ArrayList<String> ret=new ArrayList<String>();
        ret.addAll(moduleComments.keySet());
        return ret;
    }
    
    public String getModulesAsString(){
        return getArrayListAsCommaSeparatedString(getModules());
    }
    
    public ArrayList<String> getCommentsOfModule(String module){
        ArrayList<String> alComments = new ArrayList<String>();
        HashSet<String> hsComments=moduleComments.get(module);
        if(hsComments!=null)alComments.addAll(hsComments);
        return alComments;
    }
    
    /**
     * Returns an empty string rather than null for a module that has no entry.
     */
    public String getCommentsOfModuleAsString(String module){
        String ret="";
        if (moduleComments.containsKey(module))
            ret=getArrayListAsCommaSeparatedString(getCommentsOfModule(module));
        return ret;
    }
    
    /**
     * Builds the union across modules, so a comment filed under two modules appears once: FLOW [x,
     * y] and PROCESS [y] give x and y in some order.
     */
    public ArrayList<String> getAllComments(){
        ArrayList<String> ret=new ArrayList<String>();
        HashSet<String> hsComments = new HashSet<String>();
        for(HashSet<String> comments:moduleComments.values()) {//iterate over all sets
            hsComments.addAll(comments);// add all comments of this set to  the set
        }
        ret.addAll(hsComments);//copy the set to the returnArrayList
        return ret;
    }
    
    public String getAllCommentsAsString(){
        return getArrayListAsCommaSeparatedString(getAllComments());
    }

    /**
     * Kept for older callers of a single-module API; now returns all modules joined and all
     * comments merged.
     */
    @Deprecated
    public String getModule() {
        return getModulesAsString();
    }
    @Deprecated
    public ArrayList<String> getComments() {
        return getAllComments();
    }
    
    /**
     * Only the group name is compared; modules, comments and the auto-approve flag are ignored, so
     * two results for one group with different comments are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        
        if (obj instanceof ApproverGroupResult) {
            ApproverGroupResult agrOther = (ApproverGroupResult) obj;
            // just check if group names are equal
            if (agrOther.getApproverGroupName().equals(this.getApproverGroupName())) {
                ret = true;
            }
        }
        
        return ret;
    }

    public String getApproverGroupNameExisting() {
        return approverGroupNameExisting;
    }

    public void setApproverGroupNameExisting(String approverGroupNameExisting) {
        this.approverGroupNameExisting = approverGroupNameExisting;
    }

    public boolean isAutoApproved() {
        return isAutoApproved;
    }

    public void setAutoApproved(boolean isAutoApproved) {
        this.isAutoApproved = isAutoApproved;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, keeping the two consistent.
        return this.approverGroupName.hashCode();
    }
    
    @Override
    public String toString() {
        // Produces [[name][[module][comments]...]]; for group G with FLOW holding a and b this
        // gives [[G][[FLOW][a,b]]], the comment order following the set.
        StringBuffer ret = new StringBuffer();
        ret.append("[");
        ret.append("[");
        ret.append(this.approverGroupName);
        ret.append("]");
        ret.append("[");
        for (String module:this.getModules()) {
            ret.append("[");
            ret.append(module);
            ret.append("]");
            ret.append("[");
            ret.append(this.getCommentsOfModuleAsString(module));
            ret.append("]");
        }
        ret.append("]");
        ret.append("]");
        return ret.toString();
    }
    
    /**
     * Skips null entries and puts commas only between kept entries: [a, null, b] gives "a,b", and
     * an empty list gives "".
     */
    private String getArrayListAsCommaSeparatedString(ArrayList<String> arraylist) {
        StringBuffer ret = new StringBuffer();
        boolean firstEntry=true;
        for(String entry:arraylist) {
            if(entry!=null) {
                if(!firstEntry)ret.append(",");
                ret.append(entry);
                firstEntry=false;
            }
            
        }
        return ret.toString();
    }
}
