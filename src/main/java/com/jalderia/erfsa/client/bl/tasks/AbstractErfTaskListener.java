package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.text.MessageFormat;

/**
 * Abstract class for ErfTaskListeners.
 */
public abstract class AbstractErfTaskListener implements ErfTaskListListener {

    /**
     * Listeners mainly have a status.
     */
    private String status = "new";

    /**
     * ErfSpec the listener belongs to.
     */
    private SerializableErfSpec erf;

    /**
     * Erf Id of the ErfSpec the listener belongs to.
     *
     * @return Erf Id
     */
    @Override
    public int getErfId() {
        // Without an assigned ErfSpec the id falls back to 0, so 0 means "not assigned" rather
        // than a real Erf id.
        return (erf != null) ? erf.getErfId() : 0;
    }

    /**
     * SPEC ID of the ErfSpec the listener belongs to.
     *
     * @return spec id
     */
    @Override
    public String getSpecId() {
        // Returns null when no ErfSpec is assigned; once one is, the spec system is dereferenced
        // without a null check.
        return (erf != null) ? erf.getSpecSystem().getSPECID() : null;
    }

    /**
     * SPEC Rev of the ErfSpec the listener belongs to.
     *
     * @return spec rev
     */
    @Override
    public String getSpecRev() {
        return (erf != null) ? erf.getSpecSystem().getSPECREV() : null;
    }

    /**
     * toString of the listener for debug reasons.
     *
     * @return string
     */
    @Override
    public String toString() {
        if (erf != null) {
            // Only reached with an ErfSpec assigned, so the getters above return real values here
            // instead of their 0/null fallbacks.
            return MessageFormat.format("Listener for Erf {0}  {1}/{2}  {3}", getErfId(), getSpecId(), getSpecRev(), status);
        } else {
            return "Listerner not assigned to an ErfSpec.";
        }
    }

    /**
     * Current status of the listener.
     *
     * @return string
     */
    @Override
    public String getStatus() {
        return status;
    }

    /**
     * Update the current status of the listener.
     *
     * @param status new status
     */
    @Override
    public void setStatus(String status) {
        // No validation is done, so any string, including null, becomes the status that toString
        // and getStatus report.
        this.status = status;
    }

    /**
     * Assign the ErfSpec meta info to the listener.
     *
     * @param erf meta infos
     */
    @Override
    public void setMetaInfo(SerializableErfSpec erf) {
        this.erf = erf;
    }
}
