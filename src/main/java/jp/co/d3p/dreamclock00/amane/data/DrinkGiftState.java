package jp.co.d3p.dreamclock00.amane.data;

/**
 * The drink given to the character (she is drunk while hasDrink holds) and the present given.
 */
public class DrinkGiftState {
    public boolean hasDrink = false;
    public int drinkIndex = 0;
    public boolean active = false;
    public int presentIndex = 0;
}
