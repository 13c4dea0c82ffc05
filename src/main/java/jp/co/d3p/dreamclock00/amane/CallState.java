package jp.co.d3p.dreamclock00.amane;

/**
 * States of a dream phone call.
 */
public enum CallState {
    INCOMING_CALL,
    DURING_CALL,
    WAITING_CLOSE
}
