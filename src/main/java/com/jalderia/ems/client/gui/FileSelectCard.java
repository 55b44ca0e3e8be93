/*
 * Provides one wizard step with a labelled text field for a file name. Next is allowed only while
 * the field is non-empty. When the user moves forward, the card stores the text in the binding
 * under a key chosen by the card id.
 */
package com.jalderia.ems.client.gui;

import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.util.Helper;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileSelectCard extends WizardCardPanel implements UserRoleConstants {

    private static final long serialVersionUID = 1L;

    JTextField txtFilename = new JTextField( 60 );

    public FileSelectCard ( String id, String filename, String filelable ) {

        super( id, false, false );

        // Every file card except the first lets the user go back.
        if ( !id.equals( FILESELECT_CARD ) ) {
            this.setGoToPreviousAllowed( true );
        }
        // A prefilled name enables Next at once, because the document listener reacts only to
        // later edits.
        if ( filename != null && filename.length() > 0 ) {
            this.txtFilename.setText( filename );
            this.setGoToNextAllowed( true );
        }
        else {
            if ( id.equals( FILEWRITE_CARD ) ) {
                filename = Helper.getFilenameWithoutExtension( filename ) + ".sql";
                this.txtFilename.setText( filename );
                this.setGoToNextAllowed( true );
            }
        }

        // Every edit repeats the same check: Next is allowed only while the text length is above
        // zero, so deleting the last character disables it and typing one character enables it
        // again.
        this.txtFilename.getDocument().addDocumentListener( new DocumentListener() {

            @Override
            public void insertUpdate ( DocumentEvent e ) {
                boolean nextAllowed = e.getDocument().getLength() > 0;
                FileSelectCard.this.setGoToNextAllowed( nextAllowed );
            }

            @Override
            public void removeUpdate ( DocumentEvent e ) {
                boolean nextAllowed = e.getDocument().getLength() > 0;
                FileSelectCard.this.setGoToNextAllowed( nextAllowed );
            }

            @Override
            public void changedUpdate ( DocumentEvent e ) {
                boolean nextAllowed = e.getDocument().getLength() > 0;
                FileSelectCard.this.setGoToNextAllowed( nextAllowed );
            }
        } );

        // FlowLayout keeps the label and the 60-column field side by side at their preferred
        // sizes.
        this.setLayout( new FlowLayout() );
        this.add( new JLabel( filelable ) );
        this.add( this.txtFilename );
    }

    @Override
    protected boolean onEnterFromPrevious ( ) {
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

        if ( this.getId().equals( FILESELECT_CARD ) ) {
            this.getBinding().put( CSVFILENAME, this.txtFilename.getText() );
            this.getBinding().put( CSVSEPARATOR, ',' );
        }
        else if ( this.getId().equals( FILETEMPLATE_CARD ) ) {
            this.getBinding().put( TEMPLATEFILENAME, this.txtFilename.getText() );
        }
        else if ( this.getId().equals( FILETEMPLATE_CARD ) ) {
            this.getBinding().put( TEMPLATEFILENAME, this.txtFilename.getText() );
        }
        else if ( this.getId().equals( FILEWRITE_CARD ) ) {
            this.getBinding().put( TEMPLATEFILENAME, this.txtFilename.getText() );
        }
        return true;

    }

}
