/* Stand-in for the host report platform's BasedataEdit: a base data control, whose F7 picker tells its listeners. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void fireBeforeF7Select(BeforeF7SelectEvent event) {
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(event);
        }
    }
}
