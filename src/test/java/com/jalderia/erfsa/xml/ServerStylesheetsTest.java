/*
 * Runs SpecTransformMgr, pointed at the spectypes stylesheet directory, on specs built by the
 * project's own classes. spec() builds an ERF on a three-PD route whose operations come from a
 * proxied EM service, assigns modules and splits the first PD into lot 01. The tests check the
 * stored ERF XML and its preview fragments, round-trip a recipe sub spec through transfSubSpec and
 * applySpec, and check that ErfSVSetupToXML keeps two setup children on the same route apart. The
 * relative paths resolve against the JVM's working directory.
 */
package com.jalderia.erfsa.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.bl.approval.SpecTransformMgr;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpec;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChild;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChildPD;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.junit.Test;

/**
 * The spec type stylesheets shipped in server/xsl/spectypes, run by SpecTransformMgr on the XML the
 * project's writers produce.
 */
public class ServerStylesheetsTest {

	/** ERF on route RT-PRODA.01 (LITHO, LITHO, ETCH), split at the first PD into lot 01 */
	private static SerializableErfSpec spec() throws Exception {
		// The first two PDs belong to the LITHO module route and the third to the ETCH one;
		// operation numbers use four fractional digits.
		SerializableOperList ops = new SerializableOperList();
		ops.add("RT-PRODA.01", "MOD-LITHO.01", "LITHO-EXP.01", "Gate exposure", "1000.0100", 1);
		ops.add("RT-PRODA.01", "MOD-LITHO.01", "LITHO-MEAS.01", "Gate CD measurement", "1000.0200", 2);
		ops.add("RT-PRODA.01", "MOD-ETCH.01", "ETCH-MAIN.01", "Gate etch", "2000.0100", 3);
		ErfsaService service = new ErfsaService();
		// The service proxy answers getOperationList with the route and gives every other method a
		// neutral value picked by its return type, with null when no check matches.
		service.setRMIServer(() -> (EMServiceInterface) Proxy.newProxyInstance(EMServiceInterface.class.getClassLoader(),
				new Class<?>[] { EMServiceInterface.class }, (proxy, method, args) -> {
					if (method.getName().equals("getOperationList")) return ops;
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return Boolean.FALSE;
					if (type == int.class) return Integer.valueOf(0);
					if (type == long.class) return Long.valueOf(0);
					if (type.isAssignableFrom(HashMap.class)) return new HashMap<Object, Object>();
					if (type.isAssignableFrom(Vector.class)) return new Vector<Object>();
					return null;
				}));
		SerializableErfSpec spec = new SerializableErfSpec();
		spec.setErfId(4711);
		spec.getGeneral().setErfName("Gate etch split");
		spec.getGeneral().setExpirationDate(new Date());
		ErfRequestor requestor = new ErfRequestor();
		requestor.userId = "req1";
		spec.getGeneral().setRequester(requestor);
		spec.getSpecSystem().setSPECID("ERF-000123");
		spec.getSpecSystem().setSPECREV("B");
		PDListMgr mgr = spec.getPDListMgr();
		mgr.setErfsaService(service);
		mgr.addErfArea(ops);
		mgr.setMainPD("RT-PRODA.01");
		PDList main = mgr.getErfArea(0).getPDList();
		main.getPD(0).setModule("LITHO");
		main.getPD(1).setModule("LITHO");
		main.getPD(2).setModule("ETCH");
		// Splitting the first PD creates lot 01, so the spec contains a branch as well as the ERF
		// area.
		mgr.createSplitLot(main.getPD(0), "01", PDListMgr.SPLITTYPES.MANUAL);
		return spec;
	}

	private static SpecTransformMgr spectypes() {
		SpecTransformMgr mgr = new SpecTransformMgr();
		mgr.setSpectypesTransformLocation("server/xsl/spectypes");
		return mgr;
	}

	@Test
	public void erfSpecIsStoredWithVersionAndModulesAndIsTheOnlyPreviewFragment() throws Exception {
		SpecTransformMgr mgr = spectypes();

		SerializableErfSpec spec = spec();

		// "ERF" selects the ERF spec type; the bytes returned are what gets stored.
		byte[] submitted = mgr.transformErfspec(spec, "ERF");
		Map<String, byte[]> preview = mgr.fragmentErfspec(spec, null);

		// what EMService.getSoftwareVersionOfSpec and determineModuleFromXMLSpec read back
		Document stored = TransformXMLSpec.getDocumentFromByteArr(submitted);
		// The SOFTWAREVERSION attribute on the ERFSPEC element must equal the application's
		// version constant.
		assertEquals(EFSAConstants2.ERFSA_VERSION,
				((Element) XPath.selectSingleNode(stored, "//ERFSPEC")).getAttributeValue("SOFTWAREVERSION"));
		// The PD element is found by its PD attribute, and its MODULE attribute must carry the
		// module set in spec().
		assertEquals("ETCH", ((Element) XPath.selectSingleNode(stored, "//PD[@PD='ETCH-MAIN.01']")).getAttributeValue("MODULE"));
		// the sub spec type stylesheets give nothing for the ERF spec
		assertEquals(Collections.singleton("ERF"), preview.keySet());
		// The single preview fragment must match the stored bytes exactly when both are read as
		// UTF-8.
		assertEquals(new String(submitted, StandardCharsets.UTF_8), new String(preview.get("ERF"), StandardCharsets.UTF_8));
	}

	@Test
	public void recipeSubSpecIsReadBackFromWhatItIsStoredAs() throws Exception {
		RecipeSpec recipes = new RecipeSpec();
		recipes.setSpecComment("bake 2 min longer");

		// Produces the stored content of the recipe sub spec type "ERF_LITHO_R".
		byte[] recipeContent = spectypes().transfSubSpec("ERF_LITHO_R", recipes);

		// SpecSysMgr.loadApplySpec applies only XML content
		assertTrue(new String(recipeContent, StandardCharsets.UTF_8).startsWith("<?xml"));
		// Reads the stored bytes back into a fresh RecipeSpec; the comment must survive the round
		// trip.
		RecipeSpec loadedRecipes = (RecipeSpec) spectypes().applySpec(recipeContent, new RecipeSpec(), "ERF_LITHO_R");
		assertEquals("bake 2 min longer", loadedRecipes.getSpecComment());
	}

	@Test
	public void svSetupChildrenOnTheSameRouteEachGetTheirLot() {
		SerializableSiViewSetup setup = new SerializableSiViewSetup();
		// Two children that differ only in lot name, each with the same route and PD.
		for (String lot : new String[] { "01", "02" }) {
			SerSiViewSetupChild child = new SerSiViewSetupChild(false);
			child.setLOTNAME(lot);
			SerSiViewSetupChildPD pd = new SerSiViewSetupChildPD();
			pd.setMAINPD("RT-PRODA.01");
			pd.setPD("LITHO-EXP.01");
			child.addChildPD(pd);
			setup.addChild(child);
		}

		Element root = ErfSVSetupToXML.getElement(setup);

		// The two children must stay two LOT elements, and the second keeps lot 02 and its single
		// PD.
		assertEquals(2, root.getChildren("LOT").size());
		assertEquals("02", ((Element) root.getChildren("LOT").get(1)).getAttributeValue("LOTNAME"));
		assertEquals(1, ((Element) root.getChildren("LOT").get(1)).getChildren("PD").size());
	}
}
