package com.jalderia.erfsa.client.gui.pdlistgraph;

import java.awt.Insets;
import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Attributes of the PD list graph cells that JGraph does not know, with their static accessors in
 * the style of {@link GraphConstants}.
 */
public class ExtendedGraphConstants extends GraphConstants {

    /** cells of the same size group get the same size (read by GraphHelper.groupCellsByAttribute) */
    public static final String SIZEGROUP = "SIZEGROUP";
    /**
     * Keys into a cell's attribute map. The accessors below store an Integer, a Boolean, Insets
     * and a String under them.
     */
    public static final String DISTANCETONEXT = "DISTANCETONEXT";
    public static final String FIRST = "FIRST";
    public static final String INSETS = "INSETS";
    public static final String BRANCH = "BRANCH";

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setSizeGroup(Map map, String sizeGroup) {
        map.put(SIZEGROUP, sizeGroup);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setDistanceToNext(Map map, int distance) {
        map.put(DISTANCETONEXT, Integer.valueOf(distance));
    }

    /** -1 when unset */
    @SuppressWarnings("rawtypes")
    public static int getDistanceToNext(Map map) {
        Object o = map.get(DISTANCETONEXT);
        // A missing or non-Integer value reads as -1, so an explicit setDistanceToNext(map, -1)
        // cannot be told apart from an unset one.
        return (o instanceof Integer) ? ((Integer) o).intValue() : -1;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setFirst(Map map, boolean first) {
        map.put(FIRST, Boolean.valueOf(first));
    }

    @SuppressWarnings("rawtypes")
    public static boolean isFirst(Map map) {
        // A missing or non-Boolean value reads as false.
        return Boolean.TRUE.equals(map.get(FIRST));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setInsets(Map map, Insets insets) {
        map.put(INSETS, insets);
    }

    /** null when unset */
    @SuppressWarnings("rawtypes")
    public static Insets getInsets(Map map) {
        // The cast throws ClassCastException if something other than Insets is stored under
        // INSETS.
        return (Insets) map.get(INSETS);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setBranch(Map map, String branch) {
        map.put(BRANCH, branch);
    }

    @SuppressWarnings("rawtypes")
    public static String getBranch(Map map) {
        return (String) map.get(BRANCH);
    }
}
