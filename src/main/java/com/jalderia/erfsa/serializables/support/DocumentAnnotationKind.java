/*
 * Severity levels, each with a numeric rank and display colours. getWorstAnnotationKind compares
 * the ranks, and DEBUG (1500) ranks between INFO and WARNING. Every constant passes null as its
 * foreground colour, so getForegroundColor(fallback) always returns the fallback.
 */
package com.jalderia.erfsa.serializables.support;

import java.awt.Color;

public enum DocumentAnnotationKind {

    INFO(1_000, null, new Color(166, 232, 150)),
    DEBUG(1_500, null, new Color(150, 150, 255)),
    WARNING(2_000, null, new Color(255, 255, 128)),
    ERROR(3_000, null, new Color(255, 150, 150));

    private int value;
    private Color backgroundColor;
    private Color foregroundColor;
    
    /**
     * The parameters come foreground first and then background, the reverse of the order in which
     * the fields are declared.
     */
    private DocumentAnnotationKind(int value, Color foregroundColor, Color backgroundColor) {
        this.value = value;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }
    
    public int getValue() {
        return value;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getForegroundColor(Color fallback) {
        return ((foregroundColor == null) ? fallback : foregroundColor);
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getBackgroundColor(Color fallback) {
        return ((backgroundColor == null) ? fallback : backgroundColor);
    }

    @Override
    public String toString() {
        // Capitalizes only the first letter of the constant name, so WARNING becomes "Warning".
        String s = super.toString();
        
        return s.substring(0, 1) + s.substring(1).toLowerCase();
    }
}
