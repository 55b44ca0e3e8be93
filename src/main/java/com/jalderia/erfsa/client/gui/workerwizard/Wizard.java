package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.workerwizard.events.CurrentCardEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.CurrentCardEventKind;
import com.jalderia.erfsa.client.gui.workerwizard.events.TaskEvent;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.CurrentCardListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.TaskListener;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 *
 * Note: This version doesn't accept the same card id more than once at the
 * same time.
 * 
 */
public class Wizard extends JPanel {

	private static final long serialVersionUID = 1L;
	private final CardLayout cardLayout;
	/**
	 * Remembers the listener added to each worker card's task so the same one can be removed
	 * later.
	 */
	private final HashMap<WorkerCardPanel, TaskListener> workerCardTaskListener;
	private final HashMap<String, WizardCardPanel> cardsHash;
	private final LinkedList<WizardCardPanel> cards;
	/**
	 * -1 means no card is shown yet; the first showCard then enters the new card without exiting
	 * any card.
	 */
	private int currentCardIndex = -1;
	private final HashSet<CurrentCardListener> currentCardListeners = new HashSet<CurrentCardListener>();
	private HashMap<String, Object> binding;

	public Wizard() {
		super(new CardLayout());
		this.cardLayout = (CardLayout) this.getLayout();
		this.workerCardTaskListener = new HashMap<WorkerCardPanel, TaskListener>();
		this.cardsHash = new HashMap<String, WizardCardPanel>();
		this.cards = new LinkedList<WizardCardPanel>();
		this.binding = new HashMap<String, Object>();
	}

	public HashMap<String, Object> getBinding() {
		return binding;
	}

	public void setBinding(HashMap<String, Object> binding) {
		if (binding != null) {
			this.binding = binding;
		}
	}

	protected boolean isAddingAllowed(WizardCardPanel newCard) {
		// Card ids must be unique: CardLayout shows cards by id and cardsHash maps id to card.
		return newCard != null && !cards.contains(newCard) && !cardsHash.containsKey(newCard.getId()) ? true : false;
	}

	protected void addWorkerListener(WizardCardPanel card) {
		if (card instanceof WorkerCardPanel) {
			final WorkerCardPanel workerCardPanel = (WorkerCardPanel) card;
			final JPanel thisPanel = this;
			if (!workerCardTaskListener.containsKey(workerCardPanel)) {
				// add it
				TaskListener listener = new TaskListener() {
					@Override
					public void taskEventOccurred(final TaskEvent e) {
						switch (e.getEventKind()) {
						case AFTER_EXECUTION:
							// A failed or canceled task moves the wizard back to the last
							// non-worker card; a task that succeeds moves it forward. Either way
							// the move is internal, so worker cards cannot block it.
							// This is called on the task's worker thread; the move is made on the
							// Swing event thread.
							SwingHelper.invokeAndWait(new Runnable() {
								@Override
								public void run() {
									if ((e.getSource() instanceof BackgroundTask && ((BackgroundTask) e.getSource()).isFailed())
											|| (e.getSource() instanceof Cancelable && ((Cancelable) e.getSource()).isCanceled())) {

										if (!Wizard.this.showPrevious(true))
											javax.swing.JOptionPane.showMessageDialog(thisPanel,
													"The task failed or has been canceled but switching to the previous card failed!", "ERROR!",
													javax.swing.JOptionPane.ERROR_MESSAGE);
									} else {
										if (!Wizard.this.showNext(true))
											javax.swing.JOptionPane.showMessageDialog(thisPanel,
													"The task has been completed but switching to the next card failed!", "ERROR!",
													javax.swing.JOptionPane.ERROR_MESSAGE);
									}
								}
							});

							break;
						default:
							break;
						}
					}
				};

				workerCardPanel.getTask().addTaskListener(listener);

				workerCardTaskListener.put(workerCardPanel, listener);
			}
		}
	}

	protected void removeWorkerListener(WizardCardPanel card) {
		if (card instanceof WorkerCardPanel) {
			WorkerCardPanel workerCardPanel = (WorkerCardPanel) card;
			TaskListener listener = workerCardTaskListener.get(workerCardPanel);
			if (listener != null) {
				workerCardPanel.getTask().removeTaskListener(listener);

				workerCardTaskListener.remove(workerCardPanel);
			}
		}
	}

	synchronized public boolean addAfter(WizardCardPanel existingCard, WizardCardPanel newCard) {
		if (!isAddingAllowed(newCard))
			return false;

		// An unknown or null existingCard appends the card at the end.
		if (existingCard != null && cards.contains(existingCard))
			cards.add(cards.indexOf(existingCard) + 1, newCard);
		else
			cards.addLast(newCard);

		// A card put before the visible one moves currentCardIndex on by one.
		if (cards.indexOf(newCard) <= currentCardIndex)
			currentCardIndex++;

		cardsHash.put(newCard.getId(), newCard);

		add(newCard, newCard.getId());

		addWorkerListener(newCard);

		return true;
	}

	synchronized public boolean addBefore(WizardCardPanel existingCard, WizardCardPanel newCard) {
		if (!isAddingAllowed(newCard))
			return false;

		// An unknown or null existingCard puts the card at the front.
		if (existingCard != null && cards.contains(existingCard))
			cards.add(cards.indexOf(existingCard), newCard);
		else
			cards.addFirst(newCard);

		// A card put before the visible one moves currentCardIndex on by one.
		if (cards.indexOf(newCard) <= currentCardIndex)
			currentCardIndex++;

		cardsHash.put(newCard.getId(), newCard);

		add(newCard, newCard.getId());

		addWorkerListener(newCard);

		return true;
	}

	synchronized public boolean removeCard(WizardCardPanel card) {
		// The visible card cannot be removed. Removing a card before it moves currentCardIndex
		// back by one, so the index still points at the visible card.
		if (card == this.getCurrentCard())
			return false; // card is visible => it can't be removed!

		if (cards.contains(card) && cards.indexOf(card) < currentCardIndex)
			currentCardIndex--;

		boolean res = cards.remove(card);

		cardsHash.remove(card.getId());

		remove(card);

		if (cards.size() == 0)
			currentCardIndex = -1;

		removeWorkerListener(card);

		return res;
	}

	public int getCardCount() {
		return cards.size();
	}

	public int getCurrentCardIndex() {
		return currentCardIndex;
	}

	public WizardCardPanel getCurrentCard() {
		if (currentCardIndex >= 0 && cards.size() > currentCardIndex)
			return cards.get(currentCardIndex);

		return null;
	}

	public boolean isCurrentCardWorker() {
		return getCurrentCard() instanceof WorkerCardPanel;
	}

	public boolean hasPrevious() {
		return cards.size() > 0 && currentCardIndex > 0;
	}

	public boolean hasNext() {
		return cards.size() > 0 && (currentCardIndex + 1) < cards.size();
	}

	public boolean isGoToPreviousAllowed() {
		WizardCard cc = getCurrentCard();
		return cc == null || cc.isGoToPreviousAllowed();
	}

	public boolean isGoToNextAllowed() {
		WizardCard cc = getCurrentCard();
		return cc == null || cc.isGoToNextAllowed();
	}

	public int getIndexOf(String id) {
		for (WizardCardPanel c : cards)
			if (id.equals(c.getId()))
				return cards.indexOf(c);

		return -1;
	}

	public boolean showCard(String id) {
		return showCard(id, false);
	}

	protected boolean showCard(String id, boolean internal /*
															 * true if it's
															 * executed by an
															 * other part of the
															 * code and not by
															 * the user
															 */) {
		if (id != null && cards.size() > 0 && cardsHash.keySet().contains(id)) {
			return showCard(getIndexOf(id), internal);
		}
		return false;
	}

	public boolean showPrevious() {
		return showPrevious(false);
	}

	protected boolean showPrevious(boolean internal /*
													 * true if it's executed by
													 * an other part of the code
													 * and not by the user
													 */) {
		// Leaving a worker card is always allowed here; showCard then blocks the move unless it is
		// internal.
		if (internal || isGoToPreviousAllowed() || isCurrentCardWorker()) {
			if (hasPrevious()) {
				// find the first card which is not a WorkerCardPanel starting
				// from the current one and backward
				for (int i = 1; i <= currentCardIndex; i++) {
					WizardCardPanel wizardCardPanel = cards.get(currentCardIndex - i);
					if (!(wizardCardPanel instanceof WorkerCardPanel))
						return showCard(currentCardIndex - i, internal);
				}

				// all the previous cards are WorkerCardPanel, so show the first one
				return showCard(0, internal);
			} else {
				// Going back from the first card ends the wizard rather than failing.
				fireCurrentCardEvent(CurrentCardEventKind.WIZARD_ABORTED, null, null);
				return true;
			}
		} else {
			javax.swing.JOptionPane.showMessageDialog(this, "The current wizard panel does NOT allow you to got to the previous Panel.", "ERROR!",
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	public boolean showNext() {
		return showNext(false);
	}

	protected boolean showNext(boolean internal /*
												 * true if it's executed by an
												 * other part of the code and
												 * not by the user
												 */) {
		if (internal || isGoToNextAllowed() || isCurrentCardWorker()) {
			if (hasNext()) {
				return showCard(currentCardIndex + 1, internal);
			} else {
				// Going forward from the last card means the wizard finished, so this counts as
				// success.
				fireCurrentCardEvent(CurrentCardEventKind.WIZARD_FINISHED, null, null);
				return true; // nothing was wrong ;-)
			}
		} else {
			javax.swing.JOptionPane.showMessageDialog(this, "The current wizard panel does NOT allow you to got to the next Panel.", "ERROR!",
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	public boolean showFirst() {
		return showFirst(false);
	}

	protected boolean showFirst(boolean internal /*
													 * true if it's executed by
													 * an other part of the code
													 * and not by the user
													 */) {
		if (cards.size() > 0)
			return this.showCard(0, internal);

		return false;
	}

	public boolean showLast() {
		return showLast(false);
	}

	protected boolean showLast(boolean internal /*
												 * true if it's executed by an
												 * other part of the code and
												 * not by the user
												 */) {
		if (cards.size() > 0)
			return this.showCard(cards.size() - 1, internal);

		return false;
	}

	private boolean showCard(int newIdx, boolean internal /*
														 * true if it's
														 * executed by an other
														 * part of the code and
														 * not by the user
														 */) {
		if (internal || !isCurrentCardWorker()) {
			boolean res = true;
			WizardCardPanel oldCard = null;

			WizardCardPanel newCard = cards.get(newIdx);

			// The first card shown is always entered as if coming from the previous card, whatever
			// its index.
			if (currentCardIndex < 0)
				res &= cards.get(newIdx).enterFromPrevious(binding);
			else {
				oldCard = cards.get(currentCardIndex);
				if (currentCardIndex < newIdx) // next
				{
					// The old card may refuse to be left by returning false; in that case the new
					// card is never entered.
					res &= oldCard.exitToNext();
					if (res)
						res &= newCard.enterFromPrevious(binding);

					// A skipped card is entered but never shown, and the move goes on one card
					// further; the old card is left only once. The last card is shown even if it
					// asks to be skipped.
					while (res & newCard.skipCard() && newIdx + 1 < cards.size()) {
						newCard = cards.get(++newIdx);
						res &= newCard.enterFromPrevious(binding);
					}
				} else // previous
				{
					res &= oldCard.exitToPrevious();
					if (res)
						res &= newCard.enterFromNext(binding);
				}
			}

			// The index and the visible card change only when both the exit and the enter calls
			// agreed.
			if (res) {
				cardLayout.show(this, newCard.getId());
				currentCardIndex = newIdx;
				fireCurrentCardEvent(CurrentCardEventKind.CARD_CHANGED, newCard, oldCard);
			}

			return res;
		} else {
			javax.swing.JOptionPane.showMessageDialog(this, "The current wizard panel is a WorkerCardPanel. You can't move to another panel manually!",
					"ERROR!", javax.swing.JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	public void addCurrentCardListener(CurrentCardListener listener) {
		this.currentCardListeners.add(listener);
	}

	public void removeCurrentCardListener(CurrentCardListener listener) {
		this.currentCardListeners.remove(listener);
	}

	public void fireCurrentCardEvent(CurrentCardEventKind event, WizardCard newCard, WizardCard oldCard) {
		for (CurrentCardListener l : currentCardListeners)
			l.currentCardChanged(new CurrentCardEvent(this, event, newCard, oldCard));
	}
}
