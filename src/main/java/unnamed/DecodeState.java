/*
 * Two decode permissions, CANCEL and ALLOW, held by DecodeThreadState.
 */
package unnamed;

public enum DecodeState {
    CANCEL, ALLOW
}
