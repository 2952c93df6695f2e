/*
 * Provides static v, d, i, w and e calls, each in a message-only form and a Throwable form, shaped
 * like the usual Android log calls, so calling code compiles against them while all arguments are
 * ignored.
 */
package tracker.commons;

/**
 * No-op logger; every call returns -1.
 */
public final class Logger {

    /**
     * The private constructor throws, so even reflective instantiation fails; the class is meant
     * to be used only through its static methods.
     */
    private Logger() {
        throw new AssertionError();
    }

    public static int v(final String tag, final String msg) {
        return -1;
    }

    public static int v(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    public static int d(final String tag, final String msg) {
        return -1;
    }

    public static int d(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    public static int i(final String tag, final String msg) {
        return -1;
    }

    public static int i(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    public static int w(final String tag, final String msg) {
        return -1;
    }

    public static int w(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    public static int e(final String tag, final String msg) {
        return -1;
    }

    public static int e(final String tag, final String msg, final Throwable tr) {
        return -1;
    }
}
