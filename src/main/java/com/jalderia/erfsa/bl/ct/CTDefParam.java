/*
 * Serializable definition of a cycle-time parameter: definition id, name, minimum value, editable
 * flag and auto-calculation script name. CTParam extends it with per-spec values, and CTParamList
 * matches definitions to parameters by defid.
 */
package com.jalderia.erfsa.bl.ct;

import java.io.Serializable;
import java.util.Objects;

public class CTDefParam implements Serializable {
    private static final long serialVersionUID = 3231148074124169405L;

    /**
     * -1 marks an unset definition id; the default constructor leaves every field at these
     * defaults.
     */
    private long defid = -1;
    private String paramName = "";
    private double paramMinValue = 0;
    private boolean isEditable = true;
    private String autoCalc = "";

    public CTDefParam() {

    }

    /**
     * The paramValue argument is stored as the minimum value.
     */
    public CTDefParam(long defid, String paramName, double paramValue, boolean isEditable, String autoCalc) {
        super();
        this.defid = defid;
        this.paramName = paramName;
        this.paramMinValue = paramValue;
        this.isEditable = isEditable;
        this.autoCalc = autoCalc;
    }

    @Override
    public String toString() {
        // The minimum value is printed under the label paramValue.
        return "CTDefParam [autoCalc=" + autoCalc + ", defid=" + defid + ", isEditable=" + isEditable + ", paramName="
                + paramName + ", paramValue=" + paramMinValue + "]";
    }

    /**
     * @return the defid
     */
    public long getDefid() {
        return defid;
    }

    /**
     * @param defid
     *            the defid to set
     */
    public void setDefid(long defid) {
        this.defid = defid;
    }

    /**
     * @return the paramName
     */
    public String getParamName() {
        return paramName;
    }

    /**
     * @param paramName
     *            the paramName to set
     */
    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * @return the paramMinValue
     */
    public double getParamMinValue() {
        return paramMinValue;
    }

    /**
     * @param paramValue
     *            the paramMinValue to set
     */
    public void setParamMinValue(double paramValue) {
        this.paramMinValue = paramValue;
    }

    /**
     * @return the isEditable
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * @param isEditable
     *            the isEditable to set
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * @return the autoCalc
     */
    public String getAutoCalc() {
        return autoCalc;
    }

    /**
     * @param autoCalc
     *            the autoCalc to set
     */
    public void setAutoCalc(String autoCalc) {
        this.autoCalc = autoCalc;
    }

    /**
     * Overloads rather than overrides equals, so it is picked only when the argument's static type
     * is CTDefParam; calls through Object, such as collection lookups, still compare identity.
     * Doubles are compared with ==, and a null argument throws a NullPointerException.
     */
    public boolean equals(CTDefParam o) {
        return Objects.equals(getAutoCalc(), o.getAutoCalc()) && getDefid() == o.getDefid() && isEditable() == o.isEditable()
                && getParamMinValue() == o.getParamMinValue() && Objects.equals(getParamName(), o.getParamName());
    }

}
