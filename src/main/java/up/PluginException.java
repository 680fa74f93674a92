/*
 * Unchecked exception with constructors for no detail, a message, or a wrapped cause.
 */
package up;

final class PluginException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PluginException() {
        super();
    }

    public PluginException(String s) {
        super(s);
    }

    public PluginException(Exception e) {
        super(e);
    }
}
