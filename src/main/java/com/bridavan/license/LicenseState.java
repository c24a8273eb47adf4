/*
 * Enumerates five license states, UNINITIALIZED through EXPIRED, as constants.
 */
package com.bridavan.license;

/**
 * License states.
 */
public enum LicenseState {
    UNINITIALIZED,
    TRIAL,
    ACTIVE,
    GRACE,
    EXPIRED
}
