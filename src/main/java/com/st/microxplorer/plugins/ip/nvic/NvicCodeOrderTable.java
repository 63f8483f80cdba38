/*
 * Shows, in rank order, the NVIC vectors that the service returns from getOutsideMspInitVectors,
 * with one row per vector whose isCodeOutsideMspInit is true. The no-argument buildTable sorts
 * those vectors by rank, renumbers them from 1 and reports the highest rank to the service. It
 * then hands them to the overload, which builds the rows, tooltips and renderer and sizes the
 * columns. A snapshot of cloned vectors, taken on the first build or on apply, lets cancel push
 * the earlier ranks back through the service; ok discards it. Column widths are stored in the tool
 * preferences and reapplied after every pack.
 */
package com.st.microxplorer.plugins.ip.nvic;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.maingui.ToolPreferences;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.NvicVector;
import com.st.microxplorer.util.EachRowEditor;
import com.st.microxplorer.util.SelectComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class NvicCodeOrderTable extends JTable {

  private final NVICService nvic;
  /**
   * Row arrays backing the current model; they are replaced on each build.
   */
  private ArrayList<Object[]> elems = null;
  /**
   * Vector names looked up by row index in the selection and scroll methods.
   */
  private String[] interrupts = null;
  private final String[] title = new String[] { "Rank","Interrupt name" };
  /**
   * Cloned vectors whose ranks cancel restores; null means there is nothing to restore.
   */
  private ArrayList<NvicVector>savedVectors=null;
  // used to retrieve vector by name
  private HashMap<String, NvicVector> hashVectors = null;
  private NvicTableRenderer nvicRenderer = null;
  private EachRowEditor  editor = null;

  public NvicCodeOrderTable(NVICService n) {
    super();
    nvic = n;
    setName("nviccodeordertable");
  }

  public void apply() {
    saveVectors();
    saveColumnWidth();
  }
  
  /**
   * Clearing the snapshot makes the next no-argument buildTable take a fresh one.
   */
  public void ok() {
    savedVectors=null;
    saveColumnWidth();
  }
  
  /**
   * Writes back each saved rank by vector name; does nothing if no snapshot exists.
   */
  public void cancel() {
    if (savedVectors!=null) {
      for (NvicVector curVector: savedVectors) {
        nvic.setInterruptParameters(curVector.getName(), curVector.getRank());
      }
    }
  }
  
  /**
   * Each row holds the rank and the comment, and its third slot stays null. Column 1 gets the
   * vector name as a tooltip. The renderer and the per-cell editor are created anew, so tooltips,
   * colours and editors from an earlier build are dropped.
   */
  public NvicTableModel buildTable(Collection<NvicVector> vectors) {
    ArrayList<Object[]> newElems = new ArrayList<Object[]>();
    interrupts = new String[vectors.size()];
    nvicRenderer = new NvicTableRenderer();
    int cur = 0;
    editor =  new EachRowEditor("NVIC Table",this);
    nvic.clearRefParameterCache();
    for (NvicVector curVector : vectors) {
      interrupts[cur] = curVector.getName();
      if (curVector.isCodeOutsideMspInit()) {
        Object[] elem = new Object[3];
        elem[0] = curVector.getRank();
        elem[1] = curVector.getComment();
        nvicRenderer.addToolTip(cur, 1, curVector.getName());
        newElems.add(elem);
        cur++;
      }
    }
    elems = newElems;
    NvicTableModel model = new NvicTableModel(elems, title);
    // The new model must be set before the column renderers are attached, because the column model
    // is rebuilt from it.
    setModel(model);
    for (int i = 0; i < model.getColumnCount(); i++) {
      TableColumn col = getColumnModel().getColumn(i);
      col.setCellRenderer(nvicRenderer);
    }
    //disables column reordering
    getTableHeader().setReorderingAllowed(false);
    model.fireTableDataChanged();
    pack();
    return model;
  }

  /**
   * Snapshots the vectors as they are at apply time, so a later cancel returns to this state
   * rather than to the first build.
   */
  private void saveVectors() {
    List<NvicVector> vectors =nvic.getOutsideMspInitVectors();
    savedVectors = new ArrayList<NvicVector>(); 
    for (NvicVector vector: vectors) {
      savedVectors.add(vector.clone());
    }
  }
  /**
   * Sorts by rank, then renumbers from 1. For example, ranks 3, 7, 7, 10 become 1, 2, 3, 4, and
   * setRankMax receives 4. The sort is stable, so equal ranks keep the order the service returned.
   */
  public NvicTableModel buildTable() {
    List<NvicVector> uiVectors = nvic.getOutsideMspInitVectors();
    hashVectors = new HashMap<String, NvicVector>();
    if (savedVectors == null) {
      savedVectors = new ArrayList<NvicVector>();
      for (NvicVector curVector : uiVectors) {
        savedVectors.add(curVector.clone());
      }
    }
    // sort list
    Collections.sort(uiVectors, new Comparator<NvicVector>() {
      @Override
      public int compare(NvicVector o1, NvicVector o2) {
        return Integer.compare(o1.getRank(), o2.getRank());
      }
    });

    // renumber ranks consecutively
    int rank = 0;
    for (NvicVector curVector : uiVectors) {
      rank++;
      curVector.setRank(rank);
      // Keyed by comment, the text shown in column 1, not by vector name.
      hashVectors.put(curVector.getComment(), curVector);
    }
    nvic.setRankMax(rank);

    return buildTable(uiVectors);
  }

  /**
   * Fits each column to its contents first, then lets any stored widths override the measured
   * ones.
   */
  public void pack() {
    for (int i = 0; i < getColumnCount(); i++) {
      packColumn(i, 0); // fit the width of the column to its contents
    }
    restoreColumnWidth();
    doLayout();
  }

  public void setColumnEditable(int column) {
    ((NvicTableModel) getModel()).setColumnEditable(column);
  }

  public void resetColumnEditable(int column) {
    ((NvicTableModel) getModel()).resetColumnEditable(column);
  }
  
  public void setEditorAt(int row,int column,JComponent comp) {
    editor.setEditorAt(row, column, comp);
    editor.setEditable(row,column, true);
  }
  
  public SelectComboBox getEditorAt(int row, int column) {
    return editor.getCombo(row, column);
  }
  
  /**
   * Takes the larger of the header width and the widest rendered cell. The margin is added on both
   * sides. The maximum width is capped at 8 times the result for the rank column and 4 times for
   * other columns: a fitted width of 50 allows up to 400 for rank and 200 for the others.
   */
  private void packColumn(int vColIndex, int margin) {
    DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
    TableColumn col = colModel.getColumn(vColIndex);
    int width = 0;

    // Get width of column header
    TableCellRenderer renderer = col.getHeaderRenderer();

    if (renderer == null) {
      renderer = this.getTableHeader().getDefaultRenderer();
    }

    Component comp = renderer.getTableCellRendererComponent(this, col.getHeaderValue(), false, false, 0, 0);

    width = comp.getPreferredSize().width;

    // Get maximum width of column data
    for (int r = 0; r < this.getRowCount(); r++) {
      renderer = this.getCellRenderer(r, vColIndex);
      comp = renderer.getTableCellRendererComponent(this, this.getValueAt(r, vColIndex), false, false, r, vColIndex);

      width = Math.max(width, comp.getPreferredSize().width);
    }

    // Add margin
    width += 2 * margin;

    // Set the width
    col.setPreferredWidth(width);
    col.setWidth(width);
    col.setResizable(true);

    if (vColIndex == 0) {
      col.setMaxWidth(width * 8);
    } else {
      col.setMaxWidth(width * 4);
    }

  }

  public String[] getInterrupts() {
    return interrupts;
  }

  /**
   * Returns null when no row is selected.
   */
  public String getSelectedInterrupt() {
    int selected = getSelectedRow();
    if (selected >= 0) {
      return interrupts[selected];
    } else {
      return null;
    }
  }

  /**
   * Returns null, not an empty array, when nothing is selected.
   */
  public String[] getSelectedInterrupts() {
    int[] selected = getSelectedRows();
    if (selected.length > 0) {
      String[] ret = new String[selected.length];
      for (int i = 0; i < selected.length; i++) {
        ret[i] = interrupts[selected[i]];
      }
      return ret;
    } else {
      return null;
    }
  }

  /**
   * Clears the selection, then adds every row whose name matches. Names not in the table are
   * ignored.
   */
  public void selectInterrupts(String[] toBeSelected) {
    ListSelectionModel model = this.getSelectionModel();
    model.clearSelection();
    for (String name : toBeSelected) {
      for (int i = 0; i < this.getRowCount(); i++) {
        if (interrupts[i].equals(name)) {
          model.addSelectionInterval(i, i);
        }
      }
    }
  }

  @SuppressWarnings("deprecation")
  public void scrollToInterrupt(String interrupt) {
    if (interrupt != null) {
      for (int i = 0; i < this.getRowCount(); i++) {
        if (interrupts[i].equals(interrupt)) {
          this.scrollRectToVisible(new Rectangle(this.getCellRect(i, 0, true)));
          this.setRowSelectionInterval(i, i);
          return;
        }
      }
    }
  }

  /**
   * This and the next two methods do nothing before the first build, when no renderer exists yet.
   */
  public void addToolTip(int row, int column, String tooltip) {
    if (nvicRenderer != null) {
      nvicRenderer.addToolTip(row, column, tooltip);
    }
  }

  public void removeToolTip(int row, int column) {
    if (nvicRenderer != null) {
      nvicRenderer.removeToolTip(row, column);
    }
  }

  public void setFontColor(int row, int column, Color color) {
    if (nvicRenderer != null) {
      nvicRenderer.setFontColor(row, column, color);
    }
  }

  /**
  * returns the model value for the first two columns, null for the others.
  */
  @Override
  public Object getValueAt(int row, int col) {
    // The model is still queried for other columns, even though their value is discarded.
    Object ret = this.getModel().getValueAt(row, col);
    switch(col) {
      case 0:
      case 1:
       return ret;
      default:
       return null;
     
    }
  }
  
  /**
   * Keys take the form nvic.codeordertable.column0, nvic.codeordertable.column1 and so on, each
   * holding the preferred width as a decimal string.
   */
  public void saveColumnWidth() {
    ToolPreferences prefs = STM32CubeMX.getPreferencesAccessor();
    DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
    String tableKind="codeorder";
    for (int i = 0; i < getColumnCount(); i++) {
      TableColumn col = colModel.getColumn(i);
      prefs.writeString("nvic."+tableKind+"table.column"+i,  col.getPreferredWidth()+"");
    }
  }
  
  private void restoreColumnWidth() {
    ToolPreferences prefs = STM32CubeMX.getPreferencesAccessor();
    DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
    String tableKind="codeorder";
    for (int i = 0; i < getColumnCount(); i++) {
      TableColumn col = colModel.getColumn(i);
      String val =prefs.readString("nvic."+tableKind+"table.column"+i,null); 
      if (val!=null) {
        // An unparsable stored value is skipped, so that column keeps its packed width.
        try {
          col.setPreferredWidth(Integer.parseInt(val));
          col.setWidth(Integer.parseInt(val));
        } catch (NumberFormatException e) {
          // do nothing
        }
      }
    }
  }
  
  /**
   * The name must match a vector comment, since the map is keyed that way; an unknown key yields
   * null.
   */
  public NvicVector getNvicVector(String name) {
    return hashVectors.get(name);
  }

}
