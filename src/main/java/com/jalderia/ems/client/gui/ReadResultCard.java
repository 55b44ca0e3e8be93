/*
 * Provides one wizard step that shows text produced by earlier steps in a scrollable text area. On
 * entry from the previous card it picks a binding key by card id and loads that value. Entry from
 * the next card keeps the text already shown.
 */
package com.jalderia.ems.client.gui;

import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ReadResultCard extends WizardCardPanel implements UserRoleConstants {

    private static final long serialVersionUID = 1L;

    JTextArea txt = new JTextArea();

    /**
     * Protected, so it can be created only from this package or from a subclass.
     */
    protected ReadResultCard ( String id, String label ) {

        super( id, true, true );

        this.setLayout( new BorderLayout() );
        this.add( new JLabel( label ), BorderLayout.NORTH );
        this.add( new JScrollPane( this.txt ), BorderLayout.CENTER );

    }

    @Override
    protected boolean onEnterFromPrevious ( ) {

        StringBuilder sbResult = null;
        String res = null;

        if ( this.getId().equals( PERFORM_CSV_RESULT_CARD ) ) {
            sbResult = (StringBuilder) this.getBinding().get( ENTRIES );
        }
        else if ( this.getId().equals( READRAW_RESULT_CARD ) ) {
            sbResult = (StringBuilder) this.getBinding().get( RAWENTRIES );
        }
        else if ( this.getId().equals( TEMPLATECONTENT_CARD ) ) {
            sbResult = (StringBuilder) this.getBinding().get( TEMPLATEENTRIES );
        }
        else if ( this.getId().equals( RESULT_CARD ) ) {
            res = (String) this.getBinding().get( RESULT );
        }

        // On the result card sbResult stays null, so the area is cleared first and then filled
        // from res below.
        if ( sbResult == null ) {
            this.txt.setText( "" );
        }
        else {
            this.txt.setText( sbResult.toString() );
        }

        if ( res != null ) {
            this.txt.setText( res );
        }

        return true;

    }

    @Override
    protected boolean onEnterFromNext ( ) {
        return true;

    }

    @Override
    protected boolean onExitToPrevious ( ) {
        return true;

    }

    @Override
    protected boolean onExitToNext ( ) {
        return true;

    }

}
