/*
 * Keeps the per-lot step lists of one split run, found by lot name, and compares or reconciles
 * them lot by lot against the EMS lists a PDListMgr supplies. updateMMData merges newly read lists
 * into the collection, compare reports the lots that differ, and getEmptyLotnames reports EMS lots
 * with no list here.
 */
package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PDListSVMM_Splits extends Error implements Serializable, Iterable<PDListSVMM>{

	private static final long serialVersionUID = 695742923244806593L;

	/**
	 * Error messages 
	 */
	private static final String MM_SUBROUTE_DIFFER = "compare: MM Subroute for lot=%s differs from ems.";
	
	private Vector<PDListSVMM> vecPDLists = new Vector<PDListSVMM>();
	
	public PDListSVMM_Splits(){		
	}
	
	public boolean add(PDListSVMM pdlist){
		return vecPDLists.add(pdlist);
	}
	
	public PDListSVMM get(int index){
		return vecPDLists.get(index);		
	}
	
	/**
	 * Linear search; returns the first list with an equal lot name, or null.
	 */
	public PDListSVMM get(String lotname){
		for(PDListSVMM element : vecPDLists){
			if(element.getLotName().equals(lotname)){		
				return(element);
			}
		}	
		return (null);
	}
	
	public int size(){
		return vecPDLists.size();
	}
	
	public boolean isEmpty(){
		return (vecPDLists.isEmpty());
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<this.size();i++){
			sb.append(get(i));
		}
		return sb.toString();
	}

	/**
	 * Returns true only when an existing lot was updated in place. A new lot is appended and false
	 * is returned; a null argument also returns false.
	 */
	public boolean updateMMData(PDListSVMM new_pdlist) {
		if(new_pdlist==null){
			return false;
		}		
		PDListSVMM act = get(new_pdlist.getLotName());
		if(act==null){
			//li was not considered till now => add
			add(new_pdlist);
			return false;
		}else{
			//update
			act.updateMMData(new_pdlist);
			return true;
		}	
	}

	/**
	 * Each lot is paired with the EMS list stored under its lot name. A lot absent from EMS passes
	 * null, so its compare reuses an EMS list stored earlier or fails. A missing-recipe exception
	 * from any lot ends the loop, leaving the later lots unchecked.
	 */
	public Vector<String> compare(PDListMgr mgr) throws MissingLocicalRecipeException {
		boolean actRes = true;
		PDList emsPDList = null;
		Vector<String> diffs = new Vector<String>(mgr.getAllSplitPDList().size());
		
		Hashtable<String, PDList> allEmsPDLists = mgr.getAllSplitPDList();
		if(allEmsPDLists==null || allEmsPDLists.isEmpty()){		
			return diffs;
		}
		
		for(PDListSVMM myPDList : vecPDLists){
			emsPDList = allEmsPDLists.get(myPDList.getLotName());						
			actRes = myPDList.compare(emsPDList);
			if(!actRes){
				diffs.add(myPDList.getLotName());
			}
		}
		
		return diffs;
	}

	public Iterator<PDListSVMM> iterator() {
		return vecPDLists.iterator();
	}

	public Vector<PDListSVMM> getAll() {
		return vecPDLists;
	}

	/**
	 * Starts from every EMS lot name and removes each lot held here; Vector.remove drops only the
	 * first equal entry.
	 */
	public Vector<String> getEmptyLotnames(PDListMgr mgr) {
		Vector<String> empties = new Vector<String>(mgr.getAllSplitPDList().size());
		
		Hashtable<String, PDList> allEmsPDLists = mgr.getAllSplitPDList();
		Enumeration<String> allSplits = allEmsPDLists.keys();
		
		while(allSplits.hasMoreElements()){
			empties.add(allSplits.nextElement());
		}
		
		for(PDListSVMM elem : vecPDLists){
			if(elem == null){
				continue;
			}
			
			empties.remove(elem.getLotName());			
		}
		
		return empties;
	}
	
	/**
	 * True if this object itself or any contained lot list reports an error.
	 */
	@Override
	public boolean hasErr() {
		if(super.hasErr()){
			return true;
		}
		
		for(PDListSVMM pdlstSV : vecPDLists){
			if(pdlstSV.hasErr()){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String getErrString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("\n");
		for(PDListSVMM pdlstSV : vecPDLists){
			sb.append(pdlstSV.getErrString());
		}
		return sb.toString();
	}	
}
