// Stand-in for the platform's form view (a page open in a user session).
package kd.bos.form;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();
}
