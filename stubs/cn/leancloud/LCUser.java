package cn.leancloud;

/**
 * Stand-in for LeanCloud's user (LeanCloud's SDK, not to be had here): an object that signs in with a session token.
 */
public class LCUser extends LCObject {
}
