/*
 * Contract for layout settings objects with apply and revert operations.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

public interface JGraphLayoutSettings {

    public void revert();

    public void apply();

}
