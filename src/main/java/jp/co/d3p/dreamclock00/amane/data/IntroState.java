package jp.co.d3p.dreamclock00.amane.data;

/**
 * Which one-time notices have been shown.
 */
public class IntroState {
    public boolean infoShown = false;
    public boolean drinkInfoShown = false;
    public boolean presentInfoShown = false;
}
