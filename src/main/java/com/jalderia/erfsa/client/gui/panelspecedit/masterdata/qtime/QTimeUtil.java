package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.serializables.mds.QTArea;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QTimeUtil {

    /**
     * The action strings are compared with equals against the action of stored QueueTimes, so
     * changing a value breaks matching against existing data.
     */
    public static final String ACTION_DISPATCH_PRECEDE = "DispatchPrecede"; // action
    public static final String ACTION_MAIL = "Mail"; // action
    public static final String ACTION_REWORK = "FutureRework"; // action
    public static final String ACTION_IMMEDIATE_HOLD = "ImmediateHold"; // action
    public static final String ACTION_FUTURE_HOLD = "FutureHold"; //action
    
    public static final String TIMING_PRE = "PRE"; // timing
    public static final String TIMING_POST = "POST"; // timing

    /**
     * Add a DispatchPrecede action for each start/end area of the given
     * QueueTimes that has a control limit. QueueTimes without an action
     * are dropped.
     */
    public static List<QueueTime> addDispatchPrecedeActions(List<QueueTime> queueTimes, String mainpd) {
        // Output keeps input order; each generated DispatchPrecede sits directly before the first
        // QueueTime of its start/end pair.
        List<QueueTime> ret = new ArrayList<QueueTime>();

        QueueTime lastQT = null ;
        for (QueueTime qt : queueTimes) {
            // add a DispatchPrecede only once per start/end, i.e. when start/end differ from the previous QueueTime
            if(!qt.hasSameStartEnd(lastQT)
                    && qt.getControlLimit() != null
                    && qt.getControlLimit().intValue() > 0) {
                // The control limit becomes the spec limit of the new entry, so a limit of 5
                // yields a DispatchPrecede with spec limit 5.
                QueueTime dispatchPrecede = new QueueTime.QTimeBuilder(mainpd) // new QueueTime object
                        .setStartSeqNo(qt.getStartSeqNo())
                        .setStartOpeNo(qt.getStartOpeNo())
                        .setSvEndSeqNo(qt.getSvEndSeqNo())
                        .setSvEndOpeNo(qt.getSvEndOpeNo())
                        .setSvSpecLimit(qt.getControlLimit())
                        .setSvAction(ACTION_DISPATCH_PRECEDE)
                        .setSvCriticality(qt.getSvCriticality())
                        .setTechnology(qt.getTechnology())
                        .setProductGroup(qt.getProductGroup())
                        .setProduct(qt.getProduct())
                        .createQueueTime();
                ret.add(dispatchPrecede);
            }

            // An entry with a null action is dropped here, but it still counts as lastQT below, so
            // a following entry with the same start/end gets no second DispatchPrecede.
            if(qt.getSvAction() != null){
                ret.add(qt);
            }


            // save qt for next iteration
            lastQT = qt;
        }
        return ret;
    }

    /**
     * Groups QueueTimes into areas by QTArea equality; each area gets the actions of every
     * QueueTime equal to it, in input order.
     */
    public static List<QTArea> createQTAreasFromQueueTimes(List<QueueTime> queueTimes) {
        List<QTArea> qtAreas = new ArrayList<QTArea>();
        for (QueueTime qt : queueTimes) {
            QTArea newQTArea = new QTArea(qt);
            if (!qtAreas.contains(newQTArea)) {
                qtAreas.add(newQTArea);
            } else {
                // When an equal area already exists, the actions go to that stored instance, not
                // the new one, which is thrown away.
                for (QTArea qtArea : qtAreas) {
                    if (qtArea.equals(newQTArea)) {
                        newQTArea = qtArea;
                        break;
                    }
                }
            }
            newQTArea.addAction(qt);
        }
        return qtAreas;
    }

    /**
     * Merges SV QueueTimes into the QueueTime lists of the PDs in place. Only the first PD whose
     * SV sequence number equals the start is updated; an SV entry with no such PD is ignored.
     */
    public static void mapQueueTimes(SplitMergeLot sml, List<QueueTime> svQueueTimes) {
        final List<PD> pds = sml.getPDList().getAllPDsWithoutRecursion();
        for (final QueueTime svQT : svQueueTimes) {
            final int oStart = svQT.getStartSeqNo();
            for (final PD pd : pds) {
                if (pd.getSVSeqNo() == oStart) {
                    // sv start match
                    // check if SV and ERF Queue times match
                    boolean matched = false;
                    for (QueueTime erfQT : pd.getQueueTimes()) {
                        // The SV entry's action and spec limit must be non-null here, or this
                        // throws.
                        if (svQT.getSvAction().equals(erfQT.getSvAction())
                                && svQT.getSvSpecLimit().equals(erfQT.getSvSpecLimit())) {
                            // matched qt found, no need to add this qt
                            matched = true;
                            break;
                        } else if ((svQT.getSvAction().equals(erfQT.getErfAction())
                                || svQT.getSvSpecLimit().equals(erfQT.getErfSpecLimit()))
                                && Helper.isStrEmpty(erfQT.getSvAction())) {
                            // erf action or spec limit matches and no sv info yet, so copy the sv info into the erf qt
                            erfQT.setSvAction(svQT.getSvAction());
                            erfQT.setSvActionOpeNo(svQT.getSvActionOpeNo());
                            erfQT.setSvCriticality(svQT.getSvCriticality());
                            erfQT.setSvEndOpeNo(svQT.getSvEndOpeNo());
                            erfQT.setSvEndSeqNo(svQT.getSvEndSeqNo());
                            erfQT.setSvMsgId(svQT.getSvMsgId());
                            erfQT.setSvReasonCode(svQT.getSvReasonCode());
                            erfQT.setSvReworkId(svQT.getSvReworkId());
                            erfQT.setSvSpecLimit(svQT.getSvSpecLimit());
                            erfQT.setStartOpeNo(svQT.getStartOpeNo());
                            erfQT.setStartSeqNo(svQT.getStartSeqNo());
                            erfQT.setSvTiming(svQT.getSvTiming());
                            matched = true; // matched
                            break;
                        }
                    }

                    // With no match, a copy of the SV entry is appended, so the PD's list grows as
                    // a side effect.
                    if (!matched) {
                        // qt not matched, merge sv-qt into qt list
                        QueueTime newQT = new QueueTime(svQT);
                        pd.getQueueTimes().add(newQT);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Determine which of the QueueTimes are valid for the given
     * context (Technology, ProductGroup, Product). The rules are:
     *
     * <ul> <li>null or empty context values are ignored   <li>context
     * on Product level takes precedence before the ProductGroup
     * context   <li>context on ProductGroup level takes precedence
     * before the Technology context </ul>
     *
     * @param all the original list of QueueTimes
     * @param technology context
     * @param productGroup context
     * @param product context
     *
     * @return the list of QueueTimes that are valid for the given
     * context
     */
    public static List<QueueTime> filterByContext(List<QueueTime> all, String technology,
            String productGroup, String product) {
        // Keyed by start sequence number; LinkedHashMap keeps the first-seen order, though the
        // result is re-sorted at the end anyway.
        Map<Integer, List<QueueTime>> map = new LinkedHashMap<Integer, List<QueueTime>>();
        for (QueueTime qt : all) {
            // check if context matches
            if ((Helper.isStrEmpty(product) || Helper.isStrEmpty(qt.getProduct())
                    || product.equals(qt.getProduct()))
                    && (Helper.isStrEmpty(productGroup) || Helper.isStrEmpty(qt.getProductGroup())
                    || productGroup.equals(qt.getProductGroup()))
                    && (Helper.isStrEmpty(technology) || Helper.isStrEmpty(qt.getTechnology())
                    || technology.equals(qt.getTechnology()))) {

                Integer startSeqNo = qt.getStartSeqNo();
                List<QueueTime> qtList = map.get(startSeqNo);
                if (qtList == null) {
                    qtList = new ArrayList<QueueTime>();
                    qtList.add(qt);
                    map.put(startSeqNo, qtList);
                } else {
                    QueueTime first = qtList.get(0);
                    // Only -1 replaces the kept list; any other non-zero result, including
                    // positive values other than 1 or negatives other than -1, is treated as "keep
                    // the existing entries" and the new one is dropped.
                    int cmp = first.compareTo(qt);
                    if (cmp == 0) {
                        qtList.add(qt);
                    } else if (cmp == -1) {
                        qtList.clear();
                        qtList.add(qt);
                    }
                }
            }
        }

        ArrayList<QueueTime> result = new ArrayList<QueueTime>();
        for (List<QueueTime> qtList : map.values()) {
            result.addAll(qtList);
        }
        Collections.sort(result);

        return result;
    }

    /**
     * Returns the sorted, distinct criticalities of every area whose start-end range includes the
     * PD's SV sequence number, with both ends inclusive.
     */
    public static List<String> getPDQTimeCriticality(PD pd, Iterable<QTArea> queueTimeAreas) {
        Set<String> qtimeCriticalities = new HashSet<String>();
        for (final QTArea queueTimeArea : queueTimeAreas) {
            if (queueTimeArea.getStartSeqNo() <= pd.getSVSeqNo() && queueTimeArea.getEndSeqNo() >= pd.getSVSeqNo()) {
                qtimeCriticalities.add(queueTimeArea.getCriticality());
            }
        }
        if (qtimeCriticalities.isEmpty()) {
            // This empty list cannot be modified, unlike the list returned in the other branch.
            return Collections.emptyList();
        } else {
            final List<String> qtcs = new ArrayList<String>(qtimeCriticalities);
            Collections.sort(qtcs);
            return qtcs;
        }
    }
}
