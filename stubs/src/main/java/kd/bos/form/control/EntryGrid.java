/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control;

/** The grid of an entry: its selected rows are the model's current row. */
public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        selectRows = rows;
        if (rows.length > 0) {
            ((kd.bos.mvc.bill.BillModel) getView().getModel()).setCurrentRow(getKey(), rows[0]);
        }
    }

    /** The focus row is the model's current row of the entry. */
    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryCurrentRowIndex(getKey()));
    }

    /** Whether the entry (named by the key given) needs at least one row. */
    public void setMustInput(String entryKey, boolean mustInput) {
        setMustInput(mustInput);
    }
}
