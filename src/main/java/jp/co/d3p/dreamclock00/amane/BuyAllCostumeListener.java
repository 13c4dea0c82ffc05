package jp.co.d3p.dreamclock00.amane;

/**
 * Yes on the buy-all dialog: the buy-all item is the selected one.
 */
public class BuyAllCostumeListener extends BuyCostumeListener {

    public BuyAllCostumeListener(CostumeShopActivity activity) {
        super(activity);
    }
}
