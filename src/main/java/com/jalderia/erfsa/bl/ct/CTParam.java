package com.jalderia.erfsa.bl.ct;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;

public class CTParam extends CTDefParam implements Serializable {
    private static final long serialVersionUID = -8720273015182865889L;

    private long id = -1;
    private int count = 0;
    private double singleValue = 0;
    private double actualValue = 0;
    private boolean used = true;

    private boolean changed = false;
    private boolean bNew = true;

    private CTDefParam defParam = null;

    public CTParam() {
        super();
    }

    public CTParam(long id, long defid, String paramName, double paramMinValue, double singleValue, double actValue,
            boolean isEditable, String autoCalc, int count) {
        super(defid, paramName, paramMinValue, isEditable, autoCalc);
        this.id = id;
        // An id of zero or less marks the parameter as not yet stored.
        bNew = (id <= 0);
        this.singleValue = singleValue;
        this.actualValue = actValue;
        this.used = true;
        this.count = count;
        // A non-calculated parameter without a count takes its actual value as a single occurrence
        if (count == -1 && !isAutocalculated()) {
            this.count = 1;
            this.singleValue = actualValue;
        }
    }

    /**
     * A parameter built from a definition starts unstored, unused and with the minimum value as
     * its single value, and it keeps a link back to that definition.
     */
    public CTParam(CTDefParam defParam) {
        super(defParam.getDefid(), defParam.getParamName(), defParam.getParamMinValue(), defParam.isEditable(), defParam
                .getAutoCalc());
        this.id = -1;
        this.defParam = defParam;
        this.singleValue = defParam.getParamMinValue();
        this.used = false;
    }

    /**
     * @return the defParam
     */
    public CTDefParam getDefParam() {
        return defParam;
    }

    /**
     * A parameter counts as user-defined only when no definition has been attached to it.
     */
    public boolean isUserDefined() {
        return defParam == null;
    }

    /**
     * @param defParam
     *            the defParam to set
     */
    public void setDefParam(CTDefParam defParam) {
        this.defParam = defParam;
    }

    public boolean differValFromDef() {
        // This returns true when the minimum value and the single value differ.
        return getParamMinValue() - getSingleValue() != 0;
    }

    /**
     * @return the singleValue
     */
    public double getSingleValue() {
        return singleValue;
    }

    /**
     * @param origValue
     *            the singleValue to set
     */
    public void setSingleValue(double origValue) {
        singleValue = origValue;
    }

    /**
     * @return the actualValue
     */
    public double getActualValue() {
        return actualValue;
    }

    /**
     * @param actValue
     *            the actualValue to set
     */
    public void setActualValue(double actValue) {
        actualValue = actValue;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the used
     */
    public boolean isUsed() {
        // Whether a parameter is used depends only on its count being positive, not on the used
        // field.
        return count > 0;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the changed
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * @param changed
     *            the changed to set
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean existInDB() {
        // A parameter is in the database only when it has a non-negative id and is not flagged as
        // new.
        return (id > -1 && !bNew);
    }

    @Override
    public String toString() {
        return super.toString() + "\nCTParam [id=" + id + "]";
    }

    /**
     * @param b
     *            whether the parameter is new
     */
    public void setNew(boolean b) {
        this.bNew = b;
    }

    public void setToNew() {
        this.id = -1;
        this.bNew = true;
    }

    public boolean isAutocalculated() {
        return !Helper.isStrEmpty(this.getAutoCalc());
    }

    public boolean equals(CTParam o) {
        // Only actual value, changed flag, single value and usage are compared, so parameters with
        // different ids or names can still count as equal.
        return getActualValue() == o.getActualValue() && isChanged() == o.isChanged()
                && getSingleValue() == o.getSingleValue() && isUsed() == o.isUsed();
    }

}
