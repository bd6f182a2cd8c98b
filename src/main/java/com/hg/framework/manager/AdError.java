/*
 * Ordinals are 0, 1 and 2 in declaration order, so a new value goes last to keep the existing
 * numbers.
 */
package com.hg.framework.manager;

/**
 * Why an ad request failed; it travels as its ordinal in IAdBackendListener.onRequestAdFailure.
 */
public enum AdError {
	AD_ERROR_UNKNOWN,
	AD_ERROR_NO_FILL,
	AD_ERROR_NETWORK
}
