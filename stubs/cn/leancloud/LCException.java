package cn.leancloud;

/**
 * Stand-in for LeanCloud's error (LeanCloud's SDK, not to be had here).
 */
public class LCException extends Exception {
    public LCException(String message) {
        super(message);
    }
}
