/*
 * Ordered list of CTParam that merges in definitions not yet used, sums the actual values of used
 * parameters and caches that sum, and resets saved or new flags across all entries.
 */
package com.jalderia.erfsa.bl.ct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CTParamList extends ArrayList<CTParam> implements Serializable {
    private static final long serialVersionUID = -4804153183147411892L;
    private double sum = 0d;

    /**
     * @return the sum
     */
    public double getSum() {
        return sum;
    }

    public CTParamList(List<CTParam> ctParamList) {
        // Copies the given list, so later changes to it do not affect this one.
        super(new ArrayList<CTParam>(ctParamList));
    }

    public CTParamList() {
        super();
    }

    public List<CTParam> getAll() {
        return this;
    }

    /**
     * Only parameters with count above zero add, e.g. counts 2 and 0 with actual values 10 and 5
     * give 10; the result also replaces the cached sum.
     */
    public double calculateSum() {
        double calcsum = 0;
        for (CTParam param : this) {
            if (param.isUsed()) {
                calcsum += param.getActualValue();
            }
        }
        sum = calcsum;
        return calcsum;
    }

    public void setSavedOk() {
        for (CTParam param : this) {
            // Used parameters become not new, unused ones new, so existInDB then depends only on
            // the id.
            param.setNew(!param.isUsed());
        }

    }

    /**
     * @param ctDefList
     *            the definitions to add where no own parameter uses them
     */
    public void merge(List<CTDefParam> ctDefList) {
        int index = 0;
        boolean hasNoOwnParams = (this.size() == 0);
        for (CTDefParam ctDefParam : ctDefList) {
            // The lookup also links the matching own parameter to this definition.
            if (!isDefUsed(ctDefParam)) {
                CTParam param = new CTParam(ctDefParam);
                this.add(index, param);
            }
            // Advances for every definition, so inserted parameters land at their definition's
            // position: definitions d1, d2, d3 with only d2 owned give d1, own d2, d3.
            index++;
        }
    }

    /**
     * @param ctDefParam
     *            the definition to look up; it is attached to the matching own parameter
     */
    private boolean isDefUsed(CTDefParam ctDefParam) {
        boolean used = false;

        for (CTParam own : this) {
            // Matches on defid only; the first own parameter with that id is linked.
            if (own.getDefid() == ctDefParam.getDefid()) {
                own.setDefParam(ctDefParam);
                used = true;
                break;
            }

        }
        return used;
    }

    public void setToNew() {
        for (CTParam param : this) {
            param.setToNew();
        }
    }

    /**
     * Order-sensitive, element by element, using CTParam.equals, which compares actual and single
     * values and the changed and used flags, not ids or names.
     */
    public boolean equals(CTParamList o) {
        if (this.size() != o.size()) {
            return false;
        }
        for (int i = 0; i < this.size(); i++) {
            if (!this.get(i).equals(o.get(i))) {
                return false;
            }
        }
        return true;
    }

}
