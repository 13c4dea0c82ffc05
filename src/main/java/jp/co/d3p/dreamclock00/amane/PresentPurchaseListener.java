package jp.co.d3p.dreamclock00.amane;

/**
 * Yes on the drink-set dialog: the set is the selected item and is requested at once.
 */
public class PresentPurchaseListener extends ConfirmPurchaseListener {

    public PresentPurchaseListener(DrinkActivity activity) {
        super(activity);
    }
}
