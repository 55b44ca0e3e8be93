package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.bl.setupprep.AttachmentRedo;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.client.bl.ConfigMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelRequest;
import com.jalderia.erfsa.client.gui.util.JLabelStrikeThrough;
import com.jalderia.erfsa.client.gui.util.LotExtensionCellEditor;
import com.jalderia.erfsa.client.gui.util.Notifier;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList.SerLot;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList.SerLotEnumeration;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ValidationResultUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The panel to edit and attach lots to an erf.
 */
public class PanelSpecLotAttachment extends PanelErfsaService {

	private static final long serialVersionUID = 1L;
	private static final String CURRENTLY_NO_LOTS_ATTACHED = "Currently no lots attached";
	private static final String ABORT_OPTION = "Abort lot attachment";
	private static final String PROCEED_WARNING_OPTION = "Proceed and ignore warnings";
	private static final String PROCEED_OK_OPTION = "Proceed and ignore failed lots";
	private static final String LOG_FUNC1 = "setEnabledWriteActions b=";
	private static Color COLOR_TOCHANGE = Color.yellow;
    private static Color COLOR_AT_OTHER_REV = new Color(255, 150, 150);

	private Logger logger = LoggerFactory.getLogger(PanelSpecLotAttachment.class);
	private JTextField textField;
	private Notifier notif = null; // to send messages during db operations

	private MyTable myTable = new MyTable();//table-with 2 cols
	private IPanelSpecSysMgr specMgr;
	private SerializableErfSpec erf;
	private List<SerLot> dismissedLots = new ArrayList<SerLot>();
	private JComponent parent;
	
	public PanelSpecLotAttachment(JComponent parent, ErfsaService service) {
		super(new BorderLayout(), service);
		this.parent = parent;

		JPanel pbtn = new JPanel();
		add(new JScrollPane(myTable), BorderLayout.CENTER);
		add(pbtn, BorderLayout.SOUTH);
		prepareNotifier();
	}

	/**
	 * Prepares the callback that is used by the server to send messages to the client.
	 * Creates the notifier and shows its messages in the progress dialog.
	 */
	private void prepareNotifier() {
		try {
			textField = new JTextField();
			notif = new Notifier(textField);

			// The notifier writes server messages into this hidden field, and every change to the
			// field is shown in the progress dialog.
			textField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
				public void insertUpdate(DocumentEvent e) {
					update(e);
				}
                @Override
				public void removeUpdate(DocumentEvent e) {
					update(e);
				}
                @Override
				public void changedUpdate(DocumentEvent e) {
					update(e);
				}
				private void update(DocumentEvent e) {
					try {
						displayProgress(e.getDocument().getText(0, e.getDocument().getLength()));
					} catch (Exception ex) {
						logger.error("Error while applying notify event to progress dialog.");
					}
				}
			});
		} catch(RemoteException ex) {
			// With no notifier, attachLotList sends null as the callback.
			notif = null;
			logger.error("Can't initialize the RMI callback notifier.");
		}
	}

	/**
	 * Sets the specMgr-component.
	 */
	public void setPanelSpecSysMgr(IPanelSpecSysMgr mgr) {
		this.specMgr = mgr;
	}


	/** add  lots to table.
	 * Calls method in MyTable.  
	 * @param v list of String-lotnames to add
	 */
	public void addLotNames(Vector<String> v) {
		myTable.addLotNames(v);
	}
	/**
	 * Set Data of SerializableErfSpec in table
	 * @param erf of type SerializableErfSpec
	 */
	public void set(SerializableErfSpec erf) {

		SerLotAttachList list = erf.getSpecAttachedLots();
		this.erf = erf;
		// The table is filled first. The ERF data is then put into the list; a null list leaves
		// the table empty.
		myTable.setData(list );
		if (list!=null) {
			list.setAddData(erf );
			logger.info("PPCD=" + list.getPPCD());
		}
	}

	/**
	 * Returns the data of this Panel
	 */
	public SerLotAttachList getSpecAttachedLotlist() {
		SerLotAttachList lotList = myTable.getData();
		return lotList;
	}

	private boolean checkErrors(SerLotAttachList list, String header) {
		StringBuffer sbWarning = new StringBuffer();

		// Warnings are only shown and never stop the process. Only errors make this method return
		// true.
		if (list.hasWarnings()) {	//types of warning: only a common Warning-string or at SerLots
			list.getCommonWarnings(sbWarning);
			SerLotEnumeration enu = list.elements();
			while (enu.hasMoreElements()) {
				SerLot sl = enu.nextElement();
				if (sl.hasWarnings()) {
					// The message prefix depends on the lot's state: a changed name means an
					// attachment, a detach flag means a detachment, and anything else gets a plain
					// "Lot".
					if (sl.hasChangedLotName()) {
						sbWarning.append("Attachment of Lot ").append(sl.getLotName()).append(" : \n").append(sl.getWarnings()).append("\n");
					} else if (sl.isDetach()) {
						sbWarning.append("Detachment of Lot ").append(sl.getLotName()).append(" : \n").append(sl.getWarnings()).append("\n");
					} else {
						sbWarning.append("Lot ").append(sl.getLotName()).append(" : ").append(sl.getWarnings()).append("\n");
					}

				}
			}
		}

		if (sbWarning.length() > 0) {
			JOptionPane.showMessageDialog(this, sbWarning.toString(),
					"WARNING: " + header, JOptionPane.WARNING_MESSAGE);
		}


		StringBuffer sbError = new StringBuffer();

		if (list.hasErrors()) {	//types of error: only a common error-string or at SerLots
			list.getCommonErrors(sbError);
			SerLotEnumeration enu = list.elements();
			while (enu.hasMoreElements()) {
				SerLot sl = enu.nextElement();
				if (sl.hasError()) {
					if (sl.hasChangedLotName()) {
						sbError.append("Attachment of Lot ").append(sl.getLotName()).append(" : \n").append(sl.getErrors()).append("\n");
					} else if (sl.isDetach()) {
						sbError.append("Detachment of Lot ").append(sl.getLotName()).append(" : \n").append(sl.getErrors()).append("\n");
					} else {
						sbError.append("Lot ").append(sl.getLotName()).append(" : ").append(sl.getErrors()).append("\n");

					}

				}
			}
		}

		if (sbError.length() > 0) {
			JOptionPane.showMessageDialog(this, sbError.toString(),
					"ERROR: " + header, JOptionPane.ERROR_MESSAGE);
			return true;
		}

		return false;
	}


	public void setEnabledWriteActions(boolean b) {
		logger.info(LOG_FUNC1 + b);        
		myTable.setEnabled(b);
	}

	/**
	 * Calls Modal Dialog to ask user whether lot can be attached. Delegates decision to user
	 */
	private boolean checkAttachedLots(SerLotAttachList slal) throws Exception {
		displayProgress("Check Lotlist");

		boolean result = true;//meaning no problem at all, can be attached

		StringBuilder msg = new StringBuilder();
		SerLotEnumeration enu = slal.elementsUnattached();
		while (enu.hasMoreElements()) {
			SerLot l = enu.nextElement();

			String[] sarr = m_service.getSpecManager().getAttachedErfIdForLot(l.getLotName());
			if (sarr != null && sarr.length > 0) {
				msg.append("Lot ").append(l.getLotName()).append(" already attached to ErfId ")
						.append(Helper.strArray2String(sarr)).append("\n");
			}
		}
		if (msg.length() > 0) {
			hideProgress();
			int n = JOptionPane.showConfirmDialog(this, msg.toString() + "Do you really want to attach lot ?", 
					"Check for lot attachment", JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the dialog, cancels the attachment.
			if (n != 0) {
				result = false;	//do *not* attach
			}
		}
		// hideProgress may be called twice on this path; the code depends on repeated calls being
		// harmless.
		hideProgress();					
		return result;
	}


	/**
	 * Calls Modal Dialog to confirm
	 */
	private boolean checkPSMList(SerLotAttachList slal) throws Exception {
		displayProgress("Check PSM-Lists");
		SerLotEnumeration enu = slal.elementsUnattached();
		// With nothing unattached, no PSM check is done, and the progress display started above is
		// not hidden here.
		if (!enu.hasMoreElements()) {
			return true;//nothing to attach
		}
		Vector<String> v = m_service.getSpecManager().checkPSMList(erf);
		if (v != null && !v.isEmpty()) {
			String s = Helper.vector2String(v, "\n");
			int n = JOptionPane.showConfirmDialog(this, s + "\nDo you really want to create PSM's  ?", "Check PSM-data", 
					JOptionPane.YES_NO_OPTION);
			
			hideProgress();
			return (n == 0);				
		}
		return true;
	}


	private boolean checkBranchesForLot(SerLotAttachList slal) throws RemoteException {
		displayProgress("Check ErfBranches for overlapping of other Erfs@Lot");
		List<ValidationResultItem> validationResult = m_service.getServerInterface().validateErfSpecOnLotAttachForLots(erf, slal);
		Set<String> lotsWithErrors = ValidationResultUtils.getLotsWithValidationIssues(validationResult, ValidationSeverity.Error);
		Set<String> lotsWithWarningsAndErrors = ValidationResultUtils.getLotsWithValidationIssues(validationResult, ValidationSeverity.Warning);
		hideProgress();
		if (!validationResult.isEmpty()) {
			ConfigMgr configManager = m_service.getConfigManager();
			String tsgUrl = configManager.getTroubleshootingGuideUrl();
			String[] options = ValidationResultUtils.hasWarnings(validationResult) ? 
					new String[] {PROCEED_OK_OPTION, PROCEED_WARNING_OPTION, ABORT_OPTION} : 
						new String[] {PROCEED_OK_OPTION, ABORT_OPTION};
			String buttonPressed = ValidationResultUtils.showValidationResult(parent, "Check ErfBranches for overlapping of other Erfs@Lot", tsgUrl, options, 
					ABORT_OPTION, validationResult);
			
			if (ABORT_OPTION.equals(buttonPressed)) {
				return false;
			} else if (PROCEED_OK_OPTION.equals(buttonPressed)) {
				// If the user chooses to ignore failed lots, every lot with a warning or an error
				// is marked failed. If the user chooses to ignore warnings, only lots with errors
				// are marked, and the warnings are logged on the server.
				markLotsAsValidationFailed(slal, lotsWithWarningsAndErrors);
				return true;
			} else if (PROCEED_WARNING_OPTION.equals(buttonPressed)) {
				List<ValidationResultItem> warnings = ValidationResultUtils.filterWarnings(validationResult);
				m_service.getServerInterface().writeWarningToServerLog(PanelSpecLotAttachment.class.getName(), m_service.getSessionUser().getUserId(), "User proceeded with warnings: " + warnings);
				markLotsAsValidationFailed(slal, lotsWithErrors);
				return true;
			} else {
				// Closing the dialog without choosing an option counts as abort.
				return false;
			}
		}
		return true;
	}

	private boolean checkRMS(SerLotAttachList slal) throws RemoteException {
		ConfigMgr configManager = m_service.getConfigManager();
		if (!configManager.isRmsCheckEnabled()) {
			return true;
		}
		
		displayProgress("Check RMS if recipe setup is complete");
		// The result starts out empty so it is defined even though the finally block runs when the
		// server call throws.
		List<ValidationResultItem> validationResult = Collections.emptyList();
		try {
			validationResult = m_service.getServerInterface().validateErfSpecOnLotAttachGeneral(erf, slal);
		} finally {
			hideProgress();
		}
		if (!validationResult.isEmpty()) {
			String tsgUrl = m_service.getConfigManager().getTroubleshootingGuideUrl();
			// If any item is an error, the only choice offered is abort.
			String[] options = ValidationResultUtils.hasErrors(validationResult) ? 
					new String[] {ABORT_OPTION} : 
					new String[] {PROCEED_WARNING_OPTION, ABORT_OPTION};
			String buttonPressed = ValidationResultUtils.showValidationResult(parent, "Validation result for lot attachment", tsgUrl, options, 
					ABORT_OPTION, validationResult);
			if (ABORT_OPTION.equals(buttonPressed)) {
				return false;
			} else if (PROCEED_WARNING_OPTION.equals(buttonPressed)) {
				List<ValidationResultItem> warnings = ValidationResultUtils.filterWarnings(validationResult);
				m_service.getServerInterface().writeWarningToServerLog(PanelSpecLotAttachment.class.getName(), m_service.getSessionUser().getUserId(), "User proceeded with warnings: " + warnings);
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if the user is allowed to attach lots with the listed sublottypes.
	 * 
	 * @return true, if the user is allowed to attach the given lots
	 */
	private boolean checkAttachableSLTs(SerLotEnumeration enu) throws Exception {
		displayProgress("Checking attachable SubLotTypes");
		boolean check = true;
		
		while (enu.hasMoreElements()) {
			SerLot lot = enu.nextElement();
			
			String slt = m_service.getServerInterface().getSubLotTypeForLot(lot.getLotName());
			// Detaching a lot with no SubLotType is allowed even if the user may not handle that
			// SubLotType; any other mismatch stops at the first such lot.
			if (!m_service.getSessionUser().getAttachableSLTs().contains(slt) && !(lot.isDetach() && Helper.isStrEmpty(slt))) {
				JOptionPane.showMessageDialog(this, "You are not allowed to attach/detach lot "+lot.getLotName()+" with SubLotType "+slt+".",
						"Not allowed to attach/detach SubLotType", JOptionPane.ERROR_MESSAGE);
				check = false;
				break;
			}
		}
		hideProgress();

		return check;
	}

	/**
	 * Attaches the lotlist to the current ErfSpec.
	 */
	public String attachLotList() {
		boolean erroroccured = false;
		SerLotAttachList list = null;
		SerLotAttachList slal = myTable.getData();
		dismissedLots.clear();
		try {
			// When the list has only detachments, the client-side checks are skipped and the call
			// goes straight to the server.
			if (hasLotsToAttach(slal)) {
				boolean success = checkAttachLotList(slal);	// Done in GUI
				if (!success) {
					return null;
				}
			}
			
			displayProgress("Attaching Lotlist - calling server...");
			list = m_service.getSpecManager().attachLotList(erf, slal, notif);
			hideProgress();
			// The server returns a new list. Errors there end the attach without asking about any
			// redos.
			erroroccured = checkErrors(list, "Perform Lot-Attachments");
			if (!erroroccured) {
				// Every redo gets the user's answer before the single second call to the server.
				// That call is made only if the list reports redos still to be done.
				for (AttachmentRedo redo : list.getAttachmentRedos().values()) {
					redo.setUserReply(JOptionPane.showConfirmDialog(this,
							redo.getConfirmMessage(), redo.getConfirmationTitle(),
							redo.getOptionType()));
				}
				if (list.hasRedosToBeDone()) {
					displayProgress("Attach Lotlist - call Server");
					list = m_service.getSpecManager().attachLotList(erf, list, notif);
					hideProgress();
					erroroccured = checkErrors(list, "Perform Lot-Attachments");
				}
			}
		} catch(Exception ex) {
			hideProgress();
			logger.error("attachLotList", ex);
			JOptionPane.showMessageDialog(this, "Error while attaching lots:\n" + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
			erroroccured = true;
		} finally {
			// The validation-failed flags are only needed for the server call, so they are cleared
			// from the table's list whatever the outcome, exceptions included.
			unmarkLotsAsValidationFailed(slal);
		}

		// Lots the user dismissed in checkForMultiplePPCDs are added back as plain names, so they
		// stay visible in the table.
		if (list != null) {
			for (SerLot lot : dismissedLots) {
				list.addLotName(lot.getLotName());
			}
			myTable.setData(list);
		}
		
		if (!erroroccured && list != null) {
			String result = Helper.vector2String(list.getAttachedLotList(), ",");
			// Workflow must be set in both cases:
			// If result is blank we have to set the workflow, too:
			String comment = StringUtils.isBlank(result)? CURRENTLY_NO_LOTS_ATTACHED : result;
			try {
				m_service.getServerInterface().wfActionErfSpec(WFActionsEnum.LOTATTACH, erf, comment, m_service.getSessionUser().getUserId());
			} catch(Exception ex) {
				logger.error("attachLotList", ex);
				JOptionPane.showMessageDialog(this, "Error while setting workflow state after lot attachment:\n" + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "ERROR", JOptionPane.ERROR_MESSAGE);
			}
			return result;
		}
		
		// A null return means aborted or failed. A successful run returns the comma-joined names
		// of the attached lots.
		return null;
	}

	/**
	 * Executes all necessary checks on lot attachment.
	 *
	 * @param slal The list of lots to check
	 * @return true, if all checks were passed, false otherwise
	 * @throws Exception Something went wrong during the checks
	 */
	private boolean checkAttachLotList(SerLotAttachList slal) throws Exception {
		// The checks run in this order and stop at the first false one, so later checks, and the
		// dialogs they show, are skipped. checkForMultiplePPCDs comes last because it removes lots
		// from the list, and the earlier checks must still see those lots.
		return checkLotFamily(slal) && checkLotCount(slal) && checkAttachedLots(slal) && checkRMS(slal) 
				&& checkPSMList(slal) && checkBranchesForLot(slal) 
				&& checkAttachableSLTs(slal.elementsUnattached()) && checkAttachableSLTs(slal.elementsToDel())
				&& checkForMultiplePPCDs(slal);
	}

	/**
	 * Ensure that the list of lots only contains lot family IDs
	 *
	 * @param slal The list of lots to check
	 * @return false, if a lot is not a lot family, true otherwise
	 */
	private boolean checkLotFamily(SerLotAttachList slal) {
		displayProgress("Determining Lot Family for lots attached...");
		String lotIds = "";
		SerLotEnumeration slEn = slal.elementsReOrUnattached();
		while (slEn.hasMoreElements()) {
			SerLot slot = slEn.nextElement();
			lotIds = lotIds.concat(slot.getLotName());
			lotIds = lotIds.concat(",");
		}
		// The names are joined with a trailing comma, for example "A,B,". A split on "," drops
		// that final empty part.
		logger.error("lot family(s).::4:" + lotIds);
		if (lotIds.length() > 0) {
			try {
				List<String> lotFamilies = m_service.getServerInterface().getFRLotFamilyIdsForLot(lotIds);
				logger.error("You are allowed to attach only lot family(s).::" + lotFamilies);
				String lotIdsNotFamilies = "";
				String[] lots = lotIds.split(",");
				for (int i=0; i<lots.length; i++) {
					if (!lotFamilies.contains(lots[i])) {
						lotIdsNotFamilies = lotIdsNotFamilies.concat(lots[i] + ",");
					}
				}
				// The trailing comma is removed before the list of names is shown.
				if (lotIdsNotFamilies.indexOf(",") > -1)
					lotIdsNotFamilies = lotIdsNotFamilies.substring(0, lotIdsNotFamilies.lastIndexOf(","));
				if (!Helper.isStrEmpty(lotIdsNotFamilies)) {
					hideProgress();
					JOptionPane.showMessageDialog(this, "Lot ID(s) - " + lotIdsNotFamilies + " is not a lot family, Lotlist must only contain names of lot families.",
							"Lot Family", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			} catch (Exception e) {
				logger.error("Unable to load LotFamily for lots attached " + slal.getAttachedLotList().toString(), e);
			} finally {
				hideProgress();
			}
		}
		hideProgress();
		return true;
	}

	/**
	 * Check if the user is allowed to attach more lots with the listed sublottypes compared to the requested lot count.
	 * 
	 * @return true, if the user is allowed to attach the given lots
	 */
	private boolean checkLotCount(SerLotAttachList slal) {
		displayProgress("Checking Lot Count for restricted SubLotTypes...");
		Set<String> restrictedSLTs = m_service.getConfigManager().getRestrictedSLTs();
		if (restrictedSLTs.isEmpty()) {
			hideProgress();
			return true;
		}
		// If the parent is not a PanelRequest, one lot is assumed to be requested. The configured
		// tolerance is then added; for example, 1 requested plus a tolerance of 2 allows 3
		// restricted lots in total.
		int requestedLotCount = 1;
		if (parent instanceof PanelRequest) {
			PanelRequest parentPanel = (PanelRequest)parent;
			requestedLotCount = parentPanel.getRequestedLotCount();
		}
		int restrictedSLTTolerance = m_service.getConfigManager().getRestrictedSLTTolerance();
		requestedLotCount += restrictedSLTTolerance;
		
		int attachedRestrictedCount = 0;
		// Lots already attached count toward the limit. A lookup that fails is not counted.
		for (String lotId : slal.getAttachedLotList()) {
			displayProgress("Determining SubLotType of lot "+lotId+" ...");
			try {
				String slt = m_service.getServerInterface().getSubLotTypeForLot(lotId);
				if (restrictedSLTs.contains(slt)) {
					attachedRestrictedCount++;
				}
			} catch (Exception e) {
				logger.error("Unable to load SubLotType for lot "+lotId, e);
			} finally {
				hideProgress();
			}
		}
		
		int toAttachRestrictedCount = 0;
		SerLotEnumeration lotsToAttach = slal.elementsUnattached();
		while (lotsToAttach.hasMoreElements()) {
			SerLot lot = lotsToAttach.nextElement();
			
			displayProgress("Determining SubLotType of lot "+lot.getLotName()+" ...");
			try {
				String slt = m_service.getServerInterface().getSubLotTypeForLot(lot.getLotName());
				if (restrictedSLTs.contains(slt)) {
					toAttachRestrictedCount++;
					// The check runs after each restricted lot is added, so the first lot over the
					// limit aborts the whole attach.
					if (attachedRestrictedCount+toAttachRestrictedCount > requestedLotCount) {
						hideProgress();
						JOptionPane.showMessageDialog(this, "You are not allowed to attach more lots than requested.",
								"Lot count exceeded", JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
				}
			} catch (Exception e) {
				logger.error("Unable to load SubLotType for lot "+lot.getLotName(), e);
			} finally {
				hideProgress();
			}
		}
		
		hideProgress();
		return true;
	}

	/**
	 * Check if multiple PPCDs are going to be applied to a single lot and ask for
	 * confirmation. Lots the user declines are removed from the list.
	 *
	 * @return always true
	 */
	private boolean checkForMultiplePPCDs(SerLotAttachList slal) {
		displayProgress("Checking PPCD ScriptParameters...");
		SerLotEnumeration lotsToAttach = slal.elementsUnattached();
		while (lotsToAttach.hasMoreElements()) {
			SerLot lot = lotsToAttach.nextElement();
			
			try {
					String lotPPCDValue = m_service.getServerInterface().getLotScriptParamPPCD(lot.getLotName());
					Set<String> pcrbIds = parsePPCDs(lotPPCDValue);
					lot.setPCRBIds(pcrbIds);
					String ppcd = slal.getPPCD();
					// The lot is questioned only when it already carries ids and none of them is
					// this ERF's PPCD.
					if (!pcrbIds.isEmpty() && !pcrbIds.contains(ppcd)) {
						hideProgress();
						StringBuilder message = new StringBuilder();
						message.append("The lot ").append(lot.getLotName()).append(" is already attached to one or more ERFs with PCRB ID:\n");
						for (String pcrbId : pcrbIds) {
							message.append(pcrbId).append("\n");
						}
						message.append("Do you really want to attach the lot?");
						int result = JOptionPane.showConfirmDialog(this, message.toString(), "Multiple PCRB IDs",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (result == JOptionPane.NO_OPTION) {
							// exclude this lot
							dismissedLots.add(lot);
						}
					}
				} catch (Exception e) {
				logger.error("Unable to load ScriptParameters for lot "+lot.getLotName(), e);
			} finally {
				hideProgress();
			}
		}
		
		// Dismissed lots are collected in a field that is cleared at the start of each attach
		// run, so only lots from this run are removed and added back.
		for (SerLot lot : dismissedLots) {
			slal.remove(lot);
		}
		hideProgress();
		// Declining a lot only removes it from the list; it never stops the attach.
		return true;
	}

	/**
	 * Parses the PCRB identifiers from the script parameter PPCD. Example for PPCD:
	 * {Branch 1:.((PCRB-00123-@1)),Branch 2:.((PCRB-00123)),Branch 3:.((PCRB-00124))}
	 *
	 * @param lotPPCDValue Raw PPCD value
	 * @return A set of parsed PCRB identifiers
	 */
	protected Set<String> parsePPCDs(String lotPPCDValue) {
		Set<String> pcrbIds = new LinkedHashSet<String>();
		// A null or empty value gives an empty set, and an empty set causes no prompt.
		if (lotPPCDValue != null && !lotPPCDValue.isEmpty()) {
			// In the bracketed form of the example, each id is the text inside a pair of double
			// parentheses, without a trailing "-@" suffix: "PCRB-00123-@1" yields "PCRB-00123", and
			// branch labels yield nothing. The attach job writes the ids joined by "; "
			// ("PCRB-00123; PCRB-00124"); there each run of word characters, optionally joined by
			// single hyphens, is one id. The set keeps the order in which ids are first found and
			// drops duplicates.
			String format = lotPPCDValue.contains("((") ? "\\(\\(([^()@]+?)(?:-@[^()]*)?\\)\\)" : "((?:\\w+-?)+)";
			Pattern pattern = Pattern.compile(format);
			Matcher matcher = pattern.matcher(lotPPCDValue);
			while (matcher.find()) {
				pcrbIds.add(matcher.group(1));
			}
		}
		return pcrbIds;
	}

	/**
	 * The table with lots
	 */
	private class MyTable extends JTable {
		private static final long serialVersionUID = 1L;
		private MyTableModel myTablemodel = new MyTableModel();

	    public MyTable() {
            setModel(myTablemodel);
			setOpaque(false);
			setCellSelectionEnabled(true);

			setDefaultRenderer(String.class, new MyLotCellRenderer());
			setDefaultEditor(String.class, new LotExtensionCellEditor(m_service, UIFactory.createUpperTextField()));

			initColumnSizes();
			setTableHeader(null);

			addKeyListener(new MyKeyListener());
	    }

		private class MyKeyListener extends KeyAdapter {

			@Override
			public void keyPressed(KeyEvent e) {
				int row = getSelectedRow();
				int col = getSelectedColumn();
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					logger.info("keyPressed: will set detach-flag for lot");
					myTablemodel.setDeleteFlagFor(row, col);
				}

			}

		}
		/**
		 * All cells should be of same size
		 */
		private void initColumnSizes() {
			int columnWidth = 40;
			for (int i = 0; i < getColumnCount(); i++) {
				getColumnModel().getColumn(i).setPreferredWidth(columnWidth);
			}
		}


		/** add  lots to table.
		 * Calls method in MyTables-model.
		 * @param v list of String-lotnames to add
		 */
		public void addLotNames(Vector<String> v) {
			stopCellEditing();
			myTablemodel.addLotNames(v);
		}

		/**
		 * Returns the data of this Panel
		 * @return the lot attach list
		 */
		public SerLotAttachList getData() {
			// Any open cell edit is committed first, so typed text that has not been confirmed is
			// not lost from the returned list.
			myTable.stopCellEditing();
			return myTablemodel.getData();
		}

		/**
		 * Sets the data of this Panel
		 * @param list the lot attach list
		 */
		public void setData(SerLotAttachList list) {

			stopCellEditing();

			myTablemodel.setData(list);
		}

		/**
		 * Stops editing active cells
		 */
		protected void stopCellEditing() {
			int[] selRows = getSelectedRows();
			int selCols = getSelectedColumn();

			// Only the lead selected column is handled; with no selected column, nothing is
			// stopped.
			for (int i = 0; i < selRows.length && selCols != -1; i++) {
				if (isCellEditable(selRows[i], selCols))
					getCellEditor(selRows[i], selCols).stopCellEditing();
			}
		}
    }

    /** The model for the table with lots.
     */
	private class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private SerLotAttachList lotAttachList = null; //Collection of lots

		final String[] columnNames = {"Lot1", "Lot2"};

		public MyTableModel() {
			super();
		}
		/**Returns the index in the lot list for a given row and column of the table
		 */
		private int getLotListRow(int rowIndex, int colIndex) {
			// Lots are laid out row by row, two per row. For example, row 2, column 1 maps to list
			// index 2*2+1 = 5.
			return (rowIndex * columnNames.length + colIndex);
		}

		/**
		 * Set lot at arbitrary row and column of the table: change the lotname in the list
		 * @param aValue the String-lotname to set at that position
		 * @param rowIndex the 'virtual row' index from JTable view of the cell
		 * @param columnIndex the 'virtual' col index from JTable view of the cell
		 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

			int i = getLotListRow(rowIndex, columnIndex);
			this.lotAttachList.setLotName(i, ((String) aValue).trim());

			// The structure change is fired, not just a cell update, because a new name can change
			// how many rows the grid needs.
			this.fireTableStructureChanged();
		}

		/**
		 * toggle the flag for an entry in the table to be deleted.
		 */
		public void setDeleteFlagFor(int rowIndex, int columnIndex) {

			int i = getLotListRow(rowIndex, columnIndex);
			// Pressing Delete a second time on the same cell clears the flag again.
			this.lotAttachList.setDetach(i, ! this.lotAttachList.getDetach(i));

			this.fireTableCellUpdated(rowIndex, columnIndex);
		}

		/** Add a list / all elements of string-lotnames to the end of the list
		 * @param v list of String-lotnames to add
		 */

		public void addLotNames(Vector<String> v) {
			if (v == null) {
				return;
			}
			for (int i = 0; i < v.size(); i++) {
				lotAttachList.addLotName(v.get(i));
			}
			this.fireTableStructureChanged();
		}

		/**
		 * Returns if a lotname at a given cell is at other rev than the ERf itself
		 */
		public boolean isAtOtherRev(int row, int col) {
			return lotAttachList.isAtOtherRev(this.getLotListRow(row, col));//returns res of SerLotAttachlist
		}

        /**
         * Returns if a lotname at a given cell has changed
         */
        public boolean hasChanged(int row, int col) {
            return lotAttachList.hasChanged(this.getLotListRow(row, col));//returns res of SerLotAttachlist
        }

        public boolean hasToDetach(int row, int col) {
            return this.lotAttachList.getDetach(this.getLotListRow(row, col));
        }

		/**
		 * @return the data
		 */
		public SerLotAttachList getData() {
			return this.lotAttachList;
		}

		/**
		 * @param list the new data
		 */
		public void setData(SerLotAttachList list) {
			this.lotAttachList = list;
			this.fireTableDataChanged();
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
        @Override
		public int getColumnCount() {
			return columnNames.length;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
        @Override
		public int getRowCount() {
			// The grid always has one more row than full pairs of lots, so there is always an
			// empty cell to type a new lot into. For example, 3 lots give 3/2+1 = 2 rows (4
			// cells), and 4 lots give 3 rows, the last of them empty.
			return (this.lotAttachList == null) ? 0 : lotAttachList.size() / getColumnCount() + 1;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
        @Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
        @Override
		public Object getValueAt(int row, int col) {

			// This check compares the row with the list size, not with the row count, so cells
			// past the last lot still reach getLotName with an index beyond the list.
			if (row < 0 || this.lotAttachList == null || row > lotAttachList.size()) {
				return null;
			}

			int i = getLotListRow(row, col);
			return lotAttachList.getLotName(i);

		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
		 */
        @Override
		public Class<?> getColumnClass(int c) {

			// The column class is taken from the value in row 0. This needs a loaded list with a
			// non-null name in that cell; otherwise the call fails.
			return getValueAt(0, c).getClass();
		}


        @Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {

			int i = getLotListRow(rowIndex, columnIndex);
			// Lots that are already attached cannot be edited in place; they can only be flagged
			// for detach with the Delete key.
			return ! lotAttachList.hasAttachedLotName(i);
		}
	}


    private class MyLotCellRenderer extends JLabelStrikeThrough implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
		public MyLotCellRenderer() {
			super();
		}

        @Override
		public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			setText((value == null) ? "" : value.toString());

			boolean changed = ((MyTableModel) table.getModel()).hasChanged(row, column);
			boolean isAtOtherRev = ((MyTableModel) table.getModel()).isAtOtherRev(row, column);
			setStrikethrough(((MyTableModel) table.getModel()).hasToDetach(row, column));

			// set background-color for changed cells - regardless of Coloring of selected cells
			if (changed || isStrikethrough() || isAtOtherRev) {
			    if (!isSelected) {
	                if (isAtOtherRev) {
	                    setBackground(COLOR_AT_OTHER_REV);
	                } else {
	                    setBackground(COLOR_TOCHANGE);
	                }
			        setForeground(table.getSelectionBackground());
	            } else {
	                setBackground(table.getSelectionBackground());
	                if (isAtOtherRev) {
	                    setForeground(COLOR_AT_OTHER_REV);
	                } else {
	                    setForeground(COLOR_TOCHANGE); //painting of marked foreground
	                }
	            }
			} else {
	            if (isSelected) {
	                setForeground(table.getSelectionForeground());
	                setBackground(table.getSelectionBackground());
	            } else {
	                setForeground(table.getForeground());
	                setBackground(table.getBackground());
	            }
        	}

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				// The focus colours apply only to editable cells, meaning lots not yet attached.
				// Attached cells keep the colours chosen above.
				if (table.isCellEditable(row, column)) {
					if (changed || isStrikethrough() || isAtOtherRev) {
					    setBackground(UIManager.getColor("Table.focusCellForeground"));
					    if (isAtOtherRev) {
					        setForeground(COLOR_AT_OTHER_REV);
					    } else {
	                        setForeground(COLOR_TOCHANGE);
					    }
					} else {
                        setBackground(UIManager.getColor("Table.focusCellForeground"));
                        setForeground(UIManager.getColor("Table.focusCellBackground"));
					}
				}
			} else {
				setBorder(noFocusBorder);
			}
			// The component must be opaque, or the background colours set above are not painted.
			setOpaque(true);
			return this;
		}
	}

	/**
	 * Sets all given lot names to failed in the given list.
	 *
	 * @param slal The lot list
	 * @param lotnames The lots to set the state
	 */
	private static void markLotsAsValidationFailed(SerLotAttachList slal, Set<String> lotnames) {
		for (String lotname : lotnames) {
			SerLot lot = slal.getByLotName(lotname);
			if (lot != null) {
				lot.setValidationFailed(true);
			}
		}
	}

	/**
	 * Unsets the "Failed" state from all lots in the given list.
	 *
	 * @param slal The lot list
	 */
	private static void unmarkLotsAsValidationFailed(SerLotAttachList slal) {
		SerLotEnumeration elements = slal.elements();
		while (elements.hasMoreElements()) {
			SerLot lot = elements.nextElement();
			lot.setValidationFailed(false);
		}
	}

	private boolean hasLotsToAttach(SerLotAttachList slal) {
		SerLotEnumeration elements = slal.elementsReOrUnattached();
		return elements.hasMoreElements();
	}
}
