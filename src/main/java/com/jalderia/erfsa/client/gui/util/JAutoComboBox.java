package com.jalderia.erfsa.client.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * JComboBox that provides text completion based on the provided list
 * Use setNurListeneintraege(true) to use the list elements only
 */


public class JAutoComboBox extends JComboBox implements KeyListener {
	/**
	 * Current default value, used when the input is reset
	 */
	private String defaultValue = "";
	
    boolean nurListeneintraege = true; // If true, only values in the list can be selected,
                                     // also empty inputs are then denied
    boolean grossKlein = false;        // ignore or not upper and lower cases    
    /**
     * Used as the minimum, preferred and maximum size, so layouts cannot stretch or shrink the box
     * (200x25 unless changed).
     */
    Dimension comboSize = new Dimension( 200, 25 );

    //==================================================================================== 
    // Constructors
    //==================================================================================== 
    public JAutoComboBox() {
        //------------------------------------------------------------------------------------ 
        // Make This Auto Populate I.e. use own editor 
        //------------------------------------------------------------------------------------ 
        setEditable( true );
        // The editor is set before the key listener is added, so getEditor() returns the new text
        // field and the listener lands on it.
        setEditor( new AutoComboBoxEditor() );
        getEditor().getEditorComponent().addKeyListener( this );
        setComboSize();
    }

    public JAutoComboBox( Object[] items ) {
        //------------------------------------------------------------------------------------ 
        // Constructor With Array List Of Possible Search Terms Supplied
        //------------------------------------------------------------------------------------ 
        super( items );

        //------------------------------------------------------------------------------------ 
        // Make This Auto Populate I.e. use own editor 
        //------------------------------------------------------------------------------------ 
        setEditable( true );
        setEditor( new AutoComboBoxEditor() );
        getEditor().getEditorComponent().addKeyListener( this );
        setComboSize();
    }

    /**
     * Unlike the other constructors, this one keeps the look-and-feel editor instead of
     * AutoComboBoxEditor.
     */
    public JAutoComboBox( Vector items ) {
        //------------------------------------------------------------------------------------ 
        // Constructor With Vector List Of Possible Search Terms Supplied
        //------------------------------------------------------------------------------------ 
        super( items );

        setEditable( true );
        getEditor().getEditorComponent().addKeyListener( this );
        setComboSize();
    }
    //==================================================================================== 
    // end - Constructors
    //==================================================================================== 


	/* Select internal editor text */
    protected void resetSelection() {
        //------------------------------------------------------------------------------------ 
        // Selects All The Input Text In The Editor Of The Combo Box
        //------------------------------------------------------------------------------------ 
        JTextField safeTxtField = ( JTextField ) getEditor().getEditorComponent();
        
        safeTxtField.selectAll();       
    }

    /**
     * This is the typed text, which can differ from the selected item while the user is
     * completing.
     */
    public String getCurrentText() {
        //------------------------------------------------------------------------------------ 
        // Returns The Value In The Input Portion Of The Combo Box
        //------------------------------------------------------------------------------------ 
        JTextField safeTxtField = ( JTextField ) getEditor().getEditorComponent();
        if ( safeTxtField != null ) {
            return safeTxtField.getText();
        }else {
            return null;
        }
    }
    
    /**
     * After each selection the whole editor text is selected, so the next typed character replaces
     * it.
     */
    @Override
    public void setSelectedItem( Object anObject ) {
        super.setSelectedItem( anObject );
        resetSelection();
    }
    
	/**
	 * Set the width and height of the combo box
	 */
    public void setComboDimension( Dimension nComboSize ){
        //------------------------------------------------------------------------------------ 
        // Change The Dimension Of The Combo Box
        //------------------------------------------------------------------------------------ 
        this.comboSize = nComboSize;
        setComboSize();
    }
    
    public Dimension getComboDimension(){
        //------------------------------------------------------------------------------------ 
        // Get The Dimension Of The Combo Box
        //------------------------------------------------------------------------------------ 
        return comboSize;
    }
    
    private void setComboSize(){
        //------------------------------------------------------------------------------------ 
        // Set The Size Of The Combo Box
        //------------------------------------------------------------------------------------ 
        setMaximumSize( this.comboSize );
        setMinimumSize( this.comboSize );
        setPreferredSize( this.comboSize );
    }


    /** Setter for property nurListeneintraege.
     * @param nNurListeneintraege New value of property nurListeneintraege.
     *
     * Schaltet um, dass (true, default) nur Daten aus der ComboBox eingegeben werden kann, oder alles (false)
     * Default is "true"
     */
    public void setNurListeneintraege(boolean nNurListeneintraege) {
        nurListeneintraege = nNurListeneintraege;
    }
    

    /** Getter for property nurListeneintraege.
     * @return Value of property nurListeneintraege.
     *
     */
    public boolean isNurListeneintraege() {
        return nurListeneintraege;
    }
    

    /** Setter for property grossKlein.
     * @param nGrossKlein New value of property grossKlein.
     *
     * Schalted den Vergleich in Groß-/Klein schreibung 
     * default is "false"
     */
    public void setGrossKlein(boolean nGrossKlein) {
        grossKlein = nGrossKlein;
    }
    

    /** Getter for property grossKlein.
     * @return Value of property grossKlein.
     *
     */
    public boolean isGrossKlein() {
        return grossKlein;
    }
    
	//====================================================================================
	// Implementation of KeyListener interface
	//====================================================================================
	@Override
	public void keyReleased( KeyEvent e ) { }
	/**
	 * Any key press opens the popup. Delete is consumed so the text field does not also delete
	 * characters, and the input is reset instead.
	 */
	@Override
	public void keyPressed( KeyEvent e ) {
		if( !isPopupVisible() )
			setPopupVisible( true );
			
		if( e.getKeyCode() == KeyEvent.VK_DELETE ) {
			resetInput();
			e.consume();
		}
	}
	
	/**
	 * The search prefix is the text before the selection start plus the typed character. For
	 * "Apple" with "ple" selected (start 2), typing 'r' searches "Apr". Backspace drops one
	 * character: with start 3 it searches "Ap". An empty result resets the input.
	 */
	@Override
	public void keyTyped( KeyEvent e ) {
		int nPos = -1;
		String search = null;
		
		JTextField textFeld = ( JTextField ) getEditor().getEditorComponent();
		nPos = textFeld.getSelectionStart();
		
		if( nPos != -1 ) {
			if( e.getKeyChar() == KeyEvent.VK_BACK_SPACE ) {
				search = textFeld.getText().substring( 0, nPos == 0 ? nPos : nPos -1 );
				if( search.equals( "" ) ) {
					resetInput();
					e.consume();
					return;					
				}
			} else {
				search = textFeld.getText().substring( 0, nPos );
				search = search + e.getKeyChar();
			}
	
			// Search first Matching Element
			findAndSel( search, e );		
		} else {
			setSelectedIndex( -1 );
		}
	}

	/**
	 * Completes to the first matching item and selects the completed tail, so further typing
	 * overwrites it. The event is consumed because the text already holds the typed character.
	 * With no match, list-only mode consumes the key so the character is rejected; otherwise it is
	 * inserted normally.
	 */
	protected void findAndSel( String search, KeyEvent e ) {
		JTextField textFeld = ( JTextField )getEditor().getEditorComponent();
	
		String found;
		int start = 0;
		
		int index = findString( search, start );
		if( index == -1 )
			index = findString( search, start - 1 );
			
		if( index == -1 )
			index = findString( search, 0 );
			
		if( index != -1 ) {
			found = getModel().getElementAt( index ).toString();
				
			setSelectedIndex( index );
			textFeld.setText( found );
			// The caret goes to the prefix end first, so the two calls below give a selection from
			// prefix end to item end. For "Ap" completing to "Apple", that is 2..5.
			textFeld.setCaretPosition( search.length() );
			
			textFeld.setSelectionEnd( found.length() );
			textFeld.setSelectionStart( search.length() );
	
			e.consume();
		} else if( isNurListeneintraege() ) {
			e.consume();
		}	
	}
	
	/**
	 * @return The index of first occurrence of search in getModel
	 * from start. -1 if not found.
	 */
	protected int findString( String search, int start ) {
		ComboBoxModel cbm = getModel();
	
		if( start < 0 )
			start = 0;
					
		for( int i = start; i < cbm.getSize(); i++ ) {
			if( isGrossKlein() ) {
				if( cbm.getElementAt( i ).toString().startsWith( search ) ) {
					return i;
				}
			} else {
				if( cbm.getElementAt( i ).toString().toLowerCase().startsWith( search.toLowerCase() ) ) {
					return i;
				}	
			}
		}

		return -1;
	}
	
	/**
	 * In free-entry mode, shows defaultValue and selects it; a null defaultValue shows empty text
	 * and leaves nothing selected. In list-only mode, shows the first item with all its text
	 * selected, so that mode needs at least one item.
	 */
	protected void resetInput() {
		JTextField textFeld = ( JTextField )getEditor().getEditorComponent();
	
		if( !isNurListeneintraege() ) {
			textFeld.setText( defaultValue != null ? defaultValue : "" );
			textFeld.setCaretPosition( 0 );
			setSelectedIndex( -1 );
			
			if (defaultValue != null)
			    setSelectedItem(defaultValue);
		} else {
			textFeld.setText( getModel().getElementAt( 0 ).toString() );
			setSelectedIndex( 0 );

		    textFeld.setSelectionEnd( textFeld.getText().length() );
		    textFeld.setSelectionStart( 0 );
		}
	}   

	//====================================================================================
	// JAutoComboBox.AutoComboBoxEditor class implementation 
	//====================================================================================
       /**
	* A subclass of BasicComboBoxEditor using a borderless general purpose text field.
	*/
	static class AutoComboBoxEditor extends BasicComboBoxEditor implements ComboBoxEditor {
		protected JTextField myEditor = UIFactory.createGeneralPurposeTextField( new JTextField( "", 9 ) );

		public AutoComboBoxEditor() {
			myEditor.setBorder( null );
			// The inherited editor field is pointed at the same text field, so
			// BasicComboBoxEditor's getItem and setItem work on the field that is displayed.
			editor = myEditor;
		}

		@Override
		public Component getEditorComponent() {
			return myEditor;
		}
	}
	
	/** Setter for property defaultValue
	 * @param value New value of property defaultValue.
	 *
	 * Set the default value for this JAutoComboBox - it is shown when the input is reset
	 */
	public void setDefaultValue(String value) {
		defaultValue = value;
	}

	public String getDefaultValue(){
		return defaultValue;
	}    
}
