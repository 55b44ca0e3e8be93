package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.serializables.err.AbstractErrorSolution;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorSolution;
import com.jalderia.erfsa.serializables.err.ErrorReportList;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SVHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.LoggerFactory;

public abstract class AbstractPDOperation extends ErrorReportList<AbstractPDOperation,AutoSetupErrorReport> implements Serializable
{
	
	public static enum ScriptKind{POST,PRE1,PRE2};

	
	
	
	final public static String CATEGORY_LAGTIME = "Lagtime";
	final public static String CATEGORY_SCRIPT = "Script";
	final public static String CATEGORY_CARRIER_CATEGORY = "CarrierCategory";
	final public static String CATEGORY_PHOTO_LAYER = "PhotoLayer";
	final public static String CATEGORY_ROUTE_OPERATION = "RouteOperation";
	final public static String CATEGORY_PROCESS_DEFINITION = "ProcessDefinition";
		
	/**
	 * Throws IllegalArgumentException for a name that is not exactly POST, PRE1 or PRE2, and
	 * NullPointerException for null; it never returns null.
	 */
	public static ScriptKind getScriptKind(String subcategory)
	{
		return ScriptKind.valueOf(subcategory);
	}

	public static String getScriptSubcategory(ScriptKind kind)
	{
		if(kind==null) return "";
		return kind.name();
	}
	

	private static final long serialVersionUID = 3302333820246372689L;

	protected ExportPD pd = null;

	/** first pre-script */
	protected String pre1Script = "";

	/** second pre-script */
	protected String pre2Script = "";

	/** script that is executed by SV after this operation */
	protected String postScript = "";

	protected FlowBatchControl flowBatchControl = new FlowBatchControl(this);;     

	/** a list containing any number of rework processes */
	protected List<ExportReworkProcess> reworkProcesses = new ArrayList<ExportReworkProcess>(); 

	/** A list containing several ReworkCount values with context assigned.
	 */
	protected List<ReworkCount> reworkCounts = new ArrayList<ReworkCount>();

	protected List<ProcessCount> processCounts = new ArrayList<ProcessCount>();

	protected List<ProcessQueueTime> processQueueTimes = new ArrayList<ProcessQueueTime>();
	protected List<ProcessLagTime> processLagTimes = new ArrayList<ProcessLagTime>();
	/**
	 * ID of the responsible operation. If no responsible operation was set, this is a self-responsible operation. If it was set, it is the one to take all
	 * properties from, and we have a secondary operation.
	 *
	 */
	protected String responsibleOperationNumber = "";
		
	/**
	 * any invoked subprocesses below this operation
	 */	
	protected List<ExportSubProcess> subProcesses = new ArrayList<>();
	
	public ExportPD getPd()
	{
		return pd;
	}


	public void setPd(ExportPD pd)
	{
		this.pd = pd;
	}



	public String getPre1Script()
	{
		return pre1Script;
	}

	public void setPre1Script(String pre1Script)
	{
		// Scripts are stored through Helper.getStringEmpty, and moveScripts tests them with
		// Helper.isStrEmpty to decide whether a script is present.
		this.pre1Script = Helper.getStringEmpty(pre1Script);
	}

	public String getPre2Script()
	{
		return pre2Script;
	}

	public void setPre2Script(String pre2Script)
	{
		this.pre2Script = Helper.getStringEmpty(pre2Script);
	}

	public String getPostScript()
	{
		return postScript;
	}
	
	/**
	 * Set one of the scripts to "val"
	 * @param scriptKindName one of these strings: POST, PRE1, PRE2
	 * @param val
	 * @return true if set successful
	 */
	public boolean 	setScript(String scriptKindName,String val)
		{
		// An unknown name throws here rather than reaching the null check, so that check never
		// returns false.
		ScriptKind which=getScriptKind(scriptKindName);
		if(which==null) return false;
		return setScript(which,val);
		}
	
	/**
	 * Set one of the scripts to "val"
	 * @param which
	 * @param val
	 * @return true if set successful
	 */
	public boolean setScript(ScriptKind which,String val)
	{
	    // A null kind throws NullPointerException at the switch; the default branch is only
	    // reached by enum constants added later.
	    switch(which)
	    {
	    	case POST: postScript=Helper.getStringEmpty(val); break;
	    	case PRE1: pre1Script=Helper.getStringEmpty(val); break;
	    	case PRE2: pre2Script=Helper.getStringEmpty(val); break;
	    	default: return false;	    	
	    }
	    return true;
	}

	/**
	 * By specifying the script kind, you may get any of the Scripts
	 * @param which: one of POST, PRE1, PRE2
	 * @return the script of the given kind
	 */
	public String getScript(ScriptKind which)
	{
		// Like setScript, a null kind throws here; an empty string is returned only for kinds
		// without a field.
		switch(which)
		{
		case POST: return postScript;
		case PRE1: return pre1Script;
		case PRE2: return pre2Script;
		default: return "";
		}
	}
	
	public void setPostScript(String postScript)
	{
		this.postScript = Helper.getStringEmpty(postScript);
	}


	public FlowBatchControl getFlowBatchControl()
	{
		return flowBatchControl;
	}


	public void setFlowBatchControl(FlowBatchControl flowBatchControl)
	{
		this.flowBatchControl = flowBatchControl;
	}


	public List<ExportReworkProcess> getReworkProcesses()
	{
		return reworkProcesses;
	}


	public boolean addReworkProcess(ExportReworkProcess reworkProcess)
	{
		if (reworkProcess == null) return false;
		// The parent link is set before adding, so every element in the list points back to this
		// operation.
		reworkProcess.setOperation(this);
		return this.reworkProcesses.add(reworkProcess);
	}


	public boolean removeReworkProcess(ExportReworkProcess reworkProcess)
	{
		if (reworkProcess == null) return false;
		reworkProcess.setOperation(null);
		return this.reworkProcesses.remove(reworkProcess);
	}


	public List<ReworkCount> getReworkCounts()
	{
		return reworkCounts;
	}


	public ReworkCount getReworkCount(String timeClass)
	{
		for (ReworkCount rc : this.reworkCounts)
		{
			// Throws NullPointerException for a null timeClass; only getProcessQueueTime guards
			// against null. The first entry with that class wins if duplicates exist.
			if (timeClass.equals(rc.getSVClass()))
			{
				return rc;
			}
		}
		return null;
	}

	public boolean addReworkCount(ReworkCount reworkCount)
	{
		if (reworkCount == null) return false;
		reworkCount.setOperation(this);
		return this.reworkCounts.add(reworkCount);
	}

	public boolean removeReworkCount(ReworkCount reworkCount)
	{
		if (reworkCount == null) return false;
		reworkCount.setOperation(null);
		return this.reworkCounts.remove(reworkCount);
	}
	
	public List<ProcessCount> getProcessCounts()
	{
		return processCounts;
	}


	public ProcessCount getProcessCount(String timeClass)
	{
		for (ProcessCount pc : this.processCounts)
		{
			if (timeClass.equals(pc.getSVClass()))
			{
				return pc;
			}
		}
		return null;
	}

	public boolean addProcessCount(ProcessCount processCount)
	{
		if (processCount == null) return false;
		processCount.setOperation(this);
		return this.processCounts.add(processCount);
	}

	/**
	 * Unlike the other remove methods, this one leaves the removed entry's operation link pointing
	 * at this operation.
	 */
	public boolean removeProcessCount(ProcessCount processCount)
	{
		if (processCount == null) return false;
		return this.processCounts.remove(processCount);
	}


	public List<ProcessQueueTime> getProcessQueueTimes()
	{
		return processQueueTimes;
	}



	public boolean addProcessQueueTime(ProcessQueueTime processQueueTime)
	{
		if (processQueueTime == null) return false;
		processQueueTime.setOperation(this);
		return this.processQueueTimes.add(processQueueTime);
	}

	public boolean removeProcessQueueTime(ProcessQueueTime processQueueTime)
	{
		if (processQueueTime == null) return false;
		processQueueTime.setOperation(null);
		return this.processQueueTimes.remove(processQueueTime);
	}
	
	public List<ProcessLagTime> getProcessLagTimes()
	{
		return processLagTimes;
	}


	public ProcessLagTime getProcessLagTime(String timeClass)
	{
		for (ProcessLagTime lagTime : this.processLagTimes)
		{
			if (timeClass.equals(lagTime.getSVClass()))
			{
				return lagTime;
			}
		}
		return null;
	}
	
	public ProcessQueueTime getProcessQueueTime(String timeClass)
	{
		if(timeClass==null) return null;
		for (ProcessQueueTime time : this.processQueueTimes)
		{
			if (timeClass.equals(time.getSVClass()))
			{
				return time;
			}
		}
		return null;
	}


	public boolean addProcessLagTime(ProcessLagTime processLagTime)
	{
		if (processLagTime == null) return false;
		processLagTime.setOperation(this);
		return this.processLagTimes.add(processLagTime);
	}

	/**
	 * Used by setLagtimeMinutes when no lagtime with this context exists yet; a null context is
	 * logged and rejected.
	 */
	private boolean addProcessLagTime(String context, int x)
	{
		if(context==null)
		{
			LoggerFactory.getLogger(this.getClass()).error(LOG_ERR_NULLCONTEXT);
			return false;
		}
		ProcessLagTime plg = new ProcessLagTime(context);
		plg.setDurationMinutes(x);
		return addProcessLagTime(plg); //has own null checks
	}
	
	
	/**
	 * Clears the lagtime list for this operation. This method should be used with caution!
	 */
	public void clearProcessLagTimes()
	{
		this.getProcessLagTimes().clear();
	}
	
	public boolean removeProcessLagTime(ProcessLagTime processLagTime)
	{
		if (processLagTime == null) return false;
		processLagTime.setOperation(null);
		return this.processLagTimes.remove(processLagTime);
	}


	public String getResponsibleOperationNumber()
	{
		return responsibleOperationNumber;
	}


	public void setResponsibleOperationNumber(String responsibleOperationNumber)
	{
		this.responsibleOperationNumber = responsibleOperationNumber;
	}
	
	
	public boolean hasReworkCounts()
	{
		return !reworkCounts.isEmpty();
	}
	
	
	public boolean hasReworkProcesses()
	{
		return !reworkProcesses.isEmpty();
	}
	
	
	public boolean hasProcessQueueTimes()
	{
		return !processQueueTimes.isEmpty();
	}
	
	
	public boolean hasProcessLagTimes()
	{
		return !processLagTimes.isEmpty();
	}
	
	public abstract List<? extends AbstractPDOperation> getMyList();

	
	abstract public String getBranchName();
	
	/**
	 * Returns the current value for ErfMainPD currently valid
	 */
	abstract public String getErfMainPDID();
	
	/**
	 * Throws NullPointerException when pd or its source PD is unset, or when the source PD has no
	 * main PD name.
	 */
	public boolean matchesErfMainPD()
	{
		return getPd().getSourcePD().getNameMainPD().equals(getErfMainPDID());
	}
	
	
	public List<ExportSubProcess> getSubProcesses()
	{
		return subProcesses;
	}


	public void setSubProcesses(List<ExportSubProcess> subProcesses)
	{
		this.subProcesses = subProcesses;
	}

	protected static final String NO_SOURCE_PD_IS_SET_TO_ERF_PD = "InternalError: No SourcePD is set to ErfPD\n";
	protected static final String ERR_ADJUST_OPENO = "InternalError: Could not adjust ModulePDOpeno - possibly wrong SourcePD.Openo_SV='%s'";
	protected static final String TWO_VALS_FOR = "2 values found for ";
	protected static final String AT_MAINPD = "  at MainPD: value='";
	private static final String AT_MODULE_PD = "', at ModulePD value='";
	private static final String LOG_ERR_NULLCONTEXT = "ProcessLagtime with null context not allowed.";

	/**
	 * Takes the MOpeNo to compare, and looks  for an operation in main and module PD having this ope 
	 * @param opeNo
	 * @return String array: first entry is the SV operation number of the match, second is that of a mere candidate if no match was found.
	 */
	public String[] getMatchingSVOpeNo(String opeNo,boolean bestMatchingIsModule)
	{
		AbstractPDOperation	match=null;
		AbstractPDOperation	matchCandidate=null;
		
		//try to find a corresponding operation in the list. If we are in a module PD, we look for the module ope first
		String modOpeNoOwn;
		String modOpeNoCompare;
		for(AbstractPDOperation compareOpe:this.getMyList()) 
		{
			// Every listed operation must have pd and source PD set, or this throws
			// NullPointerException.
			if(!compareOpe.getPd().getSourcePD().getOperId().equals(opeNo))	continue;
			matchCandidate=compareOpe;
			if(compareOpe.matchesErfMainPD()==false) continue;
			// The isMultiPD call can record an error on compareOpe when its SV operation number is
			// null.
			if(compareOpe.isMultiPD() || bestMatchingIsModule ) //we are only interested in Module-Operations here
			{
				modOpeNoCompare=SVHelper.getModuleNo(compareOpe.getPd().getSourcePD().getOperId_SV());
				modOpeNoOwn=SVHelper.getModuleNo(this.pd.getSourcePD().getOperId_SV());
				if(modOpeNoOwn.equals(modOpeNoCompare)) //here we have found a module op
				{
					match=compareOpe;							
					break;
				} 
			} 
			
			if (bestMatchingIsModule==false) // if not a module we would be interested in a main operation
			{
				//now we are in main op, OR in module PD, and we don't have any module pd, so the best match would be a
				//a main operation
				
					if (compareOpe.isMultiPD() == false) //we are only interested in Main-Operations 
					{ //here we have found a main op
						match = compareOpe;
						break;
					}
			}
		}
		String[] ret = new String[] { null, null };
		
		if(match!=null) ret[0]=match.getPd().getSourcePD().getOperId_SV();
		else if (matchCandidate!=null) ret[1]=matchCandidate.getPd().getSourcePD().getOperId_SV();
		return ret;
	}
	
	/**
	 * Checks if we are in a multi-pd, which is checked via the structure of OPeno_SV
	 * @return true if we do have a ModulePD
	 */
	private boolean isMultiPD()
	{
		if(getPd()==null || getPd().getSourcePD()==null)
		{
			if(!getErrMsgs().contains(NO_SOURCE_PD_IS_SET_TO_ERF_PD))
			{
				AutoSetupErrorReport err = new AutoSetupErrorReport(NO_SOURCE_PD_IS_SET_TO_ERF_PD);
				addError(err);
			}
			return false;
		}
		
		String opeNo = getPd().getSourcePD().getOperId_SV();
		
		if (opeNo == null)
		{			
			String errMsg = String.format(ERR_ADJUST_OPENO,"null"); //opeNo is null
			if(!getErrMsgs().contains(errMsg))
			{
				AutoSetupErrorReport err = new AutoSetupErrorReport(errMsg);
				addError(err);
			}
			return false;
		}
		String[] opeNoParts = opeNo.split("\\.");
		//at least 1 part has to exist
		if(Helper.isListEmpty(opeNoParts)) return false;
		String lastPart=opeNoParts[opeNoParts.length-1];
		return lastPart.contains("-");

	}


		
	/**
	 * Adjusts the module operation number of the source PD; records an error if this fails.
	 * 
	 * @param moduleOperationNo
	 * @return true if the adjustment succeeded
	 */
	public boolean adjustModOpeNo(String moduleOperationNo)
	{
		if(pd==null || pd.getSourcePD()==null)
		{
			// Unlike isMultiPD, this adds the error every time it is called, with toString
			// appended to the message.
			AutoSetupErrorReport err = new AutoSetupErrorReport(NO_SOURCE_PD_IS_SET_TO_ERF_PD+toString());
			addError(err);
			return false;
		}
		if (pd.getSourcePD().adjustModOpeNo(moduleOperationNo) == false)
		{
			AutoSetupErrorReport err = new AutoSetupErrorReport(String.format(ERR_ADJUST_OPENO,pd.getSourcePD().getOperId_SV()));
			addError(err);
			return false;
		}
		return true;

	}
	
	/**
	 * Looks for lagtime with given context, and sets the duration to x. If none exists, a new one is added.
	 * @param context
	 * @param x
	 */
	public void setLagtimeMinutes(String context,int x)
	{
		// Only the first lagtime with a matching class is updated; a null context returns without
		// logging.
		boolean set=false;
		if(context==null) return;
		for(ProcessLagTime lagtime:processLagTimes)
		{
			if(context.equals(lagtime.getSVClass()))
			{
				lagtime.setDurationMinutes(x);
				set=true;
				break;
			}
		}
		if(set==false)
		{
			boolean res=addProcessLagTime(context, x);
			if(!res)
			{
				LoggerFactory.getLogger(this.getClass()).error("Could not add Lagtime with context="+context+", duration="+x);
				return;
			}
		}
	}
	
	
	/**
	 * Moves the scripts defined here in the module PD operation to the parameter operation.
	 * If the main PD operation already has a script defined and it is different, an error is added to the main PD operation.
	 * @param otherPDOper the operation to move the scripts to
	 */
	protected void moveScripts(AbstractPDOperation otherPDOper)
	{
		// Each non-empty script is always cleared here afterward, even on conflict, so the module
		// value survives only in the error solution.
		for(ScriptKind scriptKind:ScriptKind.values()) //move all scripts from our values to Main
		{
			if(!Helper.isStrEmpty(getScript(scriptKind))) //we have that script, so migrate its content
			{
				String whichScript = getScriptSubcategory(scriptKind);
				if(Helper.isStrEmpty(otherPDOper.getScript(scriptKind))) //no previous script
				{
					otherPDOper.setScript(scriptKind, getScript(scriptKind ));
					if(otherPDOper.getPd()!=null) otherPDOper.getPd().addAnnotation(DocumentAnnotationKind.INFO, whichScript+": EMS Moved from ModPD to MainPD for " + this.toStringSimple()+otherPDOper.toStringSimple());
				}
				else if (!otherPDOper.getScript(scriptKind).equals(getScript(scriptKind)))
				{ //real value conflict, need to let them select something
					handleScriptExist(otherPDOper, whichScript, otherPDOper.getScript(scriptKind ), getScript(scriptKind));
				}
				// Applies to an equal script as well, which is dropped without an annotation.
				setScript(scriptKind, "");
			}
		}
	}
	
	/**
	 * Moves the process lagtimes defined here in the module PD operation to the parameter operation.
	 * If the main PD operation already has a lagtime defined and it is different, an error is added to the main PD operation.
	 * @param otherPDOperation the operation to move the lagtimes to
	 */
	protected void moveLagtimes(AbstractPDOperation otherPDOperation)
	{
		//move all lagtimes from ourself to Main	
			for (ProcessLagTime lagtime2migrate:this.getProcessLagTimes())
			{
				ProcessLagTime existingMainPDLagtime = otherPDOperation.getProcessLagTime(lagtime2migrate.getSVClass());
				if(existingMainPDLagtime==null) //no value in main PD, so just move the lagtime
				{
					otherPDOperation.addProcessLagTime(lagtime2migrate);
					if(otherPDOperation.getPd()!=null) otherPDOperation.getPd().addAnnotation(DocumentAnnotationKind.INFO, "EMS Moved Lagtime from ModPD to MainPD for " + this.toStringSimple());
					continue;
				}
				else if (existingMainPDLagtime.getDurationMinutes()!=lagtime2migrate.getDurationMinutes()) //real value conflict, need to let them select something
				{
					handleMoveLagtimeError(otherPDOperation, lagtime2migrate, existingMainPDLagtime);					
				}
			}
			// Clearing comes after the loop so iteration over this list is never disturbed.
			this.getProcessLagTimes().clear();
		}


	/**
	 * Creates error report to have the user select one value,if otherwise something is not unique
	 * @param otherPDOper
	 * @param scriptKind
	 * @param taken
	 * @param notTakenVal
	 */
	private void handleScriptExist(AbstractPDOperation otherPDOper,
			String scriptKind,String taken, String notTakenVal)
	{
		String category = CATEGORY_SCRIPT;
		String subcategory = scriptKind;
		// Example: subcategory "PRE1" gives "2 values found for PRE1Script", then the main PD and
		// module PD values.
		String errMsg = TWO_VALS_FOR + subcategory + category+"\n"+ AT_MAINPD + taken
				+ AT_MODULE_PD + notTakenVal + "'.";

		AutoSetupErrorSolution errSolution = new AutoSetupErrorSolution(taken,notTakenVal,category,subcategory,AbstractErrorSolution.SolutionType.SELECT);
		AutoSetupErrorReport err = new AutoSetupErrorReport(errMsg, null,-1,errSolution);
		otherPDOper.addError(err);
	}
	/**
	 * Creates error report to have the user select one value,if otherwise the lagtime is not unique
	 * @param otherPDOperation
	 * @param lagtime2migrate
	 * @param existingMainPDLagtime
	 */
	private void handleMoveLagtimeError(AbstractPDOperation otherPDOperation,
			ProcessLagTime lagtime2migrate,
			ProcessLagTime existingMainPDLagtime)
	{
		String category = CATEGORY_LAGTIME;
		String subCategory = existingMainPDLagtime.getSVClass();
		String errMsg = TWO_VALS_FOR + subCategory + category+"\n"+ AT_MAINPD + existingMainPDLagtime.getDurationMinutes()
				+ AT_MODULE_PD + lagtime2migrate.getDurationMinutes() + "'.";

		// The main PD value comes first as the taken value, matching the order of the script
		// version.
		AutoSetupErrorSolution errSolution = new AutoSetupErrorSolution(existingMainPDLagtime.getDurationMinutes(),lagtime2migrate.getDurationMinutes(),category,subCategory,AbstractErrorSolution.SolutionType.SELECT);
		AutoSetupErrorReport err = new AutoSetupErrorReport(errMsg, null,-1,errSolution);
		otherPDOperation.addError(err);
	}

	
	/**
	 * Returns the operation number of this instance in 'SiView Style',meaning with Module no inserted
	 * @return
	 */
	public String getOpeNoSV()
	{
		if(getPd()==null) return null;;
		if(getPd().getSourcePD()==null) return null;
		return getPd().getSourcePD().getOperId_SV();
	}

	
	@Override
	public String toString()
	{
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("pd",pd ==null?"null":pd.getId())
				.append("pre1Script", pre1Script)
				.append("pre2Script", pre2Script)
				.append("postScript", postScript)
				.append("flowBatchControl", (flowBatchControl==null)?"null":"not null")
				.append("reworkCounts",(reworkCounts==null)?"null":reworkCounts.size())
				.append("reworkProcesses",(reworkProcesses==null)?"null":reworkProcesses.size())
				.append("processQueueTimes",(processQueueTimes==null)?"null":processQueueTimes.size())
				.append("processLagTimes",(processLagTimes==null)?"null":processLagTimes.size())
				.toString();
	}
	
	/**
	 * Shows only the SV operation number and PD name; moveScripts and moveLagtimes use it in
	 * annotations.
	 */
	public String toStringSimple()
	{
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("pd",(pd==null || pd.getSourcePD()==null)?"null":pd.getSourcePD().getOperId_SV()+" "+pd.getSourcePD().getNamePD_SV())
				.toString();
	}

		
	
}
