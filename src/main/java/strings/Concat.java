package strings;

/**
 * String building that the compiler emitted for templates.
 */
public final class Concat {
    private Concat() {
    }

    public static String appendAll(StringBuilder builder, String value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String prefixedInt(int value, String prefix) {
        return prefix + value;
    }
}
