/*
 * Table model for editing each PD's ERF photo layer and reticle ID next to the default photo
 * layer, which is looked up by PD name. A per-row boolean array tracks the override flag and is
 * rebuilt in setData from whether each PD already has a reticle ID. The override cell reads and
 * writes that array, and clearing the flag also clears the PD's reticle ID. setSvPhotoLayers must
 * be called before the default-layer column is read.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.photolayer;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditTableModel;
import com.jalderia.erfsa.util.Helper;

import java.util.List;
import java.util.Map;

public class PhotoLayerEditTableModel extends SpecEditTableModel {
	private static final long serialVersionUID = -9094823146898975079L;

	public enum COLUMN {

	OPE_NO(0, "OpeNo"), // operation number
	PD(1, "PD"), // pd name
	SV_PHOTOLAYER(2, "Def. PhotoLayer"), ERF_PHOTOLAYER(3, "PhotoLayer"), ERF_PHOTOLAYER_OVERRIDE(4, "ERF PhotoLayer"), ERF_RETICLE_ID(5, "Reticle ID");

		private final int index;
		private final String header;

		COLUMN(int index, String header) {
			this.header = header;
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public String getHeader() {
			return header;
		}
	}

	private boolean[] overrides;
	private Map<String, String> svPhotoLayers;

	@Override
	public void setValueAt(Object value, int row, int column) {
		PD pd = getPDAtRow(row);
		if (pd == null)
			return;

		if (COLUMN.ERF_PHOTOLAYER.index == column) {
			pd.setPhotoLayer(value == null ? null : String.valueOf(value));
		} else if (COLUMN.ERF_PHOTOLAYER_OVERRIDE.index == column) {
			// Any value other than Boolean.TRUE, including null, counts as unchecked and also
			// drops the reticle ID, so an unchecked row keeps no reticle ID.
			if (Boolean.TRUE.equals(value)) {
				overrides[row] = true;
			} else {
				overrides[row] = false;
				pd.setReticleId(null);
			}
		} else if (COLUMN.ERF_RETICLE_ID.index == column) {
			pd.setReticleId(value == null ? null : String.valueOf(value));
		}
		fireTableRowsUpdated(row, row);
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Returns "" for a missing PD or an unknown column, and turns null strings into "" so the
		// view shows blanks.
		Object value = "";

		PD pd = getPDAtRow(row);
		if (pd == null)
			return value;

		if (COLUMN.OPE_NO.index == column) {
			value = pd.getOperId();
		} else if (COLUMN.PD.index == column) {
			value = pd.getNamePD();
		} else if (COLUMN.SV_PHOTOLAYER.index == column) {
			String svPhotoLayer = svPhotoLayers.get(pd.getNamePD());
			value = svPhotoLayer == null ? "" : svPhotoLayer;
		} else if (COLUMN.ERF_PHOTOLAYER.index == column) {
			String erfPhotoLayer = pd.getPhotoLayer();
			value = erfPhotoLayer == null ? "" : erfPhotoLayer;
		} else if (COLUMN.ERF_PHOTOLAYER_OVERRIDE.index == column) {
			value = overrides[row];
		} else if (COLUMN.ERF_RETICLE_ID.index == column) {
			String reticleId = pd.getReticleId();
			value = reticleId == null ? "" : reticleId;
		}
		return value;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// && binds tighter than ||, so the two photo-layer columns are always editable, while the
		// reticle column is editable only when that row's override flag is set.
		return COLUMN.ERF_PHOTOLAYER.index == column || COLUMN.ERF_PHOTOLAYER_OVERRIDE.index == column
				|| COLUMN.ERF_RETICLE_ID.index == column && overrides[row];
	}

	@Override
	public String getColumnName(int column) {
		String colName = "";
		for (COLUMN col : COLUMN.values()) {
			if (col.index == column) {
				colName = col.header;
				break;
			}
		}

		return colName;
	}

	@Override
	public int getColumnCount() {
		// Six columns minus two gives 4, so a table built on this model shows OpeNo, PD, Def.
		// PhotoLayer and PhotoLayer, at indexes 0 to 3.
		return COLUMN.values().length - 2; // the last two columns are not shown
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (COLUMN.ERF_PHOTOLAYER_OVERRIDE.index == columnIndex)
			return Boolean.class;

		return super.getColumnClass(columnIndex);
	}

	@Override
	public void setData(List<PD> pds) {
		super.setData(pds);

		// A null list gives a zero-length array. A PD with reticle ID "R1" starts with its
		// override flag set to true.
		int arrSize = pds == null ? 0 : pds.size();
		overrides = new boolean[arrSize];
		if (pds != null) {
			for (int i = 0; i < pds.size(); i++) {
				PD pd = pds.get(i);
				overrides[i] = !Helper.isStrEmpty(pd.getReticleId());
			}
		}
	}

	public void setSvPhotoLayers(Map<String, String> svPhotoLayers) {
		this.svPhotoLayers = svPhotoLayers;
	}
}
