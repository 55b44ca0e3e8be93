// Prefill of the photo layers (ScriptProxy.getPrefillPhotoLayers, EMService.getPrefillPhotoLayers).
// Binding in: sml (SplitMergeLot, a branch), mainpd, product (String); the constants of
// SetupConstants.json. Out: result, a List<String> with one photo layer per PD of the branch, in
// order: the one the PD has, else the SiView one; a layer must be in the product's reticle set.
import com.jalderia.ems.api.EMService

def layers = []
for (pd in sml.getPDList().getAllPDsWithoutRecursion()) {
    String layer = pd.getPhotoLayer() ?: pd.getPhotoLayer_SV() ?: ""
    if (layer && product && !EMService.getInstance().isPhotoLayerInReticleSet(layer, product)) {
        layer = ""
    }
    layers << layer
}
result = layers
