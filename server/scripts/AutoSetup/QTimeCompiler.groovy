// Post-compiler of the queue time master data (QTimeMasterDataService, run by
// ScriptProxy.compileSetup after SetupCompiler.groovy).
// Binding in/out: setup (GeneratedSetup); the constants of SetupConstants.json.
// The queue times of each PD become process queue times of its main PD operation; the ERF values
// win over the SiView ones.
import com.jalderia.erfsa.serializables.siview.setup.ProcessQueueTime

for (mainPD in setup.getBranches()) {
    for (operation in mainPD.getMainPDOperations()) {
        def pd = operation.getPd().getSourcePD()
        for (qt in (pd?.getQueueTimes() ?: [])) {
            def pqt = new ProcessQueueTime()
            pqt.setOperation(operation)
            pqt.setTargetOperationNumber(qt.getErfEndOpeNo() ?: qt.getSvEndOpeNo() ?: "")
            pqt.setDuration((qt.getErfSpecLimit() ?: qt.getSvSpecLimit() ?: 0) as int)
            pqt.setAction(qt.getErfAction() ?: qt.getSvAction() ?: "")
            pqt.setReasonCode(qt.getErfReasonCode() ?: qt.getSvReasonCode() ?: "")
            pqt.setActionOperationNumber(qt.getErfActionOpeNo() ?: qt.getSvActionOpeNo() ?: "")
            pqt.setTiming(qt.getErfTiming() ?: qt.getSvTiming() ?: "")
            pqt.setReworkID(qt.getErfReworkId() ?: qt.getSvReworkId() ?: "")
            pqt.setMessageID(qt.getErfMsgId() ?: qt.getSvMsgId() ?: "")
            operation.addProcessQueueTime(pqt)
        }
    }
}
