/* Stand-in for the form platform: the grid of an entry and its selected rows. */
package kd.bos.form.control;

import kd.bos.form.FormView;

public class EntryGrid extends Control {
    private int[] selectRows = {};

    public EntryGrid(FormView view, String key) {
        super(view, key);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The user selects rows. */
    public void selectRows(int... rows) {
        selectRows = rows;
    }
}
