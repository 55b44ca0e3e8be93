/*
 * A wizard card that lists the text documents of a bound bundle in a table, shows the selected
 * document's annotations as HTML below it, and lets the user view a document, save one or all of
 * them, or open a SiView import dialog. Each time the card is entered forward or its binding
 * changes, update() reads the service, spec, bundle and setup data from the binding and rebuilds
 * the table. Saving picks a directory with getDirFromConfig and creates it with ensurePathExists.
 * It then asks check4Backup whether an existing file may be replaced and moves that file to a
 * backup directory. Finally it writes the content and a read-only log file beside it. The bundle
 * field is shared by the button handlers, the table model and the cell renderers, so it is read
 * again on every update.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.autosetup.mux.DialogSetupObjectCreationWorkflow;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.support.DocumentAnnotation;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.serializables.support.TextDocument;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;
import com.jalderia.erfsa.util.HTMLUtils;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card of the Setup workflow
 */
public class SaveFileCard extends WizardCardPanel {

	/**
	 * Message texts and the names of the log subdirectory and log file extension used by the save,
	 * backup and log steps below.
	 */
	private static final String ERR_CREATE_DIR4LOGFILES = "Could not create directory for writing logfiles.";
	private static final String OVERWRITE_REASON = "Overwrite Reason:\n";
	private static final String LOG_FILETYPE = "log";
	private static final String LOG_SUBDIRNAME = "log";
	private static final String CAN_NOT_SAVE_FILE = "Can not save file";
	private static final String PLEASE_CONTACT_ADMIN = "Please contact admin.";
	private static final String SECURITY_EXCEPTION = "SecurityException occured during access directory\n";
	private final static String NO = "NO";
	private final static String OVERWRITE = "Overwrite";
	private final static String FILE_EXISTS = "File exists";
	private final static String OVERWRITE_EXISTING_FILE = "<html><b>Overwrite</b> existing file</html>";
	private final static String PLURAL_SUFFIX = "s";
	private final static String FILE = "File";
	/**
	 * Replaces the last three characters of the spec id when the backup subdirectory is built in
	 * getDirFromConfig.
	 */
	private static final String SPEC_ID_SUFFIX = "xxx";
	private final static String ERR_TITLE = "Error";
	private static final String DIRECTORY_FOR_SAVING_FILES_IS_NOT_SET = "Directory for saving files\n is not set";

	private static final long serialVersionUID = 1L;
	private Logger logger = LoggerFactory.getLogger(SaveFileCard.class);
	/**
	 * Bundle whose documents fill the table; table row i is document i of its list. It starts as
	 * an "empty" placeholder and is replaced by update().
	 */
	private TextDocumentBundle bundle;
	/**
	 * Built in update() from the binding and passed to the import dialog; null until the first
	 * update.
	 */
	private SetupContext setupContext;
	
	private JScrollPane fileTableScroll;
	private JTable fileTable;
	private JScrollPane previewAreaScroll;
	private JTextPane previewTextPane;

	/**
	 * These four buttons are given one common preferred size by equalizeButtonSizes.
	 */
	private JButton viewButton = new JButton("View");
	private JButton saveButton = new JButton("Save");
	private JButton saveAllButton = new JButton("Save All");
	private JButton siviewImportButton = new JButton("Import to SiView without CSV");

	/**
	 * Taken from the ErfsaService in update(); the import dialog needs it, so it is null before
	 * the first update.
	 */
	private EMServiceInterface emService;

	/**
	 * Allows navigation in both directions.
	 */
	public SaveFileCard(String id) {
		this(id, true, true);
	}

	public SaveFileCard(String id, boolean goToPreviousAllowed, boolean goToNextAllowed) {
		super(id, goToPreviousAllowed, goToNextAllowed);

		// A placeholder bundle lets setTableModel below read a name and a document list before any
		// binding exists.
		bundle = TextDocumentBundle.create("empty");
		setLayout(new BorderLayout());

		fileTable = new JTable();
		fileTable.setVisible(true);
		fileTableScroll = new JScrollPane(fileTable);
		fileTableScroll.setBorder(new TitledBorder("TextDocumentBundle"));
		// Runs before previewTextPane is created, which is why setTableModel checks it for null.
		setTableModel();

		previewTextPane = new JTextPane();
		HTMLEditorKit kit = new HTMLEditorKit();
		// Style rules are added to the kit before it is installed and before its document is
		// created, so the annotation HTML picks up the .Info/.Warning/.Error classes.
		configureCSS(kit);
		previewTextPane.setEditorKit(kit);
		previewTextPane.setContentType("text/html");
		previewTextPane.setBackground(Color.WHITE);
		Document htmlDocument = kit.createDefaultDocument();

		previewTextPane.setDocument(htmlDocument);
		previewTextPane.setEditable(false);

		previewAreaScroll = new JScrollPane(previewTextPane);
		previewAreaScroll.setBorder(new TitledBorder("Annotations"));

		// Table on top and annotations below, each getting half of the extra space when resized.
		JSplitPane fileSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fileTableScroll, previewAreaScroll);
		fileSplit.setOneTouchExpandable(true);
		fileSplit.setDividerLocation(0.5);
		fileSplit.setResizeWeight(0.5);
		fileSplit.setDividerSize(10);

		equalizeButtonSizes();
		// Shows the selected document's full content in a modal dialog; with no selection (row -1)
		// nothing happens.
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = fileTable.getSelectedRow();
				if (row > -1) {
					Object[] options = { "Ok" };
					SaveFileCard.this.showContent(bundle.getTextDocuments().get(row).getContent(),
							bundle.getTextDocuments().get(row).getFileName(), "File content:", options);
				}
			}
		});
		// Captured so the anonymous listeners can pass this card as the parent component for
		// dialogs.
		final JPanel thisPanel = this;
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSaveFile(thisPanel);
			}
		});

		saveAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSaveAllFiles(thisPanel);
			}
		});
		// Stays disabled until update() finds at least two documents.
		saveAllButton.setEnabled(false);
		siviewImportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSiViewImport(thisPanel);
			}
		});
		// A single left click loads the row's annotations into the preview pane; a double left
		// click opens the content dialog like the View button.
		fileTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				if (mouseEvent.getButton() == 1 && mouseEvent.getClickCount() == 1) {
					int row = fileTable.getSelectedRow();
					if (row < 0) {
						return;
					}
					Collection<DocumentAnnotation> annotations = bundle.getTextDocuments().get(row).getAnnotations();
					String annotationsAsHtml = createHtmlDocument(annotations);
					logger.info("Update annotation pane " + annotationsAsHtml);
					previewTextPane.setText(annotationsAsHtml);
					// Moves the caret to the start so the preview shows the earliest annotations
					// rather than keeping an old scroll position.
					previewTextPane.setCaretPosition(0);
				} else if (mouseEvent.getButton() == 1 && mouseEvent.getClickCount() == 2) {
					int row = fileTable.getSelectedRow();
					Object[] options = { "Ok" };
					SaveFileCard.this.showContent(bundle.getTextDocuments().get(row).getContent(),
							bundle.getTextDocuments().get(row).getFileName(), "File content:", options);
				}
			}
		});
		// Replaces the BorderLayout set earlier. The split spans all six columns in the growing
		// first row. Empty panels in the two growing outer columns centre the four buttons between
		// them.
		setLayout(new MigLayout("fill", "[grow][][][][][grow]", "[grow][]"));
		add(fileSplit, "grow, spanx 6, wrap");
		add(new JPanel(), "");
		add(viewButton, "");
		add(saveButton, "");
		add(saveAllButton, "");

		add(siviewImportButton, "");
		add(new JPanel(), "");
	}

	/**
	 * Class names match DocumentAnnotationKind.toString() values, which createHtmlDocument writes
	 * as the class of the kind cell.
	 */
	private void configureCSS(HTMLEditorKit kit) {
		StyleSheet styleSheet = kit.getStyleSheet();
		styleSheet.addRule("body { font-family: sans-serif; }");
		styleSheet.addRule(".Info { color: black; }");
		styleSheet.addRule(".Debug { color: black; }");
		styleSheet.addRule(".Warning { color: #FF4500; font-weight: bold; }");
		styleSheet.addRule(".Error { color: #CC0000; font-weight: bold; }");
	}

	/**
	 * Util method for security exception handling Instead of abnormal abort of
	 * application show only message
	 *
	 */
	private void handleSecurityException(String saveDir) {
		JOptionPane.showMessageDialog(this, SECURITY_EXCEPTION + saveDir + PLEASE_CONTACT_ADMIN, CAN_NOT_SAVE_FILE,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Takes the largest preferred width and height over the buttons and assigns that size to all
	 * of them. For example, widths 60, 60, 80 and 230 give every button a width of 230.
	 */
	private void equalizeButtonSizes() {

		double width = 0.0, height = 0.0;
		List<Component> equalButtons = new LinkedList<Component>();
		equalButtons.add(viewButton);
		equalButtons.add(saveButton);
		equalButtons.add(saveAllButton);
		equalButtons.add(siviewImportButton);

		// zeige alle gleich groß
		for (Component c : equalButtons) {
			width = Math.max(width, c.getPreferredSize().getWidth());
			height = Math.max(height, c.getPreferredSize().getHeight());
		}
		Dimension psize = new Dimension();
		psize.setSize(width, height);
		for (Component c : equalButtons) {
			c.setPreferredSize(psize);
		}
	}

	/**
	 * Must be called again whenever the bundle field changes, because the model, the border title
	 * and both renderers each capture the bundle current at this call. It also clears the
	 * annotation preview.
	 */
	private void setTableModel() {
		fileTable.setModel(SaveDialogTableModel.create(bundle));
		fileTableScroll.setBorder(new TitledBorder(bundle.getName()));
		fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Both Object and String columns get the renderer so every cell is coloured by its
		// document.
		fileTable.setDefaultRenderer(Object.class, new TextDocumentBundleCellRenderer(bundle));
		fileTable.setDefaultRenderer(String.class, new TextDocumentBundleCellRenderer(bundle));
		if (previewTextPane != null) {
			previewTextPane.setText("");
		}
	}

	/**
	 * Show label and text area with given content in a Dialog
	 * 
	 * @param content
	 * @param title
	 * @param caption
	 * @param options
	 * @return
	 */
	private int showContent(String content, String title, String caption, Object[] options) {
		// Builds a read-only, scrollable text view with a caption and shows it as an option
		// dialog. It returns the index of the chosen option, or JOptionPane.CLOSED_OPTION if the
		// dialog is closed.
		JTextArea commentArea = new JTextArea();
		JScrollPane js = new JScrollPane(commentArea);
		js.getViewport().add(commentArea);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(js, BorderLayout.CENTER);
		panel.add(new JLabel(caption), BorderLayout.NORTH);

		panel.setOpaque(true);
		panel.setPreferredSize(new Dimension(740, 580));

		commentArea.setText(content);
		commentArea.setEditable(false);
		// The supplied options array decides the buttons; options[0] is the initial choice, so the
		// array must not be empty.
		return JOptionPane.showOptionDialog(this, panel, title, JOptionPane.OK_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}

	@Override
	protected void onBindingChanged() {
		update();
	}

	/**
	 * Reads everything the card needs from the binding map. "ErfsaInterface" must be present,
	 * because its service and permission manager are used directly.
	 */
	private void update() {
		final Map<String, Object> binding = getBinding();
		ErfsaService erfsaService = (ErfsaService) binding.get("ErfsaInterface");
		final SerializableErfSpec erfSpec = (SerializableErfSpec) binding.get("SerializableErfSpec");
		emService = erfsaService.getServerInterface();
		// The binding may hold no bundle. The empty placeholder is used then, so the table and
		// the handlers always find one.
		bundle = (TextDocumentBundle) binding.get("TextDocumentBundle");
		if (bundle == null) {
			bundle = TextDocumentBundle.create("empty");
		}
		setupContext = new SetupContext.Builder()
				.erfSpec(erfSpec)
				.sessionUser((SessionUser) binding.get("SessionUser"))
				.logicalRecipes((List) binding.get("GeneratedRecipes"))
				.generatedSetup((GeneratedSetup) binding.get("GeneratedSetup"))
				.build();
		setTableModel();
		// With one document, the plain Save button covers the case.
		saveAllButton.setEnabled(bundle != null && bundle.getTextDocuments().size() > 1);
		// Import is allowed only if the permission manager grants setup import for this spec.
		siviewImportButton.setEnabled(erfsaService.getPermissionManager().mayImportSetup(erfSpec));
	}

	@Override
	protected boolean onEnterFromPrevious() {
		update();
		return true;
	}

	@Override
	protected boolean onEnterFromNext() {
		return true;
	}

	@Override
	protected boolean onExitToPrevious() {
		return true;
	}

	@Override
	protected boolean onExitToNext() {
		return true;
	}

	/**
	 * Returns the directory stored in the binding under configPar, or lets the user pick one if it
	 * is empty; cancelling the chooser returns the empty or null value, and callers test it with
	 * isStrEmpty. A picked directory is not stored, so the chooser appears again next time. A
	 * configured backup location gets a per-spec subdirectory: base "/b" with spec id "AB1234"
	 * gives "/b/AB1xxx". The spec id needs at least three characters for the substring.
	 */
	private String getDirFromConfig(JPanel thisPanel, String configPar) {
		String saveDir = (String) (getBinding().get(configPar));
		if (Helper.isStrEmpty(saveDir)) {
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (configPar.equals("Location.CsvBackup")) {
				fc.setDialogTitle("Choose Backup Directory");
			} else {
				fc.setDialogTitle("Choose Save Directory");
			}
			if (fc.showSaveDialog(thisPanel) == JFileChooser.APPROVE_OPTION) {
				saveDir = fc.getSelectedFile().toString();
			}
		} else if ("Location.CsvBackup".equals(configPar)) {
			SerializableErfSpec spec = (SerializableErfSpec) getBinding().get("SerializableErfSpec");
			if (spec == null) {
				logger.error("Could not determine SpecId - needed for Backup directory.");
				// A null backup directory leads check4Backup to its overwrite-without-backup
				// question.
				return null;
			}
			String specid = spec.getSpecSystem().getSPECID();
			String subdirFirst = specid.substring(0, specid.length() - SPEC_ID_SUFFIX.length());
			saveDir += File.separator + subdirFirst + SPEC_ID_SUFFIX;
		}

		return saveDir;
	}

	/**
	 * Checks if path exists and tries to create it if not exists If creation
	 * fails show a message and return false
	 * 
	 * @param thisPanel
	 * @param pathStr
	 * @param filename
	 * @return
	 */
	private boolean ensurePathExists(JPanel thisPanel, String pathStr, String filename) {
		// mkdirs also creates missing parent directories; filename is used only in the log
		// message.
		File pathFile = new File(pathStr);
		if (!pathFile.exists()) {
			logger.warn("Directory " + pathStr + " does not exist!");
			if (!pathFile.mkdirs()) {
				String errStr = "Could not create directory\n" + pathStr;
				logger.error(errStr + "\n" + filename);
				JOptionPane.showMessageDialog(thisPanel, errStr + "\n" + "Please contact ErfAdmin!", ERR_TITLE,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves every document of the bundle into pathStr, then shows one summary of the saved names.
	 * The same reason buffer is passed for all files. A reason typed for one existing file
	 * prefills the dialog for the next one, and writeLogfile appends whatever the buffer holds.
	 */
	private void saveFiles(JPanel thisPanel, String pathStr) {
		String savedFiles = "";

		int idx = 0;
		StringBuffer overwriteReasonBuf = new StringBuffer();

		for (TextDocument doc : bundle.getTextDocuments()) {
			// If the directory cannot be created, the whole run stops without a summary.
			if (!ensurePathExists(thisPanel, pathStr, doc.getFileName())) {
				return;
			}
			try {
				// idx advances alongside the loop, so it fetches the annotation log of the same
				// document.
				String docLog = bundle.getTextDocuments().get(idx++).getAnnotationLog();
				if (saveONEfile(thisPanel, pathStr, doc, docLog, overwriteReasonBuf)) {
					savedFiles += doc.getFileName() + "\n";
				}
			} catch (Exception ioe) {
				String errStr = "Could not save file\n" + doc.getFileName();
				logger.error(errStr);
				JOptionPane.showMessageDialog(thisPanel, errStr, ERR_TITLE, JOptionPane.ERROR_MESSAGE);
			}
		}
		if (!Helper.isStrEmpty(savedFiles)) {
			// singular - plural
			String str = FILE;
			// A newline before the last character means at least two entries. "a.csv\n" has its
			// newline at index 5 of 6 characters, so it stays singular; "a.csv\nb.csv\n" has 5 <
			// 11, so it becomes plural.
			if (savedFiles.indexOf("\n") < savedFiles.length() - 1) { // more than one file entry
				str += PLURAL_SUFFIX;
			}
			str += "\n";
			JOptionPane.showMessageDialog(thisPanel, str + savedFiles + "saved to\n" + pathStr, str + " Saved",
					JOptionPane.PLAIN_MESSAGE);
		}
	}

	// Save All Files - LISTENER
	private void actionSaveAllFiles(JPanel thisPanel) {

		// With no documents there is nothing to save, so no directory is asked for.
		if (bundle == null || bundle.getTextDocuments().isEmpty()) {
			return;
		}
		String saveDir = getDirFromConfig(thisPanel, "Location.CsvSave");
		if (Helper.isStrEmpty(saveDir)) {
			JOptionPane.showMessageDialog(thisPanel, DIRECTORY_FOR_SAVING_FILES_IS_NOT_SET, "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			try {
				saveFiles(thisPanel, saveDir);
			} catch (SecurityException se) {
				handleSecurityException(saveDir);
			}
		}

	}

	// Save One File - LISTENER
	private void actionSaveFile(JPanel thisPanel) {

		// Saves only the selected row; without a selection it shows a hint and returns before any
		// directory is asked for.
		int row = fileTable.getSelectedRow();
		if (row < 0) {
			// A confirm dialog used only as a message; its result is ignored.
			JOptionPane.showConfirmDialog(this,
					"Please select first a file for 'Save'\n" + "or press the 'Save All' button for saving all files",
					"No file selected", JOptionPane.DEFAULT_OPTION);
			return;
		}

		String saveDir = getDirFromConfig(thisPanel, "Location.CsvSave");
		if (Helper.isStrEmpty(saveDir)) {
			JOptionPane.showMessageDialog(thisPanel, DIRECTORY_FOR_SAVING_FILES_IS_NOT_SET, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		TextDocument doc = bundle.getTextDocuments().get(row);
		String docLog = bundle.getTextDocuments().get(row).getAnnotationLog();
		try {
			if (!ensurePathExists(thisPanel, saveDir, doc.getFileName())) {
				return;
			}
			// A fresh buffer, so no reason from earlier saves is shown or logged.
			if (saveONEfile(thisPanel, saveDir, doc, docLog, new StringBuffer())) {
				JOptionPane.showMessageDialog(thisPanel, "File\n" + doc.getFileName() + "\n"
						+ "saved to\n" + saveDir, "File saved", JOptionPane.PLAIN_MESSAGE);
			}
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(thisPanel, "Could not save file", "Error", JOptionPane.ERROR_MESSAGE);
		} catch (SecurityException se) {
			handleSecurityException(saveDir);
		}
	}

	private void actionSiViewImport(JPanel thisPanel) {
		Component root = SwingUtilities.getRoot(thisPanel);
		// The root window must be a Dialog for this cast to succeed.
		DialogSetupObjectCreationWorkflow dialog = new DialogSetupObjectCreationWorkflow((Dialog) root, emService,
				setupContext);
		SwingHelper.setWindowSize(dialog, 0.6, 0.8);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

	/**
	 * Returns false if the user declines to overwrite an existing file. Otherwise it writes the
	 * content, then the log file, and returns true.
	 */
	private boolean saveONEfile(JPanel thisPanel, String saveDir, TextDocument doc, String docLog,
			StringBuffer overWriteReason) throws IOException {

		File file = new File(saveDir + File.separator + doc.getFileName());
		if (!check4Backup(thisPanel, doc, file, overWriteReason)) {
			return false;
		}
		// FileWriter truncates or creates the target using the platform default charset.
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		out.write(doc.getContent());
		out.close();

		writeLogfile(thisPanel, saveDir, doc, docLog, overWriteReason);
		return true;
	}

	private void writeLogfile(JPanel thisPanel, String saveDir, TextDocument doc, String docLog,
			StringBuffer overWriteReason) throws IOException {
		String path = saveDir + File.separator + LOG_SUBDIRNAME;
		File logfile = new File(
				path + File.separator + doc.getFileName() + Calendar.getInstance().getTimeInMillis() + "." + LOG_FILETYPE);
		// ensurePathExists has already shown the error dialog; the content file stays saved, and
		// only the log is skipped.
		if (!ensurePathExists(thisPanel, path, logfile.getName())) {
			String msg = ERR_CREATE_DIR4LOGFILES;
			logger.warn(msg);
			return;
		}

		BufferedWriter outLog = new BufferedWriter(new FileWriter(logfile));

		outLog.write(docLog);
		if (overWriteReason.length() > 0) {
			outLog.write(OVERWRITE_REASON);
			outLog.write(overWriteReason.toString());
		}
		outLog.close();

		// The log is made read-only after it is written and closed.
		logfile.setReadOnly(); // log file is made read-only
	}

	/**
	 * If the destination file already exists, asks for confirmation and an
	 * overwrite reason, then moves the existing file to the CsvBackup dir. If no
	 * backup dir is available, asks again whether to overwrite without backup.
	 * 
	 * @param thisPanel
	 * @param doc
	 * @param file
	 * @param commentBuf
	 * @return true if the file may be written
	 */
	private boolean check4Backup(JPanel thisPanel, TextDocument doc, File file, StringBuffer commentBuf) {
		// A new file needs neither confirmation nor a backup.
		if (!file.exists()) {
			return true;
		}
		// Prefilled with the reason from an earlier file in the same run, if there was one.
		JTextArea txt = UIFactory.createGeneralPurposeTextArea(new JTextArea(commentBuf.toString()));
		JPanel overwritePanel = createOverwriteDlgPanel(txt, doc.getFileName());

		int overwrite = JOptionPane.YES_OPTION;
		// Repeats while Overwrite is chosen with an empty reason. No, Escape or closing the window
		// leaves the loop with a value other than YES_OPTION.
		do {

			overwrite = JOptionPane.showOptionDialog(thisPanel, overwritePanel, FILE_EXISTS, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, new String[] { OVERWRITE, NO }, NO);

		} while (overwrite == JOptionPane.YES_OPTION && // Overwrite
				Helper.isStrEmpty(txt.getText()));

		// cancelled or No clicked or escaped
		if (overwrite != JOptionPane.YES_OPTION) {
			return false;
		}

		// get overwrite reason
		commentBuf.delete(0, commentBuf.length());
		commentBuf.append(txt.getText());

		String backupDir = getDirFromConfig(thisPanel, "Location.CsvBackup");
		// ensurePathExists runs only for a non-empty directory. Either failure leads to a second
		// question whose default is No.
		if (Helper.isStrEmpty(backupDir) || !ensurePathExists(this, backupDir, doc.getFileName())) {

			overwrite = JOptionPane.showOptionDialog(thisPanel,
					"Really overwrite existing file\n" + doc.getFileName() + " ?",
					"No Backup for existing file possible", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
					null, new String[] { OVERWRITE, NO }, NO);

			return overwrite == JOptionPane.YES_OPTION;
		}

		// move to Backup directory
		File backupFile = new File(backupDir, file.getName());
		if (backupFile.exists()) {
			logger.warn("Overwrite backup file " + file.getName());
			backupFile.delete();
		}
		// A successful rename moves the old file away, so the FileWriter creates a new file.
		if (!file.renameTo(backupFile)) {
			// The move failed, so as without a backup directory the user must confirm overwriting
			// with no backup.
			logger.error("Could not move existing file to backup directory " + file.getName());
			overwrite = JOptionPane.showOptionDialog(thisPanel,
					"Really overwrite existing file\n" + doc.getFileName() + " ?",
					"No Backup for existing file possible", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
					null, new String[] { OVERWRITE, NO }, NO);
			return overwrite == JOptionPane.YES_OPTION;
		}
		return true;
	}

	private JPanel createOverwriteDlgPanel(JTextComponent txt, String filename) {
		JPanel overwritePanel = new JPanel(new MigLayout());

		JScrollPane scroll2 = new JScrollPane(txt);
		scroll2.setPreferredSize(new Dimension(410, 90));
		overwritePanel.setPreferredSize(new Dimension(430, 140));
		overwritePanel.add(new JLabel(OVERWRITE_EXISTING_FILE + filename + " ?"), "wrap");
		overwritePanel.add(new JLabel(filename + " ?"), "gapbefore 15, wrap");
		overwritePanel.add(new JLabel("<html>(Please deliver the overwrite <b>reason</b>!)</html>"), "wrap");
		overwritePanel.add(scroll2, "grow, wrap");
		txt.requestFocus();
		return overwritePanel;

	}

	/**
	 * Returns "" for no annotations, which blanks the preview. Otherwise it builds one table row
	 * per annotation with date, reference, kind and text columns, sorted by date. The input is
	 * copied first so the caller's collection is not reordered.
	 */
	private static String createHtmlDocument(Collection<DocumentAnnotation> annotations) {
		if (annotations.isEmpty()) {
			return "";
		}
		List<DocumentAnnotation> sortedAnnotations = new ArrayList<DocumentAnnotation>(annotations);
		Collections.sort(sortedAnnotations, new Comparator<DocumentAnnotation>() {
			public int compare(DocumentAnnotation o1, DocumentAnnotation o2) {
				// Commons Lang ObjectUtils.compare puts null dates before non-null ones.
				return ObjectUtils.compare(o1.getDate(), o2.getDate());
			}
		});

		StringBuilder sb = new StringBuilder(1000);
		sb.append("<html><body><table>\n");
		for (DocumentAnnotation documentAnnotation : sortedAnnotations) {
			Date date = documentAnnotation.getDate();
			DocumentAnnotationKind documentAnnotationKind = documentAnnotation.getKind();
			// The kind name is both the cell text and its CSS class; "Unknown" matches no style
			// rule and keeps the default colour.
			String kind = documentAnnotationKind == null ? "Unknown" : documentAnnotationKind.toString();
			Serializable reference = documentAnnotation.getReference();
			String annotation = documentAnnotation.getAnnotation();

			if (annotation == null)
				annotation = "";
			// Text is escaped before line breaks become <br/>, so the inserted tags are not
			// escaped themselves.
			annotation = HTMLUtils.escape(annotation);
			annotation = annotation.replace("\n", "<br/>\n");

			sb.append("<tr>\n").append("<td valign='top'><nobr>").append(Helper.sortableDateTimeLong(date))
					.append("</nobr></td>").append("<td valign='top'>")
					.append(reference == null ? "" : HTMLUtils.escape(reference.toString())).append("</td>")
					.append("<td valign='top' class='").append(kind).append("'>").append(kind).append("</td>")
					.append("<td valign='top'>").append(annotation).append("</td>\n").append("</tr>\n");
		}
		sb.append("</table></body></html>");
		return sb.toString();
	}

	// //////////////////////////////////////////////
	// TextDocumentBundleCellRenderer INNER CLASS //
	// //////////////////////////////////////////////

	public static class TextDocumentBundleCellRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private TextDocumentBundle bundle;
		protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public TextDocumentBundleCellRenderer(TextDocumentBundle bundle) {
			super();
			this.bundle = bundle;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			setText((value == null) ? "" : value.toString()); // Visible pane text
			if (isSelected) { // Selected mouse pointed Row
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else if (bundle == null || bundle.getTextDocuments().size() <= 0) {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			} else {
				// The view row is used as the document index, which matches the model because no
				// row sorter is installed.
				DocumentAnnotationKind kind = bundle.getTextDocuments().get(row).getWorstAnnotationKind();
				if (kind == null) {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				} else {
					// The kind derives its colours from the table defaults passed in.
					setForeground(kind.getForegroundColor(table.getForeground()));
					setBackground(kind.getBackgroundColor(table.getBackground()));

				}
			}
			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}
			// JLabel is transparent by default, so without this the background colour would not be
			// painted.
			setOpaque(true);

			return this;
		}
	}
}
