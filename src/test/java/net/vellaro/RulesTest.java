/*
 * Checks App's odds, bet sizing and formatting, and each State's deadline and text. Each test sets
 * Data's static fields and compares the result with fixed numbers.
 */
package net.vellaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void odds_and_suggested_bets() {
        // An empty opposite side gives odds of 2.0. Otherwise the odds are the total over the
        // side, for example 30 / 10 = 3.0.
        assertEquals(2.0F, App.cote(10, 0));
        assertEquals(3.0F, App.cote(10, 20));
        Data.miseMax = 100;
        // With miseMax 100 the bet follows the side's share, so 10 of 40 gives 25. An empty side
        // is held to 1 and the other to 99, and two empty sides split 50/50.
        assertEquals(50.0F, App.mise(0, 0));
        assertEquals(99.0F, App.mise(10, 0));
        assertEquals(1.0F, App.mise(0, 10));
        assertEquals(25.0F, App.mise(10, 30));
        assertEquals(20.0F, App.pourcentage(150, 250));
        Data.bulls = 50;
        Data.bears = 40;
        Data.investedBulls = 10;
        Data.investedBears = 20;
        assertEquals(40.0F, App.miseOneSide("Bulls"));
        assertEquals(5.0F, App.miseOneSide("Bears"));
    }

    @Test
    void formats() {
        // Seconds become zero-padded minutes and seconds, so 125 gives 02:05.
        assertEquals("02:05", App.formatTime(125));
        assertEquals("00:09", App.formatTime(9));
        // Six decimals are kept. The 1e-5 tolerance accepts 12.345678 whether the last digit is
        // cut or rounded.
        assertEquals(12.345678F, Float.valueOf(App.formatPrice("12.3456789", 6)), 1e-5F);
        assertEquals(5000.25F, Float.valueOf(App.formatPrice("5000.25", 6)), 1e-3F);
    }

    @Test
    void each_state_ends_at_its_deadline() {
        Data.start = 10;
        Data.startPeriod = 5;
        Data.end = 20;
        Data.endPeriod = 3;
        Data.currentTime = 7;
        // In ordinal order the states end at start (10), at start + startPeriod (15), at end +
        // endPeriod (23), and at the current block (7). Both arrays are indexed by ordinal, so
        // reordering State breaks this test.
        int[] deadlines = { 10, 15, 23, 7 };
        String[] texts = { "Pari non ouvert !", "Pari ouvert !", "Pari bloqu\u00e9 !", "Aucun pari dispo !" };
        for (State state : State.values()) {
            Data.state = state;
            assertEquals(deadlines[state.ordinal()], state.deadline());
            assertEquals(texts[state.ordinal()], Data.getStateText());
        }
    }
}
