/*
 * Base panel for a wizard shown in its own non-modal JDialog, with a Wizard of cards on top and a
 * row holding a step label and Previous, Next and Close buttons. The constructor runs a fixed
 * order: build the dialog, build the wizard and its cards, lay out the panel, show the first card,
 * then set the buttons. Subclasses supply the title, the dialog size, the cards and the abort,
 * close and finish handling. The button states follow card-change events and the go-to permission
 * events of whichever card is current.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.Wizard;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.client.gui.workerwizard.events.CurrentCardEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.GoToPermissionEvent;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.CurrentCardListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.GoToPermissionListener;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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

public abstract class AbstractWizardDialog extends JPanel
{
	private static final long serialVersionUID = -2599343492098335654L;
	protected ErfsaService service;
	protected final SerializableErfSpec spec;
	protected JDialog dialog;
	protected Wizard wizard;
    
    private JLabel currentCardIndexLabel;
    private JButton prevButton;
    private JButton nextButton;
    private JButton closeButton;
	
    /**
     * True when there is no parent component; it decides the dialog's close behaviour and is
     * passed to the cards through the bindings.
     */
    protected boolean standalone = false;
    
    /**
     * Only subclasses change these flags; this class leaves them false and only reads them back in
     * wasAborted and wasClosed.
     */
    protected boolean aborted = false;
    protected boolean closed = false;

	
	/**
	 * Showing or hiding the panel does the same to its dialog, which the constructor creates.
	 */
	@Override
	public void setVisible( boolean aFlag )
	{
		super.setVisible(aFlag);
		dialog.setVisible(aFlag);
	}

	public AbstractWizardDialog( JComponent parent, ErfsaService service, SerializableErfSpec spec )
	{
		// Both values go into the bindings that the cards receive, so neither may be null.
		if (service == null || spec == null)
		{
			throw new IllegalArgumentException("The setup wizard needs the Erfsa service and an ERF spec.");
		}

		this.spec = spec;
		this.service = service;
		standalone = parent == null;
		// initDialog calls the abstract getTitle and setDialogDimensions while the constructor is
		// running, before the subclass's own field initializers have run.
		initDialog( parent );
		initWizard();
		// initGUI must come before showFirst, because the card-change listener calls
		// setButtonState and sets the step label, and both use components created here.
		initGUI();
		wizard.showFirst();
		setButtonState();
	}
	
	private void initDialog( JComponent parent )
	{
        final WindowListener winListen = createWindowListener();
        
		final Frame frame = createFrame(parent, winListen);
		dialog = new JDialog( frame );
		dialog.getContentPane().add(this);
		setDialogDimensions();
		// With no parent, closing the window disposes the dialog; with a parent, closing does
		// nothing by default and handleAbort runs through the window listener on both the dialog
		// and the parent's frame.
		if( parent == null )
			dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		else
		{
			dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
			dialog.addWindowListener(winListen);
            frame.addWindowListener(winListen);
		}
		
		dialog.setTitle( getTitle() );
		dialog.setModal( false );
		dialog.setLocationRelativeTo ( parent );
	}
	
    private Frame createFrame(JComponent parent, final WindowListener winListen)
    {
        // With a null parent, JOptionPane returns its shared root frame, so the listener is
        // attached to that frame.
        final Frame frame = JOptionPane.getFrameForComponent( parent );
        frame.addWindowListener(winListen);
        return frame;
    }

    private WindowListener createWindowListener()
    {
        return new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                handleAbort();
            }
        };
    }

	private void initGUI()
	{
		createButtons();
		createOtherGuiStuff();
		
        // Five columns: a filler, a growing centred column for the step label and three buttons.
        // The first row grows to hold the wizard, which spans all five columns.
        setLayout(new MigLayout("", "[]u[grow, center]u[]r[]r[]", "[grow]u[center]"));
        
        add(wizard, "spanx 5, grow, wrap");
        // The empty label fills the first column so that the step label lands in the growing
        // centred column.
        add(new JLabel(), ""); // dummy
        add(currentCardIndexLabel, "");
        add(prevButton, "");
        add(nextButton, "");
        add(closeButton, "");
	}
	
	private void createOtherGuiStuff()
	{
		this.currentCardIndexLabel = new JLabel();
		currentCardIndexLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	private void createButtons()
	{
		prevButton = new JButton("Previous");
		prevButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				wizard.showPrevious();
			}
		});
		
		nextButton = new JButton("Next");
		nextButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				wizard.showNext();
			}
		});
		
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				handleClosingBeforeEnd();
			}
		});
		
		equalizeButtonSizes();
	}
	
	/**
	 * All three buttons get the largest preferred width and height, for example 80x25, 60x25 and
	 * 70x25 all become 80x25. The sizes come from the texts at creation, so changing Next to
	 * Finish later does not recompute them.
	 */
	private void equalizeButtonSizes()
	{
		double width = 0;
		double height = 0;
		List<Component> equalButtons = new LinkedList<Component>();
		equalButtons.add(prevButton);
		equalButtons.add(nextButton);
		equalButtons.add(closeButton);
		for (Component c : equalButtons)
		{
			width = Math.max(width, c.getPreferredSize().getWidth());
			height = Math.max(height, c.getPreferredSize().getHeight());
		}
		Dimension psize = new Dimension();
		// Dimension.setSize with double values rounds each one up to a whole pixel.
		psize.setSize(width, height);
		for (Component c : equalButtons)
			c.setPreferredSize(psize);
	}

	private void setButtonState()
	{
		// Previous needs both the wizard's permission and an earlier card; Next depends only on
		// permission, and on the last card it is relabelled Finish.
		prevButton.setEnabled(wizard.isGoToPreviousAllowed() && wizard.hasPrevious());
		nextButton.setEnabled(wizard.isGoToNextAllowed());
		nextButton.setText(wizard.hasNext() ? "Next" : "Finish");
	}
	
	private void initWizard()
	{
		wizard = new Wizard();
        wizard.setBorder(BorderFactory.createTitledBorder(""));
        wizard.setBinding(getBindings());

		createWizardCards();
	}
	
	private void createWizardCards()
	{
		// A single listener is moved from the old card to the new card on each change, so only the
		// current card's permission changes update the buttons.
		final GoToPermissionListener gotoListener = new GoToPermissionListener()
		{
			@Override
			public void goToPermissionChanged(GoToPermissionEvent e)
			{
				setButtonState();
			}
		};
		
        wizard.addCurrentCardListener(new CurrentCardListener()
        {

			@Override
			public void currentCardChanged(CurrentCardEvent e)
			{
				switch (e.getEventKind())
				{
				case CARD_CHANGED:
					setButtonState();
					if (e.getOldCard() != null)
						e.getOldCard().removeGoToPermissionListener(gotoListener);
					e.getNewCard().addGoToPermissionListener(gotoListener);
					// The card index counts from zero, so index 0 of 3 cards shows "Step 1 of 3".
					currentCardIndexLabel.setText(String.format("Step %d of %d", new Object[] {
							wizard.getCurrentCardIndex() + 1, wizard.getCardCount() }));
					break;
				case WIZARD_FINISHED:
					handleNormalEnd();
					break;
				default:
					break;
				}
			}
		});
        
        for (WizardCardPanel card : getWizardCards())
        	wizard.addAfter(null, card);
	}

	/**
	 * The wizard is created just before this is called, and standalone is already set by the
	 * constructor, so neither entry is stale; subclasses may override this to add entries.
	 */
	protected HashMap<String, Object> getBindings()
	{
		HashMap<String, Object> binding = new HashMap<String, Object>();
		binding.put("TheWizard", wizard);
		binding.put("ErfsaInterface", service);
		binding.put("SerializableErfSpec", spec);
		binding.put("StandaloneApplication", standalone);
		return binding;
	}
	
	protected abstract String getTitle();
    
	protected abstract void setDialogDimensions();
    
    protected abstract List<WizardCardPanel> getWizardCards();

	protected abstract void handleClosingBeforeEnd();
	
    /** @return true if abort was successful */
    protected abstract boolean handleAbort();
    
    protected abstract void handleNormalEnd();

	public boolean wasAborted()
    {
		return aborted;
	}
    
    public boolean wasClosed()
    {
    	return closed;
    }

	public ErfsaService getService()
	{
		return service;
	}

	public SerializableErfSpec getSpec()
	{
		return spec;
	}
}
