/*
 * Holds all shared program state as mutable static fields, with no instances. It covers
 * configuration, the values Checker's threads write from each poll, and the figures the window and
 * countdown read. Every class reads and writes these fields directly.
 */
package net.vellaro;

public class Data {
    /**
     * This is the total stake budget that App.mise splits and App.pourcentage measures against.
     */
    public static float miseMax = 250;
    public static String symbol = "AXSUSDT";

    public static float miseBulls = 0.0F;
    public static float miseBears = 0.0F;

    public static float investedBulls = 0.0F;
    public static float investedBears = 0.0F;


    public static float currentPrice = 0.0F;

    public static float predict = 0.0F;
    public static float predictDist = 0.0F;
    public static float predictDistPercent;

    public static String rawPredict = "";
    public static String hexPredict = "";



    /**
     * The endpoints can be overridden through system properties. url is built from platformUrl
     * when the class loads, so the property has to be set before Data is first used.
     */
    public static String binanceUrl = System.getProperty("binanceUrl", "https://api.binance.com/api/v3/ticker/price");
    public static String platformUrl = System.getProperty("platformUrl", "https://platform.prosper.so");
    public static String url = platformUrl + "/network/56";

    public static String timeFormat = "";


    public static int chainId = 56;
    /**
     * Seconds per block, used to turn block counts into seconds. It holds this default until
     * Checker fetches the real value.
     */
    public static int blockTime = 3;
    public static int start = 0;
    public static int startPeriod = 0;
    public static int end = 0;
    public static int endPeriod = 0;

    /**
     * The latest block number. The countdown task does nothing while it is 0 or below.
     */
    public static int currentTime = 0;
    public static int timeLeft = 0;
    public static int dist = 0;
    public static State state = State.UNKNOWN;


    public static String hexBulls = "";
    public static String hexBears = "";

    public static String rawBulls = "";
    public static String rawBears = "";

    public static float bulls = 0.0F;
    public static float bears = 0.0F;
    public static float cBulls = 0.0F;
    public static float cBears = 0.0F;
    public static float pourcentage = 0.0F;

    /**
     * Maps each state to its French label. UNKNOWN falls through to the last one.
     */
    public static String getStateText() {
        if (state == State.BEFORE) {
            return "Pari non ouvert !";
        } else if (state == State.ON) {
            return "Pari ouvert !";
        } else if (state == State.SETTLEMENT) {
            return "Pari bloqu\u00e9 !";
        }
        return "Aucun pari dispo !";
    }
}
