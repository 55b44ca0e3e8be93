package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.client.bl.tasks.AbstractTaskAction;
import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.client.bl.tasks.TaskActionType;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.slf4j.LoggerFactory;

/**
 * The table model for the task list. It uses {@link ErfTask} objects as the
 * table rows. Each row shows the task label, the group action, the claim date
 * and user, the claim, default and task actions and a "View spec" action that
 * opens the ERF spec for viewing.
 */
public class TaskTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String FMT_VIEW_SPEC_BUTTON_CAPTION = "View [%s]";
    private static final String VIEW_SPEC_BUTTON_CAPTION_NO_MODULE = "View";

    public static final int TASK_NAME_IDX = 0;
    public static final String TASK_NAME_HEADER = "Task";

    public static final int GROUP_ACTION_IDX = 1;
    public static final String GROUP_ACTION_HEADER = "Group";

    public static final int CLAIM_DATE_IDX = 2;
    public static final String CLAIM_DATE_HEADER = "Claim Date";

    public static final int CLAIM_USER_IDX = 3;
    public static final String CLAIM_USER_HEADER = "Claim User";

    public static final int CLAIM_TASK_IDX = 4;
    public static final String CLAIM_TASK_HEADER = "Claim Task";

    public static final int DEFAULT_ACTION_IDX = 5;
    public static final String DEFAULT_ACTION_HEADER = "Default Action";

    public static final int DO_TASK_IDX = 6;
    public static final String DO_TASK_HEADER = "Task";

    public static final int VIEW_IDX = 7;
    public static final String VIEW_HEADER = "View";

    private static final String[] columns = { TASK_NAME_HEADER, GROUP_ACTION_HEADER, CLAIM_DATE_HEADER,
            CLAIM_USER_HEADER, CLAIM_TASK_HEADER, DEFAULT_ACTION_HEADER, DO_TASK_HEADER, VIEW_HEADER };

    /**
     * Guards data and taskMap. It is transient because a plain Object cannot be serialized.
     */
    private final transient Object dataLock = new Object();
    private List<ErfTask> data = new ArrayList<>();
    private Map<ErfTask, Map<TaskActionType, AbstractTaskAction>> taskMap = new HashMap<>();
    private SpecViewer specViewer = null;

    private PropertyChangeListener taskChangeListener = null;
    private PropertyChangeListener actionChangeListener = null;

    /**
     * Constructor for the table mode.
     * <p>
     * The specViewer is used by each 'view' action to specify their ERF spec view
     * action.
     * </p>
     * 
     * @param specViewer the viewer to use for ERF spec views
     */
    public TaskTableModel(SpecViewer specViewer) {
        this.specViewer = specViewer;
    }

    /**
     * Sets the data of the table and rebuilds the action map of each task. A
     * null list clears the table.
     * 
     * @param taskList the new task list
     */
    public void setData(List<ErfTask> taskList) {
        // The task map is rebuilt before the new list is published, so any row that is visible
        // already has its action map.
        synchronized (dataLock) {
            if (taskList == null) {
                data = new ArrayList<>();
                // Clearing the map also removes this model's listeners from the old tasks, so they
                // stop firing row updates.
                clearTaskMap();
            } else {
                data = new ArrayList<>();
                generateTaskMap(taskList);
                data = new ArrayList<>(taskList);
            }

        }

        // Fired outside the lock so that listeners reading the model do not run while it is held.
        fireTableDataChanged();
    }

    /**
     * Gets the data of the table.
     * 
     * @return the data of the table. DO NOT MODIFY!
     */
    public List<ErfTask> getData() {
        // This returns the live list, not a copy; changing it bypasses the task map and events.
        synchronized (dataLock) {
            return data;
        }
    }

    /**
     * Gets the data at the given row index.
     * 
     * @param rowIndex the index of the desired row object
     * @return the row object
     */
    public ErfTask getDataAtRow(int rowIndex) {
        synchronized (dataLock) {
            if (data != null) {
                // A row outside the range throws IndexOutOfBoundsException; only a null list
                // returns null.
                return data.get(rowIndex);
            } else {
                return null;
            }
        }
    }

    private void generateTaskMap(List<ErfTask> data) {
        clearTaskMap();
        PropertyChangeListener listener = getTaskChangeListener();
        for (ErfTask task : data) {
            task.addPropertyChangeListener(listener);
            Map<TaskActionType, AbstractTaskAction> typeMap = new HashMap<>();
            refreshTypeMap(typeMap, task);
            taskMap.put(task, typeMap);
        }
    }

    /**
     * Listeners are removed from the old actions before the map is cleared so stale actions stop
     * firing updates. If two actions share a type, the later one wins.
     */
    private void refreshTypeMap(Map<TaskActionType, AbstractTaskAction> typeMap, ErfTask task) {
        PropertyChangeListener listener = getActionChangeListener();
        for (AbstractTaskAction action : typeMap.values()) {
            action.removePropertyChangeListener(listener);
        }
        typeMap.clear();
        for (AbstractTaskAction action : task.getTaskActions()) {
            action.addPropertyChangeListener(listener);
            typeMap.put(action.getType(), action);
        }

        // The view-spec action is always added last, so it replaces any task action of type
        // VIEW_SPEC.
        typeMap.put(TaskActionType.VIEW_SPEC, createViewSpecAction(task));
    }

    private void clearTaskMap() {
        PropertyChangeListener tListener = getTaskChangeListener();
        for (ErfTask task : taskMap.keySet()) {
            task.removePropertyChangeListener(tListener);
            Map<TaskActionType, AbstractTaskAction> typeMap = taskMap.get(task);
            typeMap.clear();
        }
        taskMap.clear();
    }

    private PropertyChangeListener getTaskChangeListener() {
        // One listener instance is created lazily and reused, so the same object can be removed
        // again later.
        if (taskChangeListener == null) {
            taskChangeListener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    ErfTask task = (ErfTask) evt.getSource();
                    // This runs on the task's event thread, so it takes dataLock; indexOf uses
                    // the task's equals.
                    int rowIndex;
                    synchronized (dataLock) {
                        rowIndex = data.indexOf(task);
                        if (rowIndex < 0) {
                            // row isn't even in the list
                            return;
                        }

                        if ("PROPERTY_TASK_ACTION_ADDED".equals(evt.getPropertyName())
                                || "PROPERTY_TASK_ACTION_REMOVED".equals(evt.getPropertyName())) {
                            /*
                             * if the change means a task action was added or removed, we need to rebuild
                             * the type map
                             */
                            refreshTypeMap(taskMap.get(task), task);
                        }
                    }

                    // update the row for the task change
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }

            };
        }
        return taskChangeListener;
    }

    private PropertyChangeListener getActionChangeListener() {
        if (actionChangeListener == null) {
            actionChangeListener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    AbstractTaskAction action = (AbstractTaskAction) evt.getSource();
                    // Only actions whose parent is still in the list trigger a repaint.
                    ErfTask task = (action != null ? action.getParent() : null);
                    int rowIndex = data.indexOf(task);
                    if (rowIndex < 0) {
                        // row isn't even in the list
                        return;
                    }
                    // update the row for the task change
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }

            };
        }
        return actionChangeListener;
    }

    private AbstractTaskAction createViewSpecAction(ErfTask task) {
        // Created with a null first argument; its name, description and type are set below. It is
        // rebuilt whenever the task's actions change.
        AbstractTaskAction viewAction = new AbstractTaskAction(null, task) {

            @Override
            public void executeAction(ActionEvent e) {
                // A null module asks the viewer to show the spec without highlighting.
                specViewer.viewSpec(task.hasModule() ? task.getModule() : null);
            }

            @Override
            protected void update() {
                // nothing to update for the view action
            }
        };

        boolean hasModule = task.hasModule();
        viewAction.setEnabled(true);
        // For example, module "M1" gives the caption "View [M1]".
        viewAction.setName(
                hasModule ? String.format(FMT_VIEW_SPEC_BUTTON_CAPTION, task.getModule()) : VIEW_SPEC_BUTTON_CAPTION_NO_MODULE);
        String desc = hasModule ? String.format("View spec with highlighting of module %s.", task.getModule())
                : "View spec";
        viewAction.setDescription(desc);
        viewAction.setType(TaskActionType.VIEW_SPEC);
        return viewAction;
    }

    @Override
    public int getRowCount() {
        synchronized (dataLock) {
            return data.size();
        }
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // This bounds check reads data outside the lock, so the list could change before the
        // locked read.
        if (rowIndex < 0 || rowIndex >= data.size()) {
            LoggerFactory.getLogger(TaskTableModel.class)
                    .error(String.format("getValueAt(%s,%s): Invalid row index.", rowIndex, columnIndex));
        } else {
            // read the task and its actions under the lock so they stay consistent
            ErfTask task = null;
            AbstractTaskAction groupAction = null, claimAction = null, defaultAction = null, otherAction = null,
                    viewAction = null;

            synchronized (dataLock) {
                task = data.get(rowIndex);
                // Every row in data has a map entry, because setData builds the map before
                // publishing the list.
                Map<TaskActionType, AbstractTaskAction> actionMap = taskMap.get(task);
                groupAction = actionMap.get(TaskActionType.VIEW_TASK_MEMBERS);
                claimAction = actionMap.get(TaskActionType.CLAIM);
                defaultAction = actionMap.get(TaskActionType.DO_DEFAULT);
                otherAction = actionMap.get(TaskActionType.DO_TASK);
                viewAction = actionMap.get(TaskActionType.VIEW_SPEC);
            }

            switch (columnIndex) {
            case TASK_NAME_IDX:
                // give back the task label, not the task itself
                return new ErfTaskTooltipLabel(task);

            case GROUP_ACTION_IDX:
                return groupAction;

            case CLAIM_DATE_IDX:
                // With no claim info, both claim columns are empty.
                return (task.getClaimInfo() != null ? task.getClaimInfo().getClaimTime() : null);

            case CLAIM_USER_IDX:
                return (task.getClaimInfo() != null ? task.getClaimInfo().getClaimUser() : null);

            case CLAIM_TASK_IDX:
                return claimAction;

            case DEFAULT_ACTION_IDX:
                return defaultAction;

            case DO_TASK_IDX:
                return otherAction;

            case VIEW_IDX:
                return viewAction;

            default:
                LoggerFactory.getLogger(TaskTableModel.class).error(String.format("getValueAt(%s,%s): Invalid column index.",
                        rowIndex, columnIndex));
            }
        }

        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Object value = getValueAt(rowIndex, columnIndex);
        // Only valid action cells are editable, so action buttons can take clicks through the cell
        // editor.
        return (value instanceof AbstractTaskAction && !((AbstractTaskAction) value).isInvalid());
    }

}
