// Prefill of the carrier categories (ScriptProxy.getPrefillCarrierCategory,
// EMService.getPrefillCarrierCategory). Binding in: sml (SplitMergeLot, a branch), mainpd, product
// (String), mainRoutePDCCs (Map<String,String>, default carrier
// category per "<PD>:<main PD>"); the
// constants of SetupConstants.json. Out: result, a List<String> with one carrier category per PD of
// the branch, in order: the one the PD has, else the default for the PD, else the category
// of the PD before it.
def categories = []
String previous = ""
for (pd in sml.getPDList().getAllPDsWithoutRecursion()) {
    String category = pd.getCarrierCategory() ?: mainRoutePDCCs?.get(pd.getNamePD() + ":" + pd.getNameMainPD()) ?: previous
    categories << category
    previous = category
}
result = categories
