package app.options;

import app.operation.OperationOptions;

/**
 * The options of an ordinary copy or move task: progress is shown and write access may be asked
 * for (the defaults of {@link OperationOptions}).
 */
public class DefaultOptions implements OperationOptions {
}
