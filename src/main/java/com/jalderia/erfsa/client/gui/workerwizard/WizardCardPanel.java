package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.events.GoToPermissionEvent;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.GoToPermissionListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

/**
 * The Class WizardCardPanel is the base class for each of the Wizard's cards.<br>
 * <br>
 * It provides implementations for methods which are triggered from the WizardEngine:
 * <ul>
 * <li>{@link #enterFromPrevious(Map)}</li>
 * <li>{@link #enterFromNext(Map)}</li>
 * <li>{@link #exitToPrevious()}</li>
 * <li>{@link #exitToNext()}</li>
 * </ul>
 * 
 * These methods are the implementation of the WizardCard interface and shall be used from the
 * WizardEngine only. The enterFrom... methods set the binding of this card and then call the
 * abstract versions like {@link #onEnterFromPrevious()}, the exitTo... methods delegate to the
 * abstract versions directly. The abstract versions shall be used for concrete
 * implementations, e.g. do things at the moment the card is entered from the previous
 * (or next) card or exit it (exiting is like being finished with this card and move on either to
 * the previous card or to the next one). You can enhance the existing implementation of a
 * WizardCard by extending this class with your special implementation OR you can implement the
 * interface for a custom implementation. If you choose to provide a custom implementation keep in
 * mind that you are responsible to do proper and thread-safe access to all members.<br>
 * <br>
 * <br>
 * The parameter "goTo(Previous|Next)Allowed" are controlling the enabling of the appropriate
 * buttons. If goToPrevious is forbidden it makes sense to disallow going back visually to the
 * previous panel/card. Notice that both members can be changed to true, too, during the life cycle
 * of a WizardCardPanel; listeners get notified about each change.
 */
public abstract class WizardCardPanel extends JPanel implements WizardCard {
	private static final long serialVersionUID = -6928753402426077569L;
	
	/**
	 * A listener added twice is registered once; the order in which listeners are notified is not
	 * defined.
	 */
	private final Set<GoToPermissionListener> goToPermissionListeners = new HashSet<GoToPermissionListener>();
	private String id="";
	private boolean goToPreviousAllowed=true;
	private boolean goToNextAllowed=true;
	/**
	 * Stays null until the first enterFromPrevious or enterFromNext call. It is volatile so
	 * getBinding sees the latest map without taking the lock.
	 */
	private volatile Map<String,Object> binding;

	/**
	 * Default ctor. Uses the simple class name as id.
	 */
	public WizardCardPanel() {
		super();
		// getClass() returns the runtime class, so the id is the simple name of the concrete
		// subclass. For an anonymous subclass that name is empty.
		setId(this.getClass().getSimpleName());
	}
	
	/**
	 * Convenience ctor by passing an id mainly for debugging purpose.
	 * @param id The id of this card. Mostly for debugging purpose.
	 */
	public WizardCardPanel(String id) {
		super();
		setId(id);
	}
	
	/**
	 * Convenience ctor by passing an id mainly for debugging purpose.
	 * @param id The id of this card. Mostly for debugging purpose.
	 * @param goToPreviousAllowed If it is allowed to go to the previous card
	 * @param goToNextAllowed If it is allowed to go the next card
	 */
	public WizardCardPanel(String id,boolean goToPreviousAllowed,boolean goToNextAllowed) {
		// The listener set is still empty here, so the two setters below notify no one, even when
		// a value changes from its default of true.
		this(id);
		setGoToPreviousAllowed(goToPreviousAllowed);
		setGoToNextAllowed(goToNextAllowed);
	}	
	
	/**
	 * @return the id of this card
	 */
	public String getId() {
		return id;
	}
	private void setId(String id) {
		this.id=id;
	}
	
	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#isGoToPreviousAllowed()
	 */
	@Override
	public boolean isGoToPreviousAllowed() {
		return goToPreviousAllowed;
	}
	/**
	 * Synchronized to allow access from outside this class. May be overwritten
	 * and synchronized, too, when needed
	 * @param goToPreviousAllowed the GoToPreviousAllowed to set
	 */
	protected synchronized void setGoToPreviousAllowed(boolean goToPreviousAllowed) {
		// Listeners are notified only on a real change, so setting the same value again fires no
		// event.
		if (this.goToPreviousAllowed != goToPreviousAllowed){
			this.goToPreviousAllowed = goToPreviousAllowed;
			this.fireGoToPermissionEvent();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#isGoToNextAllowed()
	 */
	@Override
	public boolean isGoToNextAllowed() {
		return goToNextAllowed;
	}
	/**
	 * Synchronized to allow access from outside this class. May be overwritten
	 * and synchronized, too, when needed
	 * @param goToNextAllowed the goToNextAllowed to set
	 */
	protected synchronized void setGoToNextAllowed(boolean goToNextAllowed) {
		if (this.goToNextAllowed != goToNextAllowed){
			this.goToNextAllowed = goToNextAllowed;
			this.fireGoToPermissionEvent();
		}
	}
	
	/**
	 * Gets the current binding. Is null as long as no binding was set.
	 * @return the current binding
	 */
	public Map<String, Object> getBinding() {
		return binding;
	}
	/**
	 * Sets the binding and calls {@link #onBindingChanged()}.
	 * @param binding the binding Map of this card
	 */
	protected synchronized void setBinding(Map<String, Object> binding) {
		// The map is stored before the hook runs, so onBindingChanged already sees it. The hook
		// runs while this card's lock is held.
		this.binding = binding;
		this.onBindingChanged();
	}
	/**
	 * This method will be called after the binding Map for this WizardCard was set. May be overwritten
	 * in subclasses - does nothing by default.
	 */
	protected void onBindingChanged() {}
	
	protected abstract boolean onEnterFromPrevious();
	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#enterFromPrevious(java.util.Map)
	 */
	@Override
	public boolean enterFromPrevious(Map<String,Object> binding) {
		// The binding is set first so that onEnterFromPrevious can read the engine's map. Its
		// return value is passed back unchanged.
		setBinding(binding);
		return onEnterFromPrevious();
	}
	
	protected abstract boolean onEnterFromNext();
	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#enterFromNext(java.util.Map)
	 */
	@Override
	public boolean enterFromNext(Map<String,Object> binding) {
		setBinding(binding);
		return onEnterFromNext();
	}
	
	protected abstract boolean onExitToPrevious();
	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#exitToPrevious()
	 */
	@Override
	public boolean exitToPrevious() {
		// Exiting leaves the binding untouched, so the map from the last entry stays readable
		// afterwards.
		return onExitToPrevious();
	}
	
	protected abstract boolean onExitToNext();
	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#exitToNext()
	 */
	@Override
	public boolean exitToNext() {
		return onExitToNext();
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#
	 * addGoToPermissionListener(com.jalderia.erfsa.client.gui.workerwizard.listeners.GoToPermissionListener)
	 */
	@Override
	public void addGoToPermissionListener(GoToPermissionListener listener) {
		goToPermissionListeners.add(listener);
	}
	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCard#
	 * removeGoToPermissionListener(com.jalderia.erfsa.client.gui.workerwizard.listeners.GoToPermissionListener)
	 */
	@Override
	public void removeGoToPermissionListener(GoToPermissionListener listener) {
		goToPermissionListeners.remove(listener);
	}

	/**
	 * internally called (from setGoToPreviousAllowed(boolean) and
	 * setGoToNextAllowed(boolean) to notify listeners about changed permissions
	 */
	@SuppressWarnings("deprecation")
	protected void fireGoToPermissionEvent() {
		// Each listener gets its own event that carries both current flags, not only the one that
		// changed.
		for(GoToPermissionListener l : goToPermissionListeners)
			l.goToPermissionChanged(new GoToPermissionEvent(this
			, this.isGoToPreviousAllowed()
			, this.isGoToNextAllowed()));
	}

	/**
	 * @return whether this card shall be skipped; false by default
	 */
	public boolean skipCard() {
		// Subclasses override this to report that the card should be skipped.
		return false;
	}
	
}
