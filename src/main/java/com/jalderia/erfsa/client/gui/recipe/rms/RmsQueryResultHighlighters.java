/*
 * Five SwingX highlighters that color a single table column according to the RMS result object
 * found in it. A PD result falls into exactly one of three cases: all recipes available and
 * returned (SuccessPD), available but not all returned (PartialSuccessPD), or not all available
 * (FailedPD). A context result is either successful (SuccessContext) or not (FailedContext). Any
 * other cell value matches none of them.
 */
package com.jalderia.erfsa.client.gui.recipe.rms;

import com.jalderia.ems.bl.mq.rms.RmsContextQueryResult;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;

import java.awt.Color;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;

public final class RmsQueryResultHighlighters {

    private RmsQueryResultHighlighters() {
        // make the constructor private to hide the default public one
    }

    public static class SuccessPD extends ConditionalHighlighter {

        /**
         * The same column is passed as both the tested column and the decorated column, so only
         * the status cell is colored.
         */
        public SuccessPD(Color cellBackground, Color cellForeground, int column) {
            super(cellBackground, cellForeground, column, column);
        }

        @Override
        protected boolean test(ComponentAdapter adapter) {
            // For a PD result that is available and returned, for example, this returns true,
            // while PartialSuccessPD and FailedPD both return false.
            Object value = adapter.getValue();
            return (value instanceof RmsPDQueryResult)
                    && ((RmsPDQueryResult) value).isAllRecipesAvailable()
                    && ((RmsPDQueryResult) value).isAllRecipesReturned();
        }
    }

    public static class SuccessContext extends ConditionalHighlighter {

        public SuccessContext(Color cellBackground, Color cellForeground, int column) {
            super(cellBackground, cellForeground, column, column);
        }

        @Override
        protected boolean test(ComponentAdapter adapter) {
            Object value = adapter.getValue();
            return (value instanceof RmsContextQueryResult)
                    && ((RmsContextQueryResult) value).isSuccess();
        }
    }

    public static class PartialSuccessPD extends ConditionalHighlighter {

        public PartialSuccessPD(Color cellBackground, Color cellForeground, int column) {
            super(cellBackground, cellForeground, column, column);
        }

        @Override
        protected boolean test(ComponentAdapter adapter) {
            Object value = adapter.getValue();
            // Available but not all returned is the case the cell renderer labels TIMEOUT.
            return (value instanceof RmsPDQueryResult)
                    && ((RmsPDQueryResult) value).isAllRecipesAvailable()
                    && !((RmsPDQueryResult) value).isAllRecipesReturned();
        }
    }

    public static class FailedPD extends ConditionalHighlighter {

        public FailedPD(Color cellBackground, Color cellForeground, int column) {
            super(cellBackground, cellForeground, column, column);
        }

        @Override
        protected boolean test(ComponentAdapter adapter) {
            Object value = adapter.getValue();
            // If not all recipes are available, this matches no matter what isAllRecipesReturned
            // says.
            return (value instanceof RmsPDQueryResult)
                    && !((RmsPDQueryResult) value).isAllRecipesAvailable();
        }
    }

    public static class FailedContext extends ConditionalHighlighter {

        public FailedContext(Color cellBackground, Color cellForeground, int column) {
            super(cellBackground, cellForeground, column, column);
        }

        @Override
        protected boolean test(ComponentAdapter adapter) {
            Object value = adapter.getValue();
            // Matches any context result whose isSuccess is false, the case in which the renderer
            // shows its error message.
            return (value instanceof RmsContextQueryResult)
                    && !((RmsContextQueryResult) value).isSuccess();
        }
    }
}
