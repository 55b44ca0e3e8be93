/*
 * Builds a modal dialog holding a twelve-step wizard that reads a CSV file, processes it, merges
 * it into an SQL template copied from a bundled resource, and writes the result to a file. The
 * constructor creates the five background tasks first, because the worker cards are built around
 * those task objects. It then creates the cards, the buttons and the label, and shows the first
 * card only after all of these exist. A single CurrentCardListener keeps the button states, the
 * "Step n of m" label and the per-card permission listener in step with the current card. Cards
 * exchange file names and result text through the binding map set on the wizard.
 */
package com.jalderia.ems.client.gui;

import com.jalderia.ems.client.util.PerformUserRoleCSVTask;
import com.jalderia.ems.client.util.ReadRawCSVTask;
import com.jalderia.ems.client.util.ReadTemplateTask;
import com.jalderia.ems.client.util.ReplaceTask;
import com.jalderia.ems.client.util.WriteFileTask;
import com.jalderia.erfsa.client.gui.workerwizard.BackgroundTask;
import com.jalderia.erfsa.client.gui.workerwizard.Wizard;
import com.jalderia.erfsa.client.gui.workerwizard.WorkerCardPanel;
import com.jalderia.erfsa.client.gui.workerwizard.events.CurrentCardEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.ExceptionEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.GoToPermissionEvent;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.CurrentCardListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.ExceptionListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.GoToPermissionListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ApprovalRoleAssociator extends JPanel implements UserRoleConstants {

    private static final long serialVersionUID = 1L;

    /**
     * The owner of this panel; setVisible on the panel is passed through to it, and the finish,
     * abort and close paths dispose of it.
     */
    private final JDialog dialog;
    private final Wizard wizard;

    private JLabel currentCardIndexLabel;
    private JButton helpButton;
    private JButton prevButton;

    private JButton nextButton;

    private JButton closeButton;

    /**
     * Each task is wrapped in a WorkerCardPanel in createWizardCards, so the tasks must be set
     * before that method runs.
     */
    private BackgroundTask readRawCSVTask = null;
    private BackgroundTask performCSVTask = null;
    private BackgroundTask readTemplateTask = null;
    private BackgroundTask replaceTask = null;
    private BackgroundTask writeFileTask = null;
    /**
     * Kept in a field so that all five tasks share one listener instance.
     */
    private ExceptionListener readTaskExceptionListener = null;

    /**
     * Because the dialog is modal, setVisible(true) blocks the caller until the dialog is hidden
     * or disposed.
     */
    @Override
    public void setVisible ( boolean aFlag ) {
        super.setVisible( aFlag );
        this.dialog.setVisible( aFlag );
    }

    /**
     * parent gives the owner frame and the centring position; filename prefills the first file
     * card and, with "csv" replaced by "sql", the write-file card.
     */
    public ApprovalRoleAssociator ( JComponent parent, String filename ) {

        // JOptionPane falls back to its shared root frame when parent sits in no frame, so the
        // dialog always has an owner.
        Frame frame = JOptionPane.getFrameForComponent( parent );
        this.dialog = new JDialog( frame );

        this.wizard = new Wizard();
        this.wizard.setBorder( BorderFactory.createTitledBorder( "" ) );

        // Must come before createWizardCards; otherwise the WorkerCardPanels would receive null
        // tasks.
        this.createTasks();

        this.createWizardCards( filename );

        this.createButtons();
        this.createOtherGuiStuff();
        // Five columns: help button, growing centred step label, then prev, next and close. Row
        // one holds the wizard spanning all five columns and takes the spare height. "u" and "r"
        // are MigLayout's unrelated and related gaps.
        this.setLayout( new MigLayout( "", "[]u[grow, center]u[]r[]r[]", "[grow]u[center]" ) );
        this.add( this.wizard, "spanx 5, grow, wrap" );
        this.add( this.helpButton, "" );
        this.add( this.currentCardIndexLabel, "" );
        this.add( this.prevButton, "" );
        this.add( this.nextButton, "" );
        this.add( this.closeButton, "" );

        this.dialog.getContentPane().add( this );
        this.dialog.setSize( new Dimension( 1024, 768 ) );
        this.dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        this.dialog.setTitle( "UserRole CSV Reader" );
        this.dialog.setModal( true );
        this.dialog.setLocationRelativeTo( parent );

        // Runs last because the card listener and setButtonState read the buttons and the label,
        // which are null until createButtons and createOtherGuiStuff have run.
        this.wizard.showFirst();
        this.setButtonState();
    }

    private void createTasks ( ) {
        // exceptions of the background tasks are ignored
        this.readTaskExceptionListener = new ExceptionListener() {

            @Override
            public void exceptionThrown ( ExceptionEvent e ) {
            }
        };
        this.readRawCSVTask = new ReadRawCSVTask();
        this.addExceptionHandling( this.readRawCSVTask, this.readTaskExceptionListener );
        this.performCSVTask = new PerformUserRoleCSVTask();
        this.addExceptionHandling( this.performCSVTask, this.readTaskExceptionListener );
        this.readTemplateTask = new ReadTemplateTask();
        this.addExceptionHandling( this.readTemplateTask, this.readTaskExceptionListener );
        this.replaceTask = new ReplaceTask();
        this.addExceptionHandling( this.replaceTask, this.readTaskExceptionListener );
        this.writeFileTask = new WriteFileTask();
        this.addExceptionHandling( this.writeFileTask, this.readTaskExceptionListener );

    }

    private void addExceptionHandling ( BackgroundTask task, ExceptionListener excListener ) {
        if ( excListener != null ) {
            task.removeExceptionListener( excListener );
        }
        task.addExceptionListener( excListener );
    }

    private void createWizardCards ( String filename ) {

        // One listener is moved from card to card, so only permission changes on the current card
        // refresh the buttons.
        GoToPermissionListener gotoListener = new GoToPermissionListener() {

            @Override
            public void goToPermissionChanged ( GoToPermissionEvent e ) {
                ApprovalRoleAssociator.this.setButtonState();
            }
        };

        // "Wizard" is the same string as THE_WIZARD, so cards can reach the wizard through their
        // binding.
        HashMap<String, Object> binding = new HashMap<>();
        binding.put( "Wizard", this.wizard );
        this.wizard.setBinding( binding );

        this.wizard.addCurrentCardListener( new CurrentCardListener() {

            @Override
            public void currentCardChanged ( CurrentCardEvent e ) {

                switch( e.getEventKind() ) {
                    case CARD_CHANGED:

                        ApprovalRoleAssociator.this.setButtonState();
                        // The old card can be null, so it is checked before the listener is
                        // removed; the new card is used without a check.
                        if ( e.getOldCard() != null ) {
                            e.getOldCard().removeGoToPermissionListener( gotoListener );
                        }
                        e.getNewCard().addGoToPermissionListener( gotoListener );

                        // The index is zero-based, so with the twelve cards added below the first
                        // card shows "Step 1 of 12" and the last shows "Step 12 of 12".
                        ApprovalRoleAssociator.this.currentCardIndexLabel.setText( String.format( "Step %d of %d", ApprovalRoleAssociator.this.wizard.getCurrentCardIndex() + 1,
                                                                                                 ApprovalRoleAssociator.this.wizard.getCardCount() ) );
                        break;
                    // Finishing and aborting both end by disposing of the dialog, which releases a
                    // caller blocked on the modal setVisible(true).
                    case WIZARD_FINISHED:
                        JOptionPane.showMessageDialog( ApprovalRoleAssociator.this.dialog, "Thanks for using Approver Role wizard.", "Finished", JOptionPane.INFORMATION_MESSAGE );
                        ApprovalRoleAssociator.this.dialog.setVisible( false );
                        ApprovalRoleAssociator.this.dialog.dispose();
                        break;
                    case WIZARD_ABORTED:
                        JOptionPane.showMessageDialog( ApprovalRoleAssociator.this.dialog, "The Wizard has been aborted. Bye.", "FYI", JOptionPane.INFORMATION_MESSAGE );
                        ApprovalRoleAssociator.this.dialog.setVisible( false );
                        ApprovalRoleAssociator.this.dialog.dispose();
                        break;
                    default:
                        break;
                }

            }
        } );

        // Each card is added with a null first argument, in flow order: CSV name, raw read and its
        // result, processing and its result, template name, template read and its content,
        // replacement and its result, output name, and the write task.
        this.wizard.addAfter( null, new FileSelectCard( FILESELECT_CARD, filename, "read in File" ) );

        this.wizard.addAfter( null, new WorkerCardPanel( READRAW_CARD, this.readRawCSVTask ) );
        this.wizard.addAfter( null, new ReadResultCard( READRAW_RESULT_CARD, "Read CSV Raw Result" ) );

        this.wizard.addAfter( null, new WorkerCardPanel( PERFORM_CSV_CARD, this.performCSVTask ) );
        this.wizard.addAfter( null, new ReadResultCard( PERFORM_CSV_RESULT_CARD, "Perform CSV Result" ) );

        // templatePath runs here while the constructor is still running, so a failure to copy the
        // template makes the constructor throw an IllegalStateException.
        this.wizard.addAfter( null,
                              new FileSelectCard( FILETEMPLATE_CARD,
                                      templatePath(),
                                      "put it into template" ) );
        this.wizard.addAfter( null, new WorkerCardPanel( READTEMPLATE_CARD, this.readTemplateTask ) );
        this.wizard.addAfter( null, new ReadResultCard( TEMPLATECONTENT_CARD, "Template" ) );
        this.wizard.addAfter( null, new WorkerCardPanel( REPLACE_CARD, this.replaceTask ) );
        this.wizard.addAfter( null, new ReadResultCard( RESULT_CARD, "Result" ) );

        // String.replace changes every occurrence, not just the extension: "csv/roles.csv" becomes
        // "sql/roles.sql".
        this.wizard.addAfter( null, new FileSelectCard( FILEWRITE_CARD, filename.replace( "csv", "sql" ), "write to File" ) );
        this.wizard.addAfter( null, new WorkerCardPanel( FILEWRITE_CARD2, this.writeFileTask ) );

    }

    /**
     * Copies the bundled template to a temporary file so that it can be opened by path.
     */
    private static String templatePath ( ) {
        // The resource name has no leading slash, so it is resolved relative to this class's
        // package.
        try ( InputStream in = ApprovalRoleAssociator.class.getResourceAsStream( "template_erf_user_role.sql" ) ) {
            // createTempFile makes a new empty file with a unique name between the prefix and
            // ".sql"; deleteOnExit removes it when the JVM shuts down normally.
            File tmp = File.createTempFile( "template_erf_user_role", ".sql" );
            tmp.deleteOnExit();
            // REPLACE_EXISTING is required because createTempFile has already created the target;
            // without it Files.copy throws FileAlreadyExistsException.
            Files.copy( in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING );
            return tmp.getPath();
        } catch ( IOException e ) {
            // Wrapped in an unchecked exception so that the method can be called inline as a
            // constructor argument.
            throw new IllegalStateException( e );
        }
    }

    private void createButtons ( ) {
        this.helpButton = new JButton( "Help" );
        this.helpButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed ( ActionEvent e ) {

                JOptionPane.showMessageDialog( ApprovalRoleAssociator.this.dialog,
                                               "Uhm, well... it seems I'm just too lazy to write doc stuff. So... let's face it. You're on your own!", "FAIL!",
                                               JOptionPane.INFORMATION_MESSAGE );

            }
        } );
        this.prevButton = new JButton( "Previous" );
        this.prevButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed ( ActionEvent e ) {
                ApprovalRoleAssociator.this.wizard.showPrevious();
            }
        } );
        this.nextButton = new JButton( "Next" );
        this.nextButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed ( ActionEvent e ) {
                ApprovalRoleAssociator.this.wizard.showNext();
            }
        } );
        this.closeButton = new JButton( "Close" );
        this.closeButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed ( ActionEvent e ) {

                // Only an explicit Yes closes the dialog; No or closing the confirmation leaves
                // the wizard open.
                int res = JOptionPane.showConfirmDialog( ApprovalRoleAssociator.this.dialog, "Are you sure you want to close the setup wizard?", "Close?", JOptionPane.YES_NO_OPTION );
                if ( res == JOptionPane.YES_OPTION ) {
                    ApprovalRoleAssociator.this.dialog.setVisible( false );
                    ApprovalRoleAssociator.this.dialog.dispose();
                }

            }
        } );

        // Called after all four buttons exist, since it reads their preferred sizes.
        this.equalizeButtonSizes();
    }

    private void createOtherGuiStuff ( ) {

        this.currentCardIndexLabel = new JLabel();
        this.currentCardIndexLabel.setHorizontalAlignment( SwingConstants.CENTER );

    }

    /**
     * Gives every button the largest preferred width and the largest preferred height. For
     * example, widths 60, 80, 60, 62 and height 25 give each button 80 by 25. All four buttons
     * share one Dimension object.
     */
    private void equalizeButtonSizes ( ) {
        double width = 0;
        double height = 0;
        List<Component> equalButtons = new LinkedList<>();
        equalButtons.add( this.helpButton );
        equalButtons.add( this.prevButton );
        equalButtons.add( this.nextButton );
        equalButtons.add( this.closeButton );
        for ( Component c : equalButtons ) {
            width = Math.max( width, c.getPreferredSize().getWidth() );
            height = Math.max( height, c.getPreferredSize().getHeight() );
        }
        Dimension psize = new Dimension();
        psize.setSize( width, height );
        for ( Component c : equalButtons ) {
            c.setPreferredSize( psize );
        }

    }

    private void setButtonState ( ) {
        // Previous needs both the card's permission and a card before it; Next depends only on
        // permission.
        this.prevButton.setEnabled( this.wizard.isGoToPreviousAllowed() && this.wizard.hasPrevious() );
        this.nextButton.setEnabled( this.wizard.isGoToNextAllowed() );
        // The label turns to "Finish" when no card follows the current one.
        this.nextButton.setText( this.wizard.hasNext() ? "Next" : "Finish" );
    }

}
