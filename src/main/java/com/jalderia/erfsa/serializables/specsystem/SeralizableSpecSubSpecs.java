/*
 * Ordered list of sub-spec entries, each a triple of spec id, revision and type. addSubSpec
 * appends a triple, and the getters read one field of the entry at a given index, counting from
 * zero in insertion order.
 */
package com.jalderia.erfsa.serializables.specsystem;

import java.io.Serializable;
import java.util.Vector;

public class SeralizableSpecSubSpecs implements Serializable {
    
    private static final long serialVersionUID = 1L;
    /**
     * Each inner Vector holds exactly three strings at positions 0, 1 and 2, because addSubSpec is
     * the only method that adds to this list.
     */
    private Vector<Vector<String>> v;
    
    public SeralizableSpecSubSpecs() {
        this.v = new Vector<Vector<String>>();
    }
    
    @Override
    public String toString() {
        // Each entry adds a space before each of its three parts, so one entry ("A", "1", "T")
        // gives " A 1 T". An empty list gives "".
        String s = "";
        for (int i = 0; i < this.size(); i++) 
            s = s + " " + this.getSpecId(i) + " " + this.getSpecRev(i) + " " + this.getSpecType(i);
        return s;
    }
    
    public int size() {
        return this.v.size(); 
    }
    
    /**
     * An index outside 0..size()-1 makes Vector.get throw ArrayIndexOutOfBoundsException.
     */
    public String getSpecId(int i) {
        return this.get(i).get(0);
    }
    
    public String getSpecRev(int i) {
        return this.get(i).get(1);
    }
    
    public String getSpecType(int i) {
        return this.get(i).get(2);
    }
    
    public void addSubSpec(String specid, String specrev, String spectype) {
        Vector<String> v1 = new Vector<String>();
        v1.add(specid);
        v1.add(specrev);
        v1.add(spectype);
        this.v.add(v1);
    }
    
    private Vector<String> get(int i) {
        return this.v.get(i);
    }
}
