/*
 * Collects the generated setup for one main PD: spec id and revision, main PD name, a dynamic flag
 * and one ExportMainPD per branch. clearErrors passes down to each branch and from there to its
 * operations and modules. changes2ErfSpec writes each branch's main PD name and settings back into
 * the SplitMergeLot of an ErfSpec that has the branch's lot name. adjustRouteData pairs each
 * branch's main PD operations with its module operations by position and moves the route data from
 * the module side to the main side.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.LoggerFactory;

/**
 * Ziel der Generierung eines kompletten Setups für einen von ERFSA zu erzeugenden MainPD
 */
public class GeneratedSetup implements Serializable 
{
	/**
	 * Format template; %s receives the lot name.
	 */
	protected static final String MORE_THAN_ONE_BRANCH_WITH_LOTNAME = "More than ONE branch with lot='%s' in this ErfSpec.\n(the first A0 branch was taken - nevertheless: Check your Erf!)";
	protected static final String ERR_NO_MODPDOPE_ASSOCIATED = "No ModPDOperation associated to MainPDOperation: ";
	
	private static final long serialVersionUID = 6995461060288842509L;

	private String specID = "";
	private String specRev = "";
	private String mainPD = "";
	private boolean dynamic = false;
	private List<ExportMainPD> branches = null;

	public GeneratedSetup()
	{
		this.branches = new LinkedList<ExportMainPD>();
	}
	
	
	public String getSpecID() {
		return specID;
	}
	public void setSpecID(String specID) {
		this.specID = specID;
	}
	public String getSpecRev() {
		return specRev;
	}
	public void setSpecRev(String specRev) {
		this.specRev = specRev;
	}
	public List<ExportMainPD> getBranches() {
		return branches;
	}

	public void addBranch(ExportMainPD eMainPD)
	{
		this.branches.add(eMainPD);
	}
	
	public String getMainPD() {
		return mainPD;
	}
	public void setMainPD(String mainPD) {
		this.mainPD = mainPD;
	}
	
	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public void clearErrors()
	{
		for(ExportMainPD expMainPD : this.branches)
		{
			expMainPD.clearErrors();
		}
	}
	
	
	@Override
	public String toString()
	{
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
				append("specID",specID).
				append("specRev", specRev).
				append("mainPD", mainPD).
				append("branches", branches==null ? "null" : "size("+branches.size()+")").
				toString();
	}


	/**
	 * Each branch's lot must match at least one SplitMergeLot; get(0) on an empty result throws
	 * IndexOutOfBoundsException.
	 */
	public void changes2ErfSpec(SerializableErfSpec spec)
	{
		String lotname = null;
		// Repositionierungen und Neusetzungen aus generatedSetup bestimmen und in spec uebertragen.
		for(com.jalderia.erfsa.serializables.siview.setup.ExportMainPD eMainPD : getBranches()) 
		{
			lotname = eMainPD.getLotName();
			ArrayList<SplitMergeLot> smlArr = spec.getPDListMgr().getErfAreas().getSplitMergeLotFromAll(lotname);
			if (smlArr.size() > 1) {
				// When there is more than one match, the spec gets an error string, but processing
				// goes on with the first match.
				spec.setErrStr(String.format(MORE_THAN_ONE_BRANCH_WITH_LOTNAME, lotname));
			}

			SplitMergeLot sml = smlArr.get(0);

			// Uebertragung: mainPD-Name und Prozessbeschreibung (nicht auf PD-Ebene)
			sml.getPDList().setNameMainPD_SV(eMainPD.getId().getIdentifier());
			sml.getPDList().adjustSVPDSettings(eMainPD);
		}
	}

	public void adjustRouteData()
	{		
		for(ExportMainPD expMainPD : this.branches)
		{
			List<MainPDOperation> mainPDOps = expMainPD.getMainPDOperations();
			int idx = 0;
			ModulePDOperation modPDOperation = null;
			for(MainPDOperation mainPDOperation : mainPDOps) // Liste der MainPDOperations muss identisch der Liste aller ModPDOperations sein (so wie sie aus den Modulen resultiert).
			{
				// idx also counts the operations that get skipped, so main operation i always
				// pairs with flat module operation i. Example: 4 main operations against modules
				// with 3 operations in total migrate 3 times and mark only the last one with an
				// error.
				modPDOperation = expMainPD.getModPDOperation(idx++);
				if(modPDOperation == null)
				{
					// Keine Exception: der Fehler wird an der Operation vermerkt und als Warnung geloggt.
					String errMsg = "migrateRouteData: "+ERR_NO_MODPDOPE_ASSOCIATED;
					mainPDOperation.addError(new AutoSetupErrorReport(errMsg, null, -1));
					LoggerFactory.getLogger(GeneratedSetup.class).warn(errMsg+mainPDOperation.toStringSimple());
					continue;
				}
						
				modPDOperation.migrateRouteDataTo(mainPDOperation);
			}
		}
	}
}
