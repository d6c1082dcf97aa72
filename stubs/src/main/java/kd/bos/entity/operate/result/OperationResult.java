// Stand-in for the result of an entity operation: success, saved pks, error and validation messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() { return errors.isEmpty() && validateResult.isSuccess(); }

    public List<Object> getSuccessPkIds() { return successPkIds; }

    public ValidateResultCollection getValidateResult() { return validateResult; }

    public void setValidateResult(ValidateResultCollection validateResult) { this.validateResult = validateResult; }

    public void addError(String message) { errors.add(message); }

    /** All operation errors and validation messages. */
    public List<String> getAllErrorOrValidateInfo() {
        List<String> all = new ArrayList<>(errors);
        all.addAll(validateResult.getErrors());
        return all;
    }
}
