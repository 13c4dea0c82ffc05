package jp.co.d3p.dreamclock00.amane;

/**
 * One answer of the store: what happened to which product, how many, when, and the request's
 * payload.
 */
public class PurchaseRecord {
    final PurchaseResult result;
    private final String productId;
    final int quantity;
    final long time;
    final String payload;

    public PurchaseRecord(PurchaseResult result, String productId, int quantity, long time, String payload) {
        this.result = result;
        this.productId = productId;
        this.quantity = quantity;
        this.time = time;
        this.payload = payload;
    }

    public String getProductId() {
        return productId;
    }
}
