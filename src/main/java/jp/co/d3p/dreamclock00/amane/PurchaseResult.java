package jp.co.d3p.dreamclock00.amane;

/**
 * The store's answer for one product.
 */
public enum PurchaseResult {
    PURCHASED,
    CANCELED,
    REFUNDED
}
