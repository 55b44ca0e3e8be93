/*
 * Severity levels carried by validators and validation result items.
 */
package com.jalderia.erfsa.bl.validation;

public enum ValidationSeverity {
    Fatal,
    Error,
    Warning,
    AutoApproval
}
