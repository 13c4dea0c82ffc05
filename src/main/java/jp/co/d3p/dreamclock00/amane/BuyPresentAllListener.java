package jp.co.d3p.dreamclock00.amane;

/**
 * Yes on the buy-all dialog: the present set is the selected item and is requested at once.
 */
public class BuyPresentAllListener extends ConfirmBuyPresentListener {

    public BuyPresentAllListener(PresentActivity activity) {
        super(activity);
    }
}
