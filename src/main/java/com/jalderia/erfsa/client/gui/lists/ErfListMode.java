package com.jalderia.erfsa.client.gui.lists;

/**
 * Defines the possible modes of the Erf list panel.
 */
public enum ErfListMode {

    MY_TASKS("MyTasks", "My Tasks"),
    ALL_ERFS("AllERFs", "All ERFs"),
    MY_ERFS("MyERFs", "My ERFs");

    /**
     * Stable key for lookups and persistence, independent of the display text.
     */
    private final String identifier;

    /**
     * Text shown in the GUI and returned by toString(); use the identifier instead for lookups.
     */
    private final String guiText;

    private ErfListMode(String identifier, String guiText) {
        this.identifier = identifier;
        this.guiText = guiText;
    }

    @Override
    public String toString() {
    	return guiText;
    }

    public String getIdentifier() {
        return identifier;
    }
}
