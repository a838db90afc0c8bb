package com.fenvania.api;

/**
 * Join job result
 */
public enum JoinResult {
    /**
     * Outcome of a join attempt. Only SUCCESS means the player joined.
     */
    SUCCESS, UNKNOWN_JOB, ALREADY_JOINED, LIMIT_REACHED, COOLDOWN, CANCELLED
}
