/*
 * Unchecked exception with a fixed message, for a native crash read from a minidump.
 */
package app.crash;

public class NativeMinidumpException extends RuntimeException {
    public NativeMinidumpException() {
        super("Native exception read from a minidump file");
    }
}
