// Stand-in for the validation results of an operation: the error messages the validators produced.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() { return errors.isEmpty(); }

    public List<String> getErrors() { return errors; }

    public void addError(String message) { errors.add(message); }
}
