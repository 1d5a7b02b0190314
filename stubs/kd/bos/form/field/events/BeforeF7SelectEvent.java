/* Stand-in for the form platform: an F7 list is about to open for a field. */
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    private final IDataEntityProperty property;
    private final FormShowParameter formShowParameter;
    private final int row;

    public BeforeF7SelectEvent(IDataEntityProperty property, FormShowParameter formShowParameter, int row) {
        this.property = property;
        this.formShowParameter = formShowParameter;
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
