/*
 * Swing table model that shows a bundle of text documents, one row per document, with columns for
 * file name, description and the worst annotation kind. Instances are made only through create,
 * which stores the bundle, and every row value is read from the bundle on each call.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.serializables.support.TextDocument;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;

import javax.swing.table.AbstractTableModel;

public class SaveDialogTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private TextDocumentBundle m_bundle;

	/**
	 * Private so a model is only made through create with a bundle; without one, getRowCount would
	 * fail.
	 */
	private SaveDialogTableModel()
	{
	}

	public static SaveDialogTableModel create(TextDocumentBundle bundle)
	{
		SaveDialogTableModel result = new SaveDialogTableModel();
		result.m_bundle = bundle;
		return result;
	}

	@Override
	public String getColumnName(int col)
	{
		switch (col)
		{
			case 0:
				return "Filename";
	
			case 1:
				return "Description";
			
			case 2:
				return "Annotations";
				
			// Only columns 0 to 2 exist, since getColumnCount returns 3.
			default:
				return "N/A";
		}
	}

	public int getRowCount()
	{
		return m_bundle.size();
	}

	public int getColumnCount()
	{
		return 3;
	}

	public Object getValueAt(int row, int col)
	{
		TextDocument document = m_bundle.getTextDocuments().get(row);
		String value;
		
		switch (col)
		{
			case 0:
				value = document.getFileName();
				break;
	
			case 1:
				value = document.getDescription();
				break;
				
			case 2:
			{
				DocumentAnnotationKind kind = document.getWorstAnnotationKind();
				// A null kind is shown as an empty cell instead of the text "null".
				if ( kind == null )
				{
					value = ""; 
				}
				else
				{
					value = kind.toString();
				}
			}
				break;
				
			default:
				value = "N/A"; 
				break;
		}
		
		return value;
	}
}
