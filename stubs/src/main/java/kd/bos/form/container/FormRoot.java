// Stand-in for the platform's runtime root control of a form.
package kd.bos.form.container;

public class FormRoot extends Container {
}
