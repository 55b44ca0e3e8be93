/*
 * Background task that writes an informational annotation onto each generated export PD whose ERF
 * data was automatically repaired, stating the old and new module PD ID and operation number. It
 * reads the repair result and the generated setup from the shared binding map. For each repair
 * item it searches the setup's branches, modules and operations for the export PD built from the
 * repaired PD, and it skips items with no match. An annotation is added only when the same text is
 * not already in that PD's log, so running the task again adds no duplicates.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfItem;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfResult;
import com.jalderia.erfsa.serializables.support.DocumentAnnotation;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepairErfAnnotationTask extends AbstractBackgroundTask
{
	private Logger logger = LoggerFactory.getLogger(RepairErfAnnotationTask.class);

	public RepairErfAnnotationTask()
	{
		super();
		setShortDescription("Enriching annotation log for repaired PDs");
		setInitialized(true);
	}

	@Override
	protected void onExecute(final Map<String, Object> binding) throws Exception
	{
		logger.info("onExecute");
		
		RepairErfResult repairResult = (RepairErfResult)binding.get("RepairErfResult");
		GeneratedSetup setup = (GeneratedSetup)binding.get("GeneratedSetup");
		
		// When either entry is absent the task returns without changes instead of failing.
		if ( repairResult == null || setup == null )
		{
			return;
		}
		
		applyRepairAnnotations(setup, repairResult.getRepairItemList());
	}
	
	private void applyRepairAnnotations(GeneratedSetup setup, List<RepairErfItem> repairItemList)
	{
		for(RepairErfItem item : repairItemList)
		{
			PD pd = item.getAfterChangePD();
			ExportPD exportPD = findExportPDByPD(setup, pd);
			if ( exportPD == null )
			{
				continue;
			}
			
			// The branch name comes from the PD's grandparent, and the old and new values come
			// from the item's before and after PDs, e.g. "OpeNo(100 -> 110)" when only the
			// operation number moved.
			String annotation = String.format(
					"PD %s on branch %s was automatically repaired: Module-PD-ID(%s -> %s), OpeNo(%s -> %s)",
					pd.getNamePD(),
					pd.getParent().getParent().getLotname(),
					item.getBeforeChangePD().getModulePDid(),
					item.getAfterChangePD().getModulePDid(),
					item.getBeforeChangePD().getOperId(),
					item.getAfterChangePD().getOperId()
					);
			
			// The text is fully determined by the item, so an exact match in the log means this
			// repair was already recorded.
			if ( exportPD.getAnnotationLog().contains(annotation) )
			{
				// We need to check if this annotation is already there.
				continue;
			}

			exportPD.addAnnotation(DocumentAnnotation.create(
					DocumentAnnotationKind.INFO,
					annotation,
					null,
					item.getDate()));
		}
	}
	
	@Override
	public boolean isRepeatable()
	{
		return true;
	}

	/**
	 * Walks branch, then module, then operation, and returns the first export PD whose source PD
	 * has the same ID as the given PD; returns null if none matches.
	 */
	private static ExportPD findExportPDByPD(GeneratedSetup setup, PD pd)
	{
		for (ExportMainPD mainPD : setup.getBranches()) {
            for (MainPDModule mainPDModule : mainPD.getMainPDModules()) {
                ExportModulePD modulePD = mainPDModule.getModulePD();
                for (ModulePDOperation modulePDOperation : modulePD.getModulePDOperations()) {
                    ExportPD exportPD = modulePDOperation.getPd();
                    PD sourcePD = exportPD.getSourcePD();

                    if ( pd.getID() == sourcePD.getID() )
                    {
                        return exportPD;
                    }
                }
            }
        }
		
		return null;
	}
}
