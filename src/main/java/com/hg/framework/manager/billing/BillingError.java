/*
 * Ordinals follow declaration order: UNKNOWN is 0, CANCELED is 1, NOT_SUPPORTED is 2.
 */
package com.hg.framework.manager.billing;

/**
 * Why a purchase failed; it travels as its ordinal in IBillingBackendListener.onRequestPurchaseFailure.
 */
public enum BillingError {
	BILLING_ERROR_UNKNOWN,
	BILLING_ERROR_CANCELED,
	BILLING_ERROR_NOT_SUPPORTED
}
