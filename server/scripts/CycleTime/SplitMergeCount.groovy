// Cycle time adder calculation named by the AUTOCALC column of an ERF_CT_PARAMETER_DEF row
// (ScriptProxy.calculateCycleTimeAdder, "CycleTime/<AUTOCALC>").
// Binding in: erfSpec (SerializableErfSpec), param (CTParam). Out: result, the count of the adder:
// the number of split/merge points of the ERF (the adder's value is count times single value).
int splits = 0
def areas = erfSpec.getPDListMgr().getErfAreas()
def countIn
countIn = { pdList ->
    for (int i = 0; i < pdList.getPSMListSize(); i++) {
        def sm = pdList.getListPSMs().getSplitMerge(i)
        splits++
        for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
            countIn(sm.getSplitMergeLot(j).getPDList())
        }
    }
}
for (int a = 0; a < areas.getSplitMergeLotCount(); a++) {
    countIn(areas.getSplitMergeLot(a).getPDList())
}
result = splits
