// Stand-in for the third-party file-diff viewer (com.ureach.detorres.fileman, not available): the
// holder of a panel that shows the two files of a FilePair side by side, aligned line by line, with
// the lines found only in the left file and only in the right file highlighted. The files are read
// when the object is created. The first two direct children of the panel are the text fields
// naming the left and the right file.
package com.ureach.detorres.fileman;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.slf4j.LoggerFactory;

public class FileDiffFrame {

	private static final Color REMOVED = new Color(255, 210, 210);
	private static final Color ADDED = new Color(210, 255, 210);
	/** above this many compared line pairs the changed middle part is shown as one block */
	private static final long MAX_CELLS = 4_000_000L;

	private final JPanel panel = new JPanel(new GridBagLayout());

	public FileDiffFrame(FilePair pair) {
		List<String> left = readLines(pair.getLeftFile());
		List<String> right = readLines(pair.getRightFile());

		JTextArea leftArea = createArea();
		JTextArea rightArea = createArea();
		fill(left, right, leftArea, rightArea);

		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.5;
		gc.gridy = 0;
		gc.gridx = 0;
		panel.add(new JTextField(pair.getLeftFile()), gc);
		gc.gridx = 1;
		panel.add(new JTextField(pair.getRightFile()), gc);

		JPanel texts = new JPanel(new GridLayout(1, 2, 4, 0));
		texts.add(leftArea);
		texts.add(rightArea);
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(texts, gc);
	}

	/** @return the panel with the two file names and the two texts */
	public JPanel getPanel() {
		return panel;
	}

	private static JTextArea createArea() {
		JTextArea area = new JTextArea();
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		return area;
	}

	private static List<String> readLines(String file) {
		try {
			try {
				return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
			} catch (MalformedInputException ex) {
				return Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1);
			}
		} catch (IOException ex) {
			LoggerFactory.getLogger(FileDiffFrame.class).error("cannot read " + file, ex);
			return Collections.singletonList("<cannot read " + file + ": " + ex + ">");
		}
	}

	/**
	 * Writes both files into the areas, aligned: equal lines side by side, a line only in one file
	 * opposite an empty line, highlighted.
	 */
	private static void fill(List<String> left, List<String> right, JTextArea leftArea, JTextArea rightArea) {
		int n = left.size();
		int m = right.size();
		int prefix = 0;
		while (prefix < n && prefix < m && left.get(prefix).equals(right.get(prefix))) {
			prefix++;
		}
		int suffix = 0;
		while (suffix < n - prefix && suffix < m - prefix && left.get(n - 1 - suffix).equals(right.get(m - 1 - suffix))) {
			suffix++;
		}
		// each row: left line index or -1, right line index or -1
		List<int[]> rows = new ArrayList<int[]>();
		for (int i = 0; i < prefix; i++) {
			rows.add(new int[] { i, i });
		}
		diffMiddle(left, right, prefix, n - suffix, prefix, m - suffix, rows);
		for (int k = suffix; k > 0; k--) {
			rows.add(new int[] { n - k, m - k });
		}

		StringBuilder lt = new StringBuilder();
		StringBuilder rt = new StringBuilder();
		List<Integer> leftMarks = new ArrayList<Integer>();
		List<Integer> rightMarks = new ArrayList<Integer>();
		for (int r = 0; r < rows.size(); r++) {
			int[] row = rows.get(r);
			lt.append(row[0] >= 0 ? left.get(row[0]) : "").append('\n');
			rt.append(row[1] >= 0 ? right.get(row[1]) : "").append('\n');
			if (row[1] < 0) {
				leftMarks.add(r);
			}
			if (row[0] < 0) {
				rightMarks.add(r);
			}
		}
		leftArea.setText(lt.toString());
		rightArea.setText(rt.toString());
		mark(leftArea, leftMarks, REMOVED);
		mark(rightArea, rightMarks, ADDED);
		leftArea.setCaretPosition(0);
		rightArea.setCaretPosition(0);
	}

	/** Aligns left[l0,l1) with right[r0,r1) by their longest common subsequence of lines. */
	private static void diffMiddle(List<String> left, List<String> right, int l0, int l1, int r0, int r1, List<int[]> rows) {
		int n = l1 - l0;
		int m = r1 - r0;
		if ((long) n * m > MAX_CELLS) {
			for (int i = l0; i < l1; i++) {
				rows.add(new int[] { i, -1 });
			}
			for (int j = r0; j < r1; j++) {
				rows.add(new int[] { -1, j });
			}
			return;
		}
		int[][] lcs = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				lcs[i][j] = left.get(l0 + i).equals(right.get(r0 + j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
			}
		}
		int i = 0;
		int j = 0;
		while (i < n || j < m) {
			if (i < n && j < m && left.get(l0 + i).equals(right.get(r0 + j))) {
				rows.add(new int[] { l0 + i++, r0 + j++ });
			} else if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) {
				rows.add(new int[] { -1, r0 + j++ });
			} else {
				rows.add(new int[] { l0 + i++, -1 });
			}
		}
	}

	private static void mark(JTextArea area, List<Integer> lines, Color color) {
		Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(color);
		for (int line : lines) {
			try {
				area.getHighlighter().addHighlight(area.getLineStartOffset(line), area.getLineEndOffset(line), painter);
			} catch (BadLocationException ex) {
				LoggerFactory.getLogger(FileDiffFrame.class).warn("cannot mark line " + line, ex);
			}
		}
	}
}
