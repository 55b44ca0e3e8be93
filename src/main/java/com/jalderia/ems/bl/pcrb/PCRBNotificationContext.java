/*
 * Serializable holder for what a PCRB failure notification needs: the spec, its PCRB number, the
 * lot, the operation name, an error message and two sets of recipient addresses. PCRBUtils fills
 * it through the setters and hands it to the notification manager, and it holds no logic beyond
 * storing fields.
 */
package com.jalderia.ems.bl.pcrb;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.io.Serializable;
import java.util.Set;

public class PCRBNotificationContext implements Serializable {

    private SerializableErfSpec spec;
    private String pcrbNumber;
    private String lotName;
    private String operation;
    /**
     * The three text fields start as empty strings rather than null, so a reader gets "" for
     * fields that were never set; PCRBUtils never sets subject or extendedData.
     */
    private String subject = "";
    private String extendedData = "";
    private String errorMessage = "";
    /**
     * Both address sets start as null. PCRBUtils always sets the originator set, empty at worst,
     * but leaves the facilitator set null when the facilitator list lookup returns null.
     */
    private Set<String> originatorEmailAddresses;
    private Set<String> facilitatorEmailAddresses;

    public SerializableErfSpec getSpec() {
        return spec;
    }

    public void setSpec(SerializableErfSpec spec) {
        this.spec = spec;
    }

    public String getPcrbNumber() {
        return pcrbNumber;
    }

    public void setPcrbNumber(String pcrbNumber) {
        this.pcrbNumber = pcrbNumber;
    }

    public String getLotName() {
        return lotName;
    }

    public void setLotName(String lotName) {
        this.lotName = lotName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(String extendedData) {
        this.extendedData = extendedData;
    }

    public Set<String> getOriginatorEmailAddresses() {
        return originatorEmailAddresses;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setOriginatorEmailAddresses(Set<String> originatorEmailAddresses) {
        this.originatorEmailAddresses = originatorEmailAddresses;
    }

    public Set<String> getFacilitatorEmailAddresses() {
        return facilitatorEmailAddresses;
    }

    public void setFacilitatorEmailAddresses(Set<String> facilitatorEmailAddresses) {
        this.facilitatorEmailAddresses = facilitatorEmailAddresses;
    }
}
