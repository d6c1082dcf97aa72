// Stand-in for the platform's control appearance metadata (one control of a form's design).
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractElement;

public class ControlAp<T> extends AbstractElement {
}
