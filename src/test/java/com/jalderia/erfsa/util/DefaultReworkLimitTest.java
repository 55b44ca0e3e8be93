/*
 * Covers two parts of the auto-setup: choosing a main PD's default rework limit with and without a
 * "Default" class entry, and how MainPDTableModel.adjustErfOpeNo treats a rework process's join
 * operation number. The fallback limit comes from the scripts directory set once for the class
 * through ScriptProxy.
 */
package com.jalderia.erfsa.util;

import static org.junit.Assert.assertEquals;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.autosetup.tables.MainPDTableModel;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.ReworkCount;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default rework limit of a main PD is its rework count of class "Default", else the one of the
 * setup constants (the shipped server/scripts/AutoSetup/SetupConstants.json).
 */
public class DefaultReworkLimitTest {

	@BeforeClass
	public static void useShippedScripts() {
		// The setup constants behind the fallback limit of 3 are read from this location.
		ScriptProxy.setScriptsLocation(new File("server/scripts").getAbsolutePath());
	}

	@Test
	public void defaultClassWinsOverTheSetupConstant() {
		// 7 wins over the larger 9 because the choice goes by the class name "Default", not by the
		// highest count.
		assertEquals(7, SetupModelHelper.getMainPDDefaultReworkLimit(
				Arrays.asList(new ReworkCount("Chamber", 9), new ReworkCount("Default", 7))));
		// With no "Default" entry, the limit falls back to 3 from the setup constants.
		assertEquals(3, SetupModelHelper.getMainPDDefaultReworkLimit(Collections.singletonList(new ReworkCount("Chamber", 9))));
	}

	@Test
	public void adjustingAnErfOpeNoAtLotsAtBranchMovesTheReworkJoin() {
		PD source = new PD();
		source.setNamePD("ETCH-POLY.01");
		source.setNamePD_SV("ETCH-POLY.01");
		source.setOperId_SV("1000.0200");
		ExportMainPD branch = new ExportMainPD("ERF-01.01", null, new GeneratedSetup());
		// The rework process rejoins at 1000.0200, the same operation number as the source PD.
		ExportReworkProcess rework = new ExportReworkProcess("RWK-ETCH.01", "1000.0200");
		branch.createAndAddOperation(new ExportPD(source)).addReworkProcess(rework);

		// Row 0 moves from old 1000.0200 to new 1000.0300, and the rework join that equalled the
		// old value is expected to follow.
		new MainPDTableModel(branch, null, new LotAtPositionList()).adjustErfOpeNo(0, "1000.0300", "1000.0200");
		assertEquals("1000.0300", rework.getJoinOpeNo());
	}
}
