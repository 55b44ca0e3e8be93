/*
 * Draws every String and Boolean cell of the recipe check table. For each cell the default
 * renderer first fills a label with the value, then the row's element is fetched from the table
 * model and a fixed chain of steps adjusts it: tool id text, row style (view-only, separated or
 * regular), batch tool icon, alignment and finally check evaluation marking. Later steps override
 * earlier ones, so a red check background wins over the row colour and the evaluation icon
 * replaces the row icon. The same label is reused for every cell, so each step must reset whatever
 * it may have changed for a previous cell.
 */
package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.bl.recipe.SrvRecipeSpecService;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckElement;
import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * displays the recipe check result in a JTable
 */
public class RecipeCheckTableRenderer extends DefaultTableCellRenderer {
    /**
     * Grey background and darker grey text for view-only rows.
     */
    private final static Color VIEWONLY           = new Color(206, 206, 206);
    private final static Color VIEWONLY_FOR = new Color(108,108,108);
    /**
     * Background for cells the check marks as wrong; the darker variant is used when the cell is
     * selected, so the selection stays visible.
     */
    private final static Color CHECKWRONG       = new Color(255, 150, 150);
    private final static Color CHECKWRONG_SEL       = CHECKWRONG.darker();
    /**
     * Background of separated lines when not selected.
     */
    private final static Color ADDED             = new Color( 199, 199, 199 );
    /**
     * Captured when the renderer is built, before any cell has recoloured it, so regular rows can
     * restore the default colours after another row changed the shared component.
     */
    private final Color BACK_FORGENERATE = super.getBackground();
    private final Color FOR_FORGENERATE = super.getForeground();
    
    /**
     * Static and shared by all instances; a null icon means its resource was not found, and cells
     * then show no icon.
     */
    private static ImageIcon infoIcon = null;
    private static ImageIcon addedIcon = null;
    private static ImageIcon batchToolIcon = null;
    private static ImageIcon checkOkIcon = null;
    private static ImageIcon checkWrongIcon = null;
    
    
    /**
     * constructor
     */
    public RecipeCheckTableRenderer() {
        super();
        // loadIcon returns an icon that is already set, so only constructions that still find null
        // fields read resources; names are resolved relative to this class's package.
        infoIcon = loadIcon(infoIcon, "About.png");
        addedIcon = loadIcon(addedIcon, "Grid-Insert Row.png");
        batchToolIcon = loadIcon(batchToolIcon, "Tick.png");         
        checkOkIcon = loadIcon(checkOkIcon, "Shield-Green-Tick.png");  
        checkWrongIcon = loadIcon(checkWrongIcon, "Permission.png");
    }

    /**
     * loads an icon from the project
     * @param imgIcon image
     * @param fileName name of the file
     * @return the newly loaded image (if it was null before)
     */
    private ImageIcon loadIcon(ImageIcon imgIcon, String fileName) {
        // Leaves an existing icon untouched; otherwise tries the resource and returns null when it
        // does not exist.
        if (imgIcon == null) {
            URL myurl = this.getClass().getResource(fileName);
            if (myurl != null ) {
                imgIcon = new ImageIcon(myurl);
            }
        }
        return imgIcon;
    }

    /**
     * method to manipulate the style of the loaded cell
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row,
                                                   int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The cast requires that this renderer is installed only on a RecipeCheckTable, whose
        // getModel returns the recipe check model.
        RecipeCheckTable myTable = (RecipeCheckTable) table;
        RecipeCheckElement element = myTable.getModel().getElement( row );
        // Rows without an element keep the plain default rendering.
        if (element == null) { // default case
            return comp;
        }
        // Tool id text is rewritten first; no later step changes the text of those two columns.
        comp = handleToolIds(value, column, comp);
        // View-only takes precedence: a row that is both view-only and separated gets the
        // view-only style.
        if (element.isViewOnly()) {
            initViewOnlyComponent(table, isSelected, comp, column);
        } else {
            if (element.isSeparatedLine()) {
                initSeparatedComponent(table, value, isSelected, column, comp, element);
            } else {
                initRegularComponent(table, isSelected, comp);
            }
        }
        // Must follow the row style, since that step clears the icon of every column except the
        // separation number.
        batchtoolIcon(value, column, comp);
        comp = alignment(column, comp);
        // Runs last so its red background and evaluation icon override the row style.
        comp = checkEvaluate(column, element, comp, isSelected);
        return comp;
    }

    private Component handleToolIds(Object value, int column, Component comp) {
        // Only the requested and changed tool id columns are touched; their value is cast to
        // String, so those columns must hold String values, and the separated ids are joined with
        // a comma and line break.
        if (column != RecipeCheckTable.COL_IDX_REQUESTED_TOOLID &&
                column != RecipeCheckTable.COL_IDX_CHANGED_TOOLID) {
            return comp;
        }
        JLabel label = (JLabel) comp;
        String txt = Helper.strArray2String(SrvRecipeSpecService.separateTools((String)value), ",\n");
        label.setText(txt);
        return label;
    }

    private Component checkEvaluate(int column, RecipeCheckElement element, Component comp,
            boolean isSelected) {
        // The corresponding element may be null; then most columns are never marked wrong.
        RecipeCheckElement check = element.getCorrespondingElement();
        // Until the check has run, no cell is marked and no evaluation icon is set.
        if (!element.isCheckDone()) {
            return comp;
        }
        boolean wrong = false;
        switch (column) {
        case RecipeCheckTable.COL_IDX_REQUESTED_TOOLID:
            if ( check != null) {
                // Marked when the corresponding element's requested tool id differs from this
                // element's tool id.
                wrong = !check.getRequestedToolId().equals(element.getToolId());
            }
            break;
        case RecipeCheckTable.COL_IDX_LOGICAL_RECIPE:
            // A null check list leaves the cell unmarked; an empty one marks both logical recipe
            // columns wrong.
            if (element.getCheckList() != null) {
                wrong = element.getCheckList().size() < 1;
            }                    
            break;
        case RecipeCheckTable.COL_IDX_LOGICAL_REC_VERSION:
            if (element.getCheckList() != null) {
                wrong = element.getCheckList().size() < 1;
            }
            break;
        case RecipeCheckTable.COL_IDX_RECIPENAMESPACE:
            if ( check != null) {
                wrong = !check.getRecipeNamespace().equals(element.getRecipeNamespace());                  
            }
            break;
        case (RecipeCheckTable.COL_IDX_MACHINERECIPE):
            if ( check != null) {
                wrong = !check.getMachineRecipe().equals(element.getMachineRecipe());
            }
            // Without a corresponding element the machine recipe is still marked when it holds the
            // literal "NOT_FOUND".
            if (check == null && "NOT_FOUND".equals(element.getMachineRecipe())) {
                wrong = true;
            }
            break;
        case (RecipeCheckTable.COL_IDX_MACH_REC_VERSION):
            if ( check != null) {
                wrong = !check.getMachineRecipeVersion().equals(element.getMachineRecipeVersion());
            }
            break;
        case (RecipeCheckTable.COL_IDX_PARAMETER):
            if ( check != null) {
                // Both parameter strings are built for this element's requested tool id, so the
                // comparison is made for the same tool.
                wrong = !check.getRecipeParameterAllString(element.getRequestedToolId())
                    .equals(element.getRecipeParameterAllString(element.getRequestedToolId()));
            }
            break;
        case RecipeCheckTable.COL_IDX_CHECK_EVALUATION:
            // A failed check shows the failed icon even if isCheckOk is also true; neither gives
            // no icon, and this column never gets the red background because wrong stays false.
            JLabel label = (JLabel) comp;
            if (element.isCheckFailed()) {
                label.setIcon(checkWrongIcon);
            } else if (element.isCheckOk()) {
                label.setIcon(checkOkIcon);
            } else {
                label.setIcon(null);
            }
            break;
        default:
            // Columns without a rule return here, leaving the background from the row style.
            return comp;
        }
        if (wrong) {
            if (isSelected) { // highlight the selection
                comp.setBackground(CHECKWRONG_SEL);
            } else {
                comp.setBackground(CHECKWRONG);
            }
        }
        return comp;
    }

    /**
     * Sets an alignment for every column because the label is reused: counters and the machine
     * recipe version go right, batch tool centred, text left; columns without a case (logical
     * recipe version, parameter, check evaluation) fall to the default and are left-aligned.
     */
    private Component alignment(int columnIndex, Component comp) {
        if (!(comp instanceof JLabel)) {
            return comp;
        }
        JLabel label = (JLabel) comp;
        switch (columnIndex ) {
        case RecipeCheckTable.COL_IDX_PD_NR:
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            break;
        case RecipeCheckTable.COL_IDX_DBL_NR:
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            break;
        case RecipeCheckTable.COL_IDX_SEP_NR:
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            break;
        case RecipeCheckTable.COL_IDX_PD:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_LOT:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_REQUESTED_TOOLID:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_CHANGED_TOOLID:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_BATCHTOOL:
            label.setHorizontalAlignment(SwingConstants.CENTER);
            break;
        case RecipeCheckTable.COL_IDX_TOOLGROUP:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_RECIPE_KIND:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_LOGICAL_RECIPE:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_RECIPENAMESPACE:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_MACHINERECIPE:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case RecipeCheckTable.COL_IDX_MACH_REC_VERSION:
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            break;
        default:
            label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        }
        return label;
    }

    /**
     * puts the batch tool icon into the corresponding column 
     * @param value value of the cell
     * @param column index of the column
     * @param comp 
     */
    private void batchtoolIcon(Object value, int column, Component comp) {
        // The value here comes from isBatchTool and is cast to Boolean; the text is cleared so
        // only the tick icon shows, and false removes any icon.
        if (column == RecipeCheckTable.COL_IDX_BATCHTOOL) {
            ((JLabel) comp).setText("");
            if (((Boolean) value).booleanValue()) {
                ((JLabel) comp).setIcon(batchToolIcon);
            } else {
                ((JLabel) comp).setIcon(null);
            }
        }
    }
    
    /**
     * REGULAR component with matching color
     * 
     * @param table      {@link JTable}
     * @param isSelected boolean, true if this cell should be highlighted
     * @param comp       {@link Component}
     */
    private void initRegularComponent(JTable table, boolean isSelected, Component comp) { 
        // Clears any icon left from a previous cell on the shared label.
        if (comp instanceof JLabel) {
            ((JLabel)comp).setIcon(null);
        }
        // Selected regular cells take the table's own selection colours.
        if ( isSelected ) { // highlight the selection
            comp.setBackground(table.getSelectionBackground());
            comp.setForeground(table.getSelectionForeground());
        } else {
            // Unselected regular cells go back to the colours captured at construction.
            comp.setBackground(BACK_FORGENERATE);
            comp.setForeground(FOR_FORGENERATE);
        } // if                              
    }
    
    /**
     * initializes the style of a separated line
     * 
     * @param table      {@link JTable}
     * @param value      value of the cell
     * @param isSelected boolean, true if this cell should be highlighted
     * @param col        index of the column
     * @param comp       {@link Component}
     * @param element    {@link RecipeCheckElement}
     */
    private void initSeparatedComponent(JTable table, Object value, boolean isSelected, int col, Component comp, RecipeCheckElement element) {
        // Starts from the regular style to reset icon and foreground, then swaps the background
        // for a lighter selection colour or the separated grey, puts the added icon in the
        // separation number column only, and blanks the number, multiple, PD, lot and both logical
        // recipe columns.
        initRegularComponent(table, isSelected, comp);
        if ( isSelected ) { // highlight the selection
            comp.setBackground(table.getSelectionBackground().brighter());
        } else {
            comp.setBackground(ADDED);
        }
        // icon                             
        setColNbGenIcon(comp, addedIcon, col);
        // do some text editing
        if (element.isSeparatedLine() && (col == RecipeCheckTable.COL_IDX_PD_NR ||
                col == RecipeCheckTable.COL_IDX_DBL_NR ||
                col == RecipeCheckTable.COL_IDX_PD ||
                col == RecipeCheckTable.COL_IDX_LOT ||
                col == RecipeCheckTable.COL_IDX_LOGICAL_RECIPE ||
                col == RecipeCheckTable.COL_IDX_LOGICAL_REC_VERSION))         
        {
            ((JLabel)comp).setText("");
        }
        // The separation number value is cast to String and parsed, so it must be a decimal
        // integer; a value below 10 gets two leading spaces, e.g. "7" is shown as "  7", while
        // "12" is left as it is.
        if  (col == RecipeCheckTable.COL_IDX_SEP_NR) {
            // add blank for numbers < 10
            if (Integer.parseInt((String)value) < 10) {
                ((JLabel)comp).setText("  " + value);
            }
        }
    }
        
    /**
     * @param comp Component to set the icon
     * @param icon icon to set
     * @param col index of the column
     */
    private void setColNbGenIcon(Component comp, ImageIcon icon, int col) {
        // Non-label components are left alone; only the separation number column gets the icon,
        // every other column has its icon cleared.
        if (!(comp instanceof JLabel)) {
            return;
        }
        JLabel label = (JLabel) comp;
        if  (col == RecipeCheckTable.COL_IDX_SEP_NR) {
            // the icon is shown only in the separation number column
            label.setIcon(icon);
        } else {
            label.setIcon(null);
        }
    }
    
    /**
     * initializes the style of a view only line
     * @param table
     * @param isSelected
     * @param comp
     * @param col
     */
    private void initViewOnlyComponent(JTable table, boolean isSelected, Component comp, int col) {
        // Selected view-only cells use the selection background brightened twice with darker text;
        // unselected ones use the grey pair. The info icon goes in the separation number column,
        // and the machine recipe, its version and namespace are blanked.
        if ( isSelected ) { // highlight the selection
            comp.setBackground(table.getSelectionBackground().brighter().brighter());
            comp.setForeground(table.getSelectionForeground().darker());
        } else {
            comp.setBackground(VIEWONLY);
            comp.setForeground(VIEWONLY_FOR);            
        }
        // icon                             
        setColNbGenIcon(comp, infoIcon, col);
        // do some text editing
        if  (col == RecipeCheckTable.COL_IDX_MACHINERECIPE || col == RecipeCheckTable.COL_IDX_MACH_REC_VERSION || col == RecipeCheckTable.COL_IDX_RECIPENAMESPACE) {
            ((JLabel)comp).setText("");
        }
    }

    /**
     * @return the icon for ok for the check
     */
    public ImageIcon getOkIcon() {
        // Returns the shared static icon, null when its resource was not found.
        return checkOkIcon;
    }

    /**
     * @return the icon for failed
     */
    public ImageIcon getFailedIcon() {
        return checkWrongIcon;
    }
    
    

}
