package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.util.SwingSimpleTask;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * Abstract class for Button panels. Provides means for setting up buttons, and
 * the communication towards the panel hosting it.<br>
 * 
 */

@SuppressWarnings("serial")
abstract public class AbstractButtonPanel extends PanelErfsaService {

	private static final long serialVersionUID = 1L;

	/**
	 * Width of the frame border drawn around each button.
	 */
	private static final int BORDER_SIZE = 3;

	/**
	 * The listeners to be informed, when the panel detects a button action.
	 */
	private Set<ErfActionListener> buttonPanelListeners = new HashSet<ErfActionListener>();
	/**
	 * The actual action listener to react to the buttons.
	 */
	private ActionListener buttonActionListener;
	/**
	 * Contains the spec(s), currently the button operations are based on.
	 */
	private ErfBag erfBag = new ErfBag();

	/**
	 * The buttons mapped to the frame panels surrounding them.
	 */
	private LinkedHashMap<Component, JPanel> buttonMap = new LinkedHashMap<Component, JPanel>();
	/**
	 * The panel showing the buttons of the particular button panel.
	 */
	private JPanel contentPanel;
	/**
	 * The scroll pane used for keeping the content together.
	 */
	private JScrollPane scrollPane;
	/**
	 * Contains the identified number of button rows.
	 */
	private int buttonRows = 0;

	/**
	 * Holds the height of the button panel to be able to size the overall panel
	 * dynamic accordingly.
	 */
	private int contentHeight = 0;

	/**
	 * Creates an empty button panel.
	 * 
	 * @param service
	 *            the service used by the panel
	 */
	public AbstractButtonPanel(ErfsaService service) {
		super(service);

		// Button clicks are not forwarded directly; each click is wrapped with a copy of the
		// current bag before listeners see it.
		buttonActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireButtonAction(e);
			}
		};

		contentPanel = new PanelErfsaService(service) {
		};
		contentPanel.setLayout(new GridBagLayout());

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());

		// Vertical scrolling is disabled, so the panel height must fit all button rows; only a
		// horizontal bar may appear.
		scrollPane = new JScrollPane(contentPanel,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Showing or hiding the horizontal bar changes the height needed, so the preferred height
		// is recomputed on both events.
		scrollPane.getHorizontalScrollBar().addComponentListener(
				new ComponentAdapter() {

					@Override
					public void componentShown(ComponentEvent e) {
						updatePanelSize();
					}

					@Override
					public void componentHidden(ComponentEvent e) {
						updatePanelSize();
					}
				});
		add(scrollPane, BorderLayout.CENTER);
		// A double click on the empty content area re-evaluates the button states by hand.
		contentPanel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					setButtonEnabledStates();
				}
			}

		});
		// Sets the initial height before any button exists, which is 0 plus a bar height only if
		// the bar is visible.
		updatePanelSize();
	}

	/**
	 * Returns a copy of the buttons in insertion order; subclasses use its size as the next free
	 * column.
	 */
	public List<Component> getContent() {
		return new ArrayList<Component>(buttonMap.keySet());
	}

	/**
	 * Keeps the preferred width and sets only the height, adding the scroll bar height when it is
	 * visible so the bar does not cover the buttons.
	 */
	private void updatePanelSize() {
		int height = contentHeight;
		if (scrollPane.getHorizontalScrollBar().isVisible()) {
			height += scrollPane.getHorizontalScrollBar().getSize().height;
		}

		setPreferredSize(new Dimension(getPreferredSize().width, height));
		revalidate();
	}

	protected void addButton(ButtonPanelButton button, int x, int y) {
		// Each button sits in its own frame panel whose border is used for highlighting; the
		// border starts fully transparent so the layout does not shift when a highlight is turned
		// on.
		JPanel buttonFramePanel = new PanelErfsaService(getErfsaService()) {
		};
		buttonFramePanel.setLayout(new MigLayout("ins 0px, novisualpadding",
				"[]", "[]"));
		buttonFramePanel.setBorder(BorderFactory.createLineBorder(new Color(0,
				0, 0, 0), BORDER_SIZE));
		buttonFramePanel.add(button, "");

		button.addActionListener(buttonActionListener);
		// Buttons start disabled and are enabled only by setButtonEnabledStates.
		button.setEnabled(false);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(buttonFramePanel, c);
		buttonMap.put(button, buttonFramePanel);
		equalizeButtonSizes();

		// Rows count from the highest y seen, e.g. buttons at y 0 and 1 give 2 rows.
		buttonRows = Math.max(buttonRows, y + 1);
		// Height is 6 plus rows times the frame height of the button just added, e.g. 2 rows of 30
		// give 66; this assumes all frames share one height, which equalizeButtonSizes keeps.
		contentHeight = 6
				+ (buttonRows * buttonFramePanel.getPreferredSize().height);

		contentPanel.revalidate();
		updatePanelSize();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void equalizeButtonSizes() {
		SwingHelper.equalizeComponentSizes(SwingHelper.EqualizationMode.SIZE, new ArrayList(
				buttonMap.keySet()));
	}

	/**
	 * Buttons not added through addButton are ignored; a null color falls back to red.
	 */
	protected void turnHighlightOn(ButtonPanelButton button, Color color) {
		JPanel panel = buttonMap.get(button);

		if (panel != null) {
			color = color != null ? color : Color.RED;
			panel.setBackground(color);
			panel.setBorder(BorderFactory.createLineBorder(color, BORDER_SIZE));
		}
	}

	protected void turnHighlightOff(ButtonPanelButton button) {
		JPanel panel = buttonMap.get(button);
		if (panel != null) {
			// Restores the content background and a transparent border of the same width, so the
			// size does not change.
			panel.setBackground(contentPanel.getBackground());
			panel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0,
					0), BORDER_SIZE));
		}
	}

	/**
	 * This method is called, whenever any button panel relevant change is
	 * performed, like e.g. assigning a new ERF object to the local spec to
	 * init / update the button states.
	 */
	public abstract void setButtonEnabledStates();

	/**
	 * @return the erf contents of this button panel
	 */
	public ErfBag getErfBag() {
		return erfBag;
	}

	/**
	 * Allows to change the connected spec on the fly.
	 * 
	 * @param erfSpec
	 *            the new spec
	 */
	public void setErfSpec(SerializableErfSpec erfSpec) {
		erfBag.setErfSpec(erfSpec);

		setButtonEnabledStates();
	}

	/**
	 * Allows to change the connected spec on the fly.
	 * 
	 * @param erfSpec
	 *            the new spec
	 */
	public void setShortErfSpec(ErfSpecShort erfSpec) {
		erfBag.setShortErfSpec(erfSpec);

		setButtonEnabledStates();
	}

	/**
	 * Allows to change the connected specs on the fly.
	 * 
	 * @param erfSpecs
	 *            the new specs
	 */
	public void setErfSpecs(List<SerializableErfSpec> erfSpecs) {
		erfBag.setErfSpecs(erfSpecs);

		setButtonEnabledStates();
	}

	/**
	 * Allows to change the connected specs on the fly.
	 * 
	 * @param erfSpecs
	 *            the new specs
	 */
	public void setShortErfSpecs(List<ErfSpecShort> erfSpecs) {
		erfBag.setShortErfSpecs(erfSpecs);

		setButtonEnabledStates();
	}

	/**
	 * Adds the ErfActionListener listener to this button panel.
	 * 
	 * @param l
	 *            listener to be added.
	 */
	public void addErfActionListener(ErfActionListener l) {
		buttonPanelListeners.add(l);
	}

	/**
	 * Removes the ErfActionListener listener from this button panel.
	 * 
	 * @param l
	 *            listener to be removed.
	 */
	public void removeErfActionListener(ErfActionListener l) {
		buttonPanelListeners.remove(l);
	}

	/**
	 * Fires the erf action event towards the registered listeners, after a
	 * button has been pressed. The event carries a copy of the current erf
	 * contents.
	 * 
	 * @param e
	 *            event performed by the button(s) to be forwarded to
	 *            subscribed listeners
	 */
	private void fireButtonAction(ActionEvent e) {

		// The source must be a ButtonPanelButton, since only those get this listener in addButton.
		final ButtonPanelButton button = (ButtonPanelButton) e.getSource();
		// The bag is copied so that later spec changes on the panel do not change an event already
		// fired.
		final ErfActionEvent event = new ErfActionEvent(button,
				button.getType(), new ErfBag(erfBag));
		// Threaded buttons notify listeners through a SwingSimpleTask; other buttons notify them
		// on the calling thread.
		if (button.isCreateThreadOnActionPerformed()) {

			new SwingSimpleTask() {

				@Override
				public void doWork() throws Exception {
					fireErfAction(event);
				}

			}.execute();
		} else {
			fireErfAction(event);
		}
	}

	private void fireErfAction(ErfActionEvent event) {

		// Iterates over a copy so listeners may add or remove listeners while being notified.
		List<ErfActionListener> listeners = new ArrayList<ErfActionListener>(
				buttonPanelListeners);

		for (ErfActionListener listener : listeners) {
			listener.erfActionPerformed(event);
		}

		hideProgress();

		// Every event is expected to be marked handled by some listener; otherwise an error is
		// logged and shown.
		if (!event.isHandled()) {
			String msg = String.format("Button action not handled: "
					+ "Action=%s, Source=%s", event.getValue(),
					event.getSource());

			LoggerFactory.getLogger(AbstractButtonPanel.class).error(msg);
			showMessage(msg, "ERROR", new Object[] { "OK" },
					JOptionPane.OK_OPTION);
		}

	}

}
