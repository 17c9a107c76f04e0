/*
 * Starts the program and holds the arithmetic the display relies on. main sets the HTTP agent
 * property, runs the update check, loads the window and then starts the polling timers. The static
 * helpers turn block numbers into countdown seconds, and pool sizes into suggested stakes, odds
 * and display strings. Most of them read their inputs from the shared fields in Data.
 */
package net.vellaro;

import java.math.BigInteger;

public class App
{
    public static void main( String[] args ) {
        System.setProperty("http.agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.114 Safari/537.36");
        UploadChecker.checkForUpdates();

        Window.load();

        Checker.launch();
    }

    /**
     * Splits the seconds into minutes and remaining seconds, and pads each part below 10 with a
     * zero, so 125 gives 2 and 5, shown as "02:05".
     */
    public static String formatTime(int secs) {
        int min = secs / 60;
        secs -= min * 60;
        return (min < 10 ? "0" + min : min) + ":" + ((secs < 10 ? "0" + secs : secs));
    }

    /**
     * Multiplies the blocks still to go by the seconds per block: goal 110, block 100 and
     * blockTime 3 give 30 seconds. The result turns negative once the goal block has passed.
     */
    public static int getRemainingTime(int goal) {
        return (goal - Data.currentTime) * Data.blockTime;
    }

    /**
     * Gives the share miseMax would hold after joining both pools: bulls 150, bears 100 and
     * miseMax 250 give 250/500*100 = 50.
     */
    public static float pourcentage(float bulls, float bears) {
        return Data.miseMax / (bears + bulls + Data.miseMax) * 100.0F;
    }

    /**
     * Any side other than "Bulls" takes the bears branch. For "Bulls" with bears 100,
     * investedBears 20, bulls 60 and investedBulls 0, the odds are 60/80+1 = 1.75 and the result
     * is 20*0.75 = 15.
     */
    public static float miseOneSide(String side) {
        if (side.equals("Bulls")) {
            float cote = cote(Data.bears - Data.investedBears, Data.bulls - Data.investedBulls);
            return Data.investedBears * (cote - 1.0F);
        } else {
            float cote = cote(Data.bulls - Data.investedBulls, Data.bears - Data.investedBears);
            return Data.investedBulls * (cote - 1.0F);
        }
    }

    /**
     * Splits miseMax in proportion to this side's pool: bulls 30, bears 70 and miseMax 250 give
     * 75. The empty or one-sided pools take fixed values.
     */
    public static float mise(float bulls, float bears) {
        if (bears == 0.0F && bulls == 0.0F)
            return Data.miseMax / 2.0F;
        if (bears == 0.0F)
            return Data.miseMax - 1.0F;
        if (bulls == 0.0F)
            return 1.0F;
        return bulls / (bears + bulls) * Data.miseMax;
    }

    /**
     * The payout multiplier is one plus the opposing pool over this pool: 100 against 50 gives
     * 1.5. An empty opposing pool yields 2.
     */
    public static float cote(float mise, float miseOpp) {
        if (miseOpp == 0.0F)
            return 2.0F;
        else
            return miseOpp / mise + 1.0F;
    }

    /**
     * Truncates toward zero by scaling, casting to long and scaling back: "1.2345678" with fixed 2
     * gives 123, then "1.23". A non-numeric string throws NumberFormatException.
     */
    public static String formatPrice(String rawPrice, int fixed) {
        float price = Float.valueOf(rawPrice);
        long uPrice = (long) (price * (float) Math.pow(10,fixed));
        return String.valueOf(
                ((float) uPrice) / Math.pow(10 , fixed)
        );
    }

    // Turns a hex value with 18 decimals into a decimal string with at most 6 decimals
    public static String formatHex(String number, int precision) {
        // The first two characters are dropped as a prefix before the hex parse. The decimal
        // digits 1500000000000000000 with precision 4 give "1.5000". The input needs at least 18
        // decimal digits for the substrings.
        BigInteger bigInteger = new BigInteger(number.substring(2), 16);
        if (bigInteger.longValue() == 0)
            return "0.000000";
        precision = precision > 6 ? 6 : precision;
        String digits = bigInteger.toString();
        return digits.substring(0, digits.length() - 18) + "." + digits.substring(digits.length()-18, digits.length()-(18-precision));
    }
}
