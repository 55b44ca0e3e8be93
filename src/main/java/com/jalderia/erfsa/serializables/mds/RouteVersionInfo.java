/*
 * Holds the list of MainPD versions for a product together with the one marked as the product
 * default. The default is picked once, in the constructor, as the first list entry whose isDefault
 * returns true.
 */
package com.jalderia.erfsa.serializables.mds;

import com.jalderia.erfsa.serializables.siview.setup.MainPD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MainPD> versions = new ArrayList<MainPD>();
    
    /**
     * Stays the placeholder created here when the list is null or no entry reports isDefault.
     */
    private MainPD productDefaultMainPD = new MainPD("");

    public RouteVersionInfo() {
        this(new ArrayList<MainPD>());
    }

    /**
     * A null list leaves both fields at their initial values. Entries are added to this object's
     * own list, so later changes to the caller's list do not affect it, but every entry must be
     * non-null because isDefault is called on each until a default is found.
     */
    public RouteVersionInfo(List<MainPD> versions) {
        if (versions != null) {
            for (MainPD mainPD: versions) {
                if (mainPD.isDefault()) {
                    productDefaultMainPD = mainPD;
                    break;
                }
            }
            
            this.versions.addAll(versions);
        }
    }
    
    /**
     * Returns the internal list itself, so changes through it alter this object's versions but not
     * the chosen default.
     */
    public List<MainPD> getMainPDVersions() {
        return versions;
    }
    
    public MainPD getProductDefaultMainPD() {
        return productDefaultMainPD;
    }
    
    @Override
    public String toString() {
        return " Versions: " + versions.size() + "  Product default MainPD: " + productDefaultMainPD;
    }
}
