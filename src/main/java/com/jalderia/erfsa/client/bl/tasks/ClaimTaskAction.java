package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.erfsa.client.gui.PanelErfsaService;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Task action that claims an assigned task to ones own or releases it again.
 *
 */
public class ClaimTaskAction extends AbstractTaskAction {
    
    
    private static final String BUTTON_TEXT_CLAIM =
            "Claim";
    private static final String BUTTON_TEXT_RELEASE =
            "Release";
    private static final String BUTTON_DESC_CLAIM =
            "Claim the task";
    private static final String BUTTON_DESC_RELEASE =
            "Release the task";
    
    /**
     * Listener for changes in ClaimInfo. Update ClaimTaskAction and if required the default
     * task action if claim status changes
     *
     */
    class ClaimChangeListener implements PropertyChangeListener {

        private ErfTask claimErfTask;

        public ClaimChangeListener(ErfTask erfTask) {
            this.claimErfTask = erfTask;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // Claiming makes sure a default action exists, and releasing removes it, so the
            // default action is only offered on a claimed task.
            boolean claimed = claimErfTask.getClaimInfo() != null;
            AbstractTaskAction defaultTaskAction = null;
            List<AbstractTaskAction> taskActions = claimErfTask.getTaskActions();
            for (AbstractTaskAction abstractTaskAction : taskActions) {
                if (abstractTaskAction.getType() == TaskActionType.DO_DEFAULT) {
                    defaultTaskAction = abstractTaskAction;
                    break;
                }
            }
            if (claimed && defaultTaskAction == null) {
                // add missing default task action
                defaultTaskAction = new PerformTaskAction(claimErfTask, getPanel(), true);
                defaultTaskAction.setPanel(getPanel());
                claimErfTask.addTaskAction(defaultTaskAction);
            } else if (!claimed && defaultTaskAction != null) {
                // remove default task action
                claimErfTask.removeTaskAction(defaultTaskAction);
            }
            // update state of this action
            update();
        }
    }

    // Task the action belongs to
    private ErfTask erfTask;

    /**
     * Creates a new instance and listens for claim info changes of the task.
     *
     * @param erfTask ErfTask
     * @param panel Panel
     */
    public ClaimTaskAction(ErfTask erfTask, PanelErfsaService panel) {
        // The task is also kept in this class's own field, because the base class keeps its own
        // copy private.
        super(panel, erfTask);
        setType(TaskActionType.CLAIM);
        this.erfTask = erfTask;
        // Listens only for claim info changes, keeping the button and the default action in step
        // with claims made elsewhere.
        this.erfTask.addPropertyChangeListener("PROPERTY_CLAIM_INFO", new ClaimChangeListener(erfTask));
        update();
    }

    /**
     * Executes the action: claims an unclaimed task, releases a claimed one.
     *
     * @see AbstractTaskAction#executeAction(java.awt.event.ActionEvent)
     * @param e event
     * @throws Exception Exception
     */
    @Override
    public void executeAction(ActionEvent e) throws Exception {
        if (erfTask.getClaimInfo() == null) {
            claimTask(true);
        } else {
            claimTask(false);
        }
    }

    /**
     * Update state of action.
     *
     * @see AbstractTaskAction#update()
     */
    @Override
    protected void update() {
        boolean claimed = erfTask.getClaimInfo() != null;
        // Re-enabled before every base check, so the base update works from a fresh state instead
        // of staying disabled after an earlier failed check.
        setEnabled(true);
        setName(claimed ? BUTTON_TEXT_RELEASE : BUTTON_TEXT_CLAIM);
        setDescription((claimed ? BUTTON_DESC_RELEASE : BUTTON_DESC_CLAIM));
        // Runs last so buddy check and missing role win over the Claim or Release text set just
        // above.
        super.update();
    }
}
