package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

import java.awt.EventQueue;
import java.util.List;

/**
 * Base for list panels that load their rows of type T through refreshData, in the given list mode.
 */
public abstract class AbstractListPanel<T> extends PanelErfsaService {

    private static final long serialVersionUID = 1L;
    private ErfListMode listMode;

    public AbstractListPanel(ErfsaService service, ErfListMode mode) {
        super(service);
        listMode = mode;
    }

    public ErfListMode getListMode() {
        return listMode;
    }

    /**
     * Is called on each refresh to obtain the refresh data.
     *
     * @param force refresh flag
     * @return the refresh data together with the progress limit.
     * @throws RefreshDataException is a wrapper exception which holds a cause.
     */
    protected abstract RefreshData<T> refreshData (boolean force) throws RefreshDataException;

    /**
     *  Utility class RefreshData<S> -- refresh data helper class.
     *
     *  Properties of this class:
     *
     *  list - the refresh data
     *  max - progress limit which usually should be set to the size of the refresh data.
     */
    @SuppressWarnings({"hiding"})
    protected class RefreshData<S> {
        private List<S> list;
        private int max;

        public RefreshData(List<S> list, int max) {
            this.list = list;
            this.max = max;
        }
        public List<S> getList() {
            return list;
        }
        public int getMax() {
            return max;
        }
    }

    /**
     * Runs the given code on the event thread and waits for it.
     */
    protected void runOnEventThread(Runnable r) throws RefreshDataException {
        if (EventQueue.isDispatchThread()) {
            r.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        } catch (Exception ex) {
            throw new RefreshDataException(ex.getMessage(), ex);
        }
    }
}
