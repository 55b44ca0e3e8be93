/*
 * Tracks which of 25 wafer slots are occupied, one sampling value per slot, and a requested
 * sampling count. m_barrWafers holds presence, and the helpers here keep m_sarrWaferSampling at 0
 * for a newly occupied slot and null for an empty one. getWaferArray turns occupied slots into
 * ascending 1-based wafer numbers, and createWaferString compresses those numbers into range text.
 * equals either compares layout and sampling slot by slot, or only checks whether the list of
 * wafers to measure grew.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.client.gui.panelspecedit.sampling.SamplingValue;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.LoggerFactory;

public class WaferArray implements Serializable {
    private static final long serialVersionUID = 6708979320487248484L;

    /**
     * Presence flag per slot; index i is reported as wafer number i+1 by getWaferArray and the
     * sampling strings.
     */
    protected boolean[] m_barrWafers = null;
    /**
     * Per-slot sampling value, matched against SamplingValue.MEASURE and DONTMEASURE by the string
     * and count helpers.
     */
    protected Integer[] m_sarrWaferSampling = null;
    /**
     * Requested sampling count; setSamplingCount limits it to 0..getWaferCount(), and
     * checkSamplCount lowers it when wafers are removed.
     */
    protected int m_sWaferSamplingCount = 0;

    /**
     * Starts with 25 empty slots, all sampling values null and a count of 0.
     */
    protected WaferArray() {
        m_barrWafers = new boolean[25];
        m_sarrWaferSampling = new Integer[25];
    }

    /**
     * Clones both arrays, so setting a slot on the copy leaves rhs unchanged.
     */
    protected WaferArray(WaferArray rhs) {
        m_barrWafers = rhs.m_barrWafers.clone();
        m_sarrWaferSampling = rhs.m_sarrWaferSampling.clone();
        m_sWaferSamplingCount = rhs.getWaferSamplingCount();
    }

    /**
     * Prints every presence flag, then each non-null sampling entry as "index=value" with a
     * 0-based index, then the sampling count if it is positive, then the wafer count.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Wafer Array: <");
        for (int i = 0; i < m_barrWafers.length; i++) {
            sb.append("" + m_barrWafers[i] + " ");
        }
        for (int i = 0; i < m_sarrWaferSampling.length; i++) {
            sb.append(
                m_sarrWaferSampling[i] != null ? (" " + i + "=" + m_sarrWaferSampling[i]) : "");
        }
        if (m_sWaferSamplingCount > 0) {
            sb.append(m_sWaferSamplingCount + " "); // NOSONAR
        }
        sb.append(" Wafer Count:");
        sb.append(this.getWaferCount());
        sb.append(": ");
        sb.append(">");

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Strict comparison that includes the slot layout and every per-slot sampling value.
        return equals(o, true); // NOSONAR
    }

    /**
     * Rejects the pair when only one side has a sampling array or when the sampling counts differ,
     * and leaves the remaining checks to checkWaferAllocationSampling; true selects the strict
     * layout check, false the relaxed measure-list check.
     */
    public boolean equals(Object o, boolean waferAllocationConsideredAsChange) {
        WaferArray rhs = (WaferArray) o;
        if (this.m_sarrWaferSampling != null && rhs.m_sarrWaferSampling == null) {
            return false;
        }
        if (this.m_sarrWaferSampling == null && rhs.m_sarrWaferSampling != null) {
            return false;
        }
        if (this.m_sWaferSamplingCount != rhs.m_sWaferSamplingCount) {
            return false;
        }

        if (!checkWaferAllocationSampling(rhs, waferAllocationConsideredAsChange)) {
            return false;
        }
        return true;
    }

    private boolean checkWaferAllocationSampling(WaferArray rhs,
            boolean waferAllocationConsideredAsChange) {
        // Relaxed mode ignores presence and compares only the comma lists of MEASURE wafers; a
        // difference counts only when this side has a list and rhs has none, or this side's list
        // has more entries. Example: old "1,2" and new "1,3" compare equal, while old "1" and new
        // "1,2" do not.
        if (!waferAllocationConsideredAsChange) {
            String oldMeasure = rhs.getWaferStringSamplingArrayToMeas();
            String newMeasure = getWaferStringSamplingArrayToMeas();

            if (oldMeasure == null && newMeasure != null) {
                return false;
            }

            if (oldMeasure != null && newMeasure != null) {
                if (!newMeasure.equalsIgnoreCase(oldMeasure)) {
                    // if number of wafers to be measured increased, return false;
                    if (newMeasure.split(",").length > oldMeasure.split(",").length) {
                        LoggerFactory.getLogger(WaferArray.class).error(
                            " Number of Wafers to Measure Increased." + "OldMesure:" + oldMeasure
                                + " :NewMeasure: " + newMeasure);
                        return false;
                    }
                }
            }
        } else {
            // Walks this object's slot count, so rhs needs at least as many slots.
            for (int i = 0; i < m_barrWafers.length; i++) {
                if (m_barrWafers[i] != rhs.m_barrWafers[i]) {
                    return false;
                }
            }

            // Null positions must match as well as values; if either array is null this loop is
            // skipped, which is safe because equals already rejected the case where only one side
            // is null.
            if (m_sarrWaferSampling != null && rhs.m_sarrWaferSampling != null) {
                for (int i = 0; i < this.m_sarrWaferSampling.length; i++) {
                    if (this.m_sarrWaferSampling[i] != null && rhs.m_sarrWaferSampling[i] == null) {
                        return false;
                    }
                    if (this.m_sarrWaferSampling[i] == null && rhs.m_sarrWaferSampling[i] != null) {
                        return false;
                    }
                    if (this.m_sarrWaferSampling[i] != null && rhs.m_sarrWaferSampling[i] != null) {
                        if (!this.m_sarrWaferSampling[i].equals(rhs.m_sarrWaferSampling[i])) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public void setWaferArray(boolean[] arr) {
        // Clones the caller's flags, then rebuilds the sampling defaults from them and resets the
        // count to 0.
        m_barrWafers = arr.clone();
        initWaferSamplingArray();
    }

    public void setWaferSamplingArray(Integer[] arr) {
        // Stores the array as given, without copying it or checking it against the presence flags.
        m_sarrWaferSampling = arr;
    }

    /**
     * Forces the sampling value of each flagged slot to 0 even if that slot was already occupied,
     * whereas setWafer alone keeps an existing value; barr must not be longer than the slot array.
     */
    protected void addWafer(boolean[] barr) {
        // add the wafer to the wafer list
        for (int i = 0; i < barr.length; i++) {
            if (barr[i]) {
                setWafer(i, true);
                m_sarrWaferSampling[i] = 0;
            }
        }
    }

    public void setAllWafers(boolean bSetAllWafers) {
        for (int i = 0; i < m_barrWafers.length; i++) {
            m_barrWafers[i] = bSetAllWafers;
        }
        // Leaves every sampling value at 0 or every one at null, and resets the count to 0.
        initWaferSamplingArray();
    }

    public boolean isWafersAt(int index) {
        // An out-of-range index is logged and reported as no wafer instead of throwing.
        if (index >= m_barrWafers.length || index < 0) {
            LoggerFactory.getLogger(WaferArray.class).error(
                "isWafersAt, not enough m_barrWafers for index = " + index);
            return false;
        }

        return m_barrWafers[index];
    }

    public Integer getSamplingValueAt(int index) {
        // No range check here, so an index outside the array throws.
        return m_sarrWaferSampling[index];
    }

    public void setSamplingValueAt(int index, Integer value) throws SplittingException {
        // Only occupied slots accept a value, and that value may be null.
        if (m_barrWafers[index]) {
            m_sarrWaferSampling[index] = value;
        } else {
            throw new SplittingException("At this position isnt a wafer, cannot set samplingvalue.");
        }
    }

    /**
     * Rebuilds sampling from presence: 0 for an occupied slot and null for an empty one, then
     * clears the requested count.
     */
    protected void initWaferSamplingArray() {
        m_sarrWaferSampling = new Integer[25];
        for (int i = 0; i < m_barrWafers.length; i++) {
            m_sarrWaferSampling[i] = m_barrWafers[i] ? 0 : null;
        }
        m_sWaferSamplingCount = 0;
    }

    public int getWaferSamplingCount() {
        return m_sWaferSamplingCount;
    }

    /**
     * Accepts 0 through the current wafer count. Changing to a different count wipes all per-slot
     * values back to the defaults, while repeating the same count keeps them. Example: with 5
     * wafers and a count of 2, setting 3 resets the array, but setting 2 again does not.
     */
    public void setSamplingCount(int cnt) throws SplittingException {
        if (cnt < 0 || cnt > this.getWaferCount()) {
            throw new SplittingException(
                "Wafercount has to be greater than 0 and less than count of wafers in lot.");
        }
        if (cnt != m_sWaferSamplingCount) {
            initWaferSamplingArray();
        }
        m_sWaferSamplingCount = cnt;
    }

    public int getWaferArrayLength() {
        return m_barrWafers.length;
    }

    public int getWaferCount() {
        int i = 0;
        for (int j = 0; j < m_barrWafers.length; j++) {
            if (m_barrWafers[j]) {
                i++;
            }
        }
        return i;
    }

    /**
     * Example: flags true at indices 0, 1 and 4 give the numbers [1,2,5] with length 3.
     */
    public MyWaferArray getWaferArray() {
        MyWaferArray wa = new MyWaferArray(this.getWaferCount());
        int wacnt = 0;
        for (int i = 0; i < m_barrWafers.length; i++) {
            if (m_barrWafers[i]) {
                wa.set(wacnt++, i + 1);
            }
        }
        return wa;
    }

    public String getWaferStringSamplingArrayToMeas() {
        return getWaferStringSamplingArray(SamplingValue.MEASURE);
    }

    public String getWaferStringSamplingArrayNotToMeas() {
        return getWaferStringSamplingArray(SamplingValue.DONTMEASURE);
    }

    private String getWaferStringSamplingArray(Integer I) {
        Vector<String> v = new Vector<>();
        for (int i = 0; i < m_sarrWaferSampling.length; i++) {
            if (m_sarrWaferSampling[i] != null && m_sarrWaferSampling[i].equals(I)) {
                v.add("" + (i + 1));
            }
        }
        return v.size() > 0 ? (Helper.vector2String(v, ",")) : null;
    }

    /**
     * Returns the 0-based indices where presence differs, walking this object's slot count.
     * Example: this with 0 and 1 occupied and rhs with 1 and 2 occupied gives [0,2].
     */
    public Integer[] compareWaferSetting(WaferArray rhs) {
        List<Integer> wrongWafers = new ArrayList<>();
        Integer[] resArr;

        for (int i = 0; i < m_barrWafers.length; i++) {
            if (m_barrWafers[i] != rhs.m_barrWafers[i]) {
                wrongWafers.add(i);
            }
        }
        resArr = new Integer[wrongWafers.size()];
        resArr = wrongWafers.toArray(resArr);
        return resArr;
    }

    /**
     * Fixed-size holder of wafer numbers; length is set by the constructor and entries that are
     * never set stay 0.
     */
    public class MyWaferArray {
        private int arr[];
        public int length = 0;

        public MyWaferArray(int i) {
            length = i;
            arr = new int[i];
        }

        public void set(int i, int val) {
            arr[i] = val;
        }

        public int get(int i) {
            return arr[i];
        }

        /**
         * Converts the flags to 1-based numbers the way getWaferArray does, but into an array as
         * long as the flag array, so its unused tail stays 0. The flags match when the first
         * length entries agree and no wafer follows them. Example: this [2,3] matches flags at
         * indices 1 and 2, but not if index 4 is also set.
         */
        public boolean equals(boolean wafersCompare[]) {
            if (wafersCompare == null) {
                return false;
            }
            MyWaferArray wa = new MyWaferArray(wafersCompare.length);
            int wacnt = 0;
            for (int i = 0; i < wafersCompare.length; i++) {
                if (wafersCompare[i]) {
                    wa.set(wacnt++, i + 1);
                }
            }

            for (int i = 0; i < this.length; i++) {
                if (wa.get(i) != this.get(i)) {
                    return false;
                }
            }
            // no further wafers may follow in the compared set
            for (int i = this.length; i < wa.length; i++) {
                if (wa.get(i) > 0) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Compresses ascending wafer numbers into singles and ranges and returns null for null input.
     * Example: [1,2,3,5] gives "1-3,5", and [1,3,4] gives "1,3-4".
     */
    public static String createWaferString(MyWaferArray Wafers) {
        String waferTxt = "";
        int last = 0;
        int first = 0;
        int current = 0;
        if (Wafers == null) {
            return null;
        }
        for (int m = 0; m < Wafers.length; m++) {
            current = Wafers.get(m);
            if (m == 0) {
                first = Wafers.get(m);
                last = Wafers.get(m);
                waferTxt = String.valueOf(last);
            } else if (current == last + 1) {
                if (m != Wafers.length - 1) {
                    last = current;
                } else if (last != first || last == current - 1) {
                    waferTxt = waferTxt + "-" + current;
                } else {
                    waferTxt = waferTxt + "," + current;
                }
            } else {
                // A break in sequence closes the pending run: a single number is already in the
                // text, while a run first needs its end appended.
                if (last == first) {
                    waferTxt = waferTxt + "," + current;
                } else {
                    waferTxt = waferTxt + "-" + last + "," + current;
                }
                last = current;
                first = current;
            }
        }
        return waferTxt;
    }

    /**
     * The slot becomes empty here and occupied in target, and each side's sampling value and count
     * are adjusted through setWafer.
     */
    protected void moveWafer(WaferArray target, int waferidx) {
        this.setWafer(waferidx, false);
        target.setWafer(waferidx, true);
    }

    protected void setWafer(int waferidx, boolean b) {
        // Only a real change resets the sampling value, so marking an occupied slot again keeps
        // its value.
        if (m_barrWafers[waferidx] != b) {
            m_sarrWaferSampling[waferidx] = b ? 0 : null;
        }
        m_barrWafers[waferidx] = b;
        // Removing a wafer can drop the wafer count below the requested sampling count, so the
        // count is lowered to match.
        checkSamplCount();
    }

    private void checkSamplCount() {
        if (m_sWaferSamplingCount > getWaferCount()) {
            m_sWaferSamplingCount = getWaferCount();
        }
    }

    /**
     * Returns true when a sampling count is requested or any slot value is above 0; the default 0
     * and null do not count.
     */
    public boolean changedWaferSampling() {
        if (m_sWaferSamplingCount > 0) {
            return true;
        }
        if (m_sarrWaferSampling == null) {
            return false;
        }
        for (int i = 0; i < m_sarrWaferSampling.length; i++) {
            if (m_sarrWaferSampling[i] != null && m_sarrWaferSampling[i].intValue() > 0) {
                return true;
            }
        }

        return false;
    }

    public int getWaferCountSamplingArrayToMeas() {
        return getWaferCountSamplingArray(SamplingValue.MEASURE);
    }

    /**
     * Counts the slots whose value equals I; the sampling array must not be null.
     */
    private int getWaferCountSamplingArray(Integer I) {
        int wfrCnt = 0;
        for (int i = 0; i < m_sarrWaferSampling.length; i++) {
            if (m_sarrWaferSampling[i] != null && m_sarrWaferSampling[i].equals(I)) {
                wfrCnt++;
            }
        }
        return wfrCnt;
    }
}
