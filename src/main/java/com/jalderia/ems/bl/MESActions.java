/*
 * Keeps the MES process holds in step with the process holds of an ERF spec. A single shared
 * instance is used: updateProcessHolds first cancels every hold stored in the database for each
 * child lot's main PD, then sets one hold for each PD whose process hold is active. Both passes
 * walk the same split-merge lots and skip lots without a parent. An MESException from the adapter
 * propagates at once, so a failure part way leaves the earlier cancels or sets in effect.
 */
package com.jalderia.ems.bl;

import com.jalderia.ems.adapter.MESAdapter;
import com.jalderia.ems.adapter.exceptions.MESException;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.ProcessHoldVO;

import java.util.List;

public class MESActions {
    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it.
     */
    private static MESActions ourInstance = new MESActions();
    /**
     * Used as the hold type for both setting and cancelling, so cancels match the holds set here.
     */
    private static String HOLD_TYPE = "ProcessHold";
    /**
     * Release reason and claim memo are sent with every cancel, whatever the original hold reason
     * was.
     */
    private static String RELEASE_REASON_CODE = "PHLC";
    private static String RELEASE_CLAIM_MEMO = "Cancelled by EMS";

    private MESActions() {
    }

    public static MESActions getInstance() {
        return ourInstance;
    }

    /**
     * The order matters: cancelling first clears the holds stored in the database for each main PD
     * before the spec's active holds are placed again. If cancel throws, no new holds are set.
     */
    public void updateProcessHolds(SerializableErfSpec erfSpec) throws MESException {
        cancelProcessHolds(erfSpec);
        setProcessHolds(erfSpec);
    }

    /**
     * Holds to cancel come from the database, not from the spec's PDs, so holds that are no longer
     * active in the spec are also removed.
     */
    public void cancelProcessHolds(SerializableErfSpec erfSpec) throws MESException  {
        SplitMergeLotList erfAreas = erfSpec.getPDListMgr().getErfAreas();

        SplitMergeLotList.SplitMergeLotEnumeration splitMergeLots = erfAreas.elementsSplitMergeLotAll();
        while (splitMergeLots.hasMoreElements()) {
            SplitMergeLot splitMergeLot = splitMergeLots.nextElement();

            // Lots with a null parent are skipped here, and setProcessHolds skips the same lots.
            if (splitMergeLot.getParent() != null) {
                String mainPDID = splitMergeLot.getPDList().getNameMainPD_SV();

                // Every stored hold for the main PD is cancelled, using its operation number and
                // hold reason code. An empty list causes no adapter calls.
                List<ProcessHoldVO> processHolds = ErfSqlDataMgr.getInstance().getDBMDSMain().getProcessHolds(mainPDID);
                for (ProcessHoldVO processHold : processHolds) {
                    MESAdapter.getInstance().cancelProcessHold(HOLD_TYPE,
                                                               mainPDID,
                                                               processHold.getOpeNo(),
                                                               "",
                                                               processHold.getReasonCode(),
                                                               RELEASE_REASON_CODE,
                                                               true,
                                                               RELEASE_CLAIM_MEMO);
                }
            }
        }
    }

    /**
     * Places one hold per active PD, each on the lot's main PD at that PD's operation.
     */
    public void setProcessHolds(SerializableErfSpec erfSpec) throws MESException {
        SplitMergeLotList erfAreas = erfSpec.getPDListMgr().getErfAreas();

        SplitMergeLotList.SplitMergeLotEnumeration splitMergeLots = erfAreas.elementsSplitMergeLotAll();
        while (splitMergeLots.hasMoreElements()) {
            SplitMergeLot splitMergeLot = splitMergeLots.nextElement();

            if (splitMergeLot.getParent() != null) {

                // Walks the lot's PD list by index from 0 to getPDSize() - 1.
                for (int i = 0; i < splitMergeLot.getPDList().getPDSize(); i++) {
                    PD pd = splitMergeLot.getPDList().getPD(i);

                    // PDs whose process hold is not active are left alone. Their old holds were
                    // removed by cancelProcessHolds when called through updateProcessHolds.
                    if (pd.isProcessHoldActive()) {
                        MESAdapter.getInstance().setProcessHold(HOLD_TYPE,
                                                                splitMergeLot.getPDList().getNameMainPD_SV(),
                                                                pd.getOperId_SV(),
                                                                "",
                                                                pd.getProcessHoldReasonCode(),
                                                                true,
                                                                pd.getProcessHoldClaimMemo());
                    }
                }
            }
        }
    }
}
