/*
 * Pairs a rework route name with the PD operation it joins at, as a serializable value type. Two
 * instances are equal when both the route string and the PD are equal, and the hash is built from
 * the route string and the PD's getErfinternID value.
 */
package com.jalderia.erfsa.serializables.mds;

import com.jalderia.erfsa.bl.splitting.PD;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;

public class Rework implements Serializable {

    private static final long serialVersionUID = -212737571382794261L;
    private String reworkRoute;
    private PD joinOperation;
    
    public Rework() {
    }
    
    public Rework(String reworkRoute, PD joinOperation) {
        this.reworkRoute = reworkRoute;
        this.joinOperation = joinOperation;
    }
    
    /**
     * Shares the same PD object with the source instead of copying it, so changes made to that PD
     * through one Rework are seen through the other.
     */
    public Rework(Rework rework) {
        this.reworkRoute = rework.reworkRoute;
        this.joinOperation = rework.joinOperation;
    }
    
    public String getReworkRoute() {
        return reworkRoute;
    }
    public void setReworkRoute(String reworkRoute) {
        this.reworkRoute = reworkRoute;
    }
    public PD getJoinOperation() {
        return joinOperation;
    }
    public void setJoinOperation(PD joinOperation) {
        this.joinOperation = joinOperation;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o.getClass() != this.getClass()) return false;
        if (o == this) return true;
        
        Rework rework = (Rework) o;
        
        return new EqualsBuilder().append(reworkRoute, rework.reworkRoute).
                append(joinOperation, rework.joinOperation).isEquals();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((reworkRoute == null) ? 0 : reworkRoute.hashCode());
        // Folds getErfinternID by XOR with its own value shifted right 32 bits, then casts to int.
        // A null route or PD contributes 0 at its step.
        result = prime * result + ((joinOperation == null) ? 0 : (int) (joinOperation.getErfinternID() ^ (joinOperation.getErfinternID() >>> 32)));
        return result;
    }
}
