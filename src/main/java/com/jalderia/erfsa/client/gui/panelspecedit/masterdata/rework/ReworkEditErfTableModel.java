/*
 * Table model showing a list of Rework objects in the two columns defined by COLUMN, rework route
 * and join operation. setData supplies the backing list, which the model reads and edits in place.
 * addRework and removeRework change that list and fire the matching row events. Reads and writes
 * for rows out of range are ignored.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.serializables.mds.Rework;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ReworkEditErfTableModel extends DefaultTableModel
{

  private static final long serialVersionUID = -2147508776729843860L;

  public enum COLUMN
  {
    REWORK_ROUTE(0, "Rework Route"),
    JOIN_OPENO(1, "Join OpeNo");

    private final int index;
    private final String header;

    COLUMN(int index, String header)
    {
      this.index = index;
      this.header = header;
    }

    public int getIndex()
    {
      return index;
    }

    public String getHeader()
    {
      return header;
    }
  }

  protected List<Rework> reworks;

  @Override
  public Object getValueAt(int row, int column)
  {
    // Rows out of range and unknown columns give an empty string. A null route shows as empty, but
    // a null join operation is returned as null.
    Object value = "";
    Rework rework = getReworkAtRow(row);

    if (rework == null)
    {
      return value;
    }

    if (COLUMN.REWORK_ROUTE.getIndex() == column)
    {
      String reworkRoute = rework.getReworkRoute();
      value = reworkRoute == null ? "" : reworkRoute;
    } else if (COLUMN.JOIN_OPENO.getIndex() == column)
    {
      value = rework.getJoinOperation();
    }

    return value;
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return true;
  }

  @Override
  public String getColumnName(int column)
  {
    String colName = "";

    for (final COLUMN col : COLUMN.values())
    {
      if (col.getIndex() == column)
      {
        colName = col.getHeader();
        break;
      }
    }

    return colName;
  }

  @Override
  public int getColumnCount()
  {
    return COLUMN.values().length;
  }

  @Override
  public int getRowCount()
  {
    return reworks == null ? 0 : reworks.size();
  }

  @Override
  public void setValueAt(Object aValue, int row, int column)
  {
    Rework rework = getReworkAtRow(row);

    if (rework == null)
    {
      return;
    }

    if (COLUMN.REWORK_ROUTE.getIndex() == column)
    {
      // Any value is stored as its String.valueOf form, and null clears the route.
      rework.setReworkRoute(aValue == null ? null : String.valueOf(aValue));
    } else if (COLUMN.JOIN_OPENO.getIndex() == column)
    {
      // Only a PD is kept as the join operation. Any other value sets it to null.
      rework.setJoinOperation(aValue != null && aValue instanceof PD ? (PD)aValue : null);
    }

  }

  public void setData(List<Rework> reworks)
  {
    this.reworks = reworks;
    fireTableDataChanged();
  }

  public Rework getReworkAtRow(int row)
  {
    if (reworks == null || reworks.isEmpty())
    {
      return null;
    }

    if (row < 0 || row >= reworks.size())
    {
      return null;
    }

    return reworks.get(row);
  }

  void addRework(Rework rework)
  {
    // Needs a non-null list from setData. A rework already present by equals is not added again,
    // and no event is fired.
    if (reworks.contains(rework))
    {
      return;
    }

    reworks.add(rework);

    int rowCount = getRowCount();
    // The row count is read after the add, so the new last row is at rowCount - 1,
    // e.g. 2 for a list that grew from 2 to 3.
    fireTableRowsInserted(rowCount - 1, rowCount - 1);
  }

  void removeRework(int row)
  {
    Rework rework = getReworkAtRow(row);
    if (rework != null)
    {
      // List.remove(Object) removes the first equal element, which is the one at row unless an
      // equal element comes earlier.
      reworks.remove(rework);

      fireTableRowsDeleted(row, row);
    }
  }
}
