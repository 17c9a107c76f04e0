/*
 * Types into Window's bet fields and checks that each text change at once updates Data's invested
 * amounts and the suggested-bets label. A French locale is set so that parsing must not depend on
 * the default decimal separator.
 */
package net.vellaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class WindowTest {

    @Test
    void own_bets_recompute_the_suggested_bets() throws Exception {
        Locale locale = Locale.getDefault();
        // A locale whose decimal separator is a comma
        Locale.setDefault(Locale.FRANCE);
        Data.bulls = 50;
        Data.bears = 40;
        Window.load();
        Window.miseMax.setText("100");
        Window.miseBull.setText("10");
        // A negative entry is stored as its size, so -20 becomes 20.
        Window.miseBear.setText("-20");
        assertEquals(10.0F, Data.investedBulls);
        assertEquals(20.0F, Data.investedBears);
        assertEquals(100.0F, Data.miseMax);
        // With sides of 50 and 40 and own bets of 10 and 20, the label shows 40.0 vs 5.0. These
        // are the figures RulesTest gets from App.miseOneSide.
        assertTrue(Window.mises.getText().contains("40.0 vs 5.0"), Window.mises.getText());
        // An emptied field counts as 0, which moves the suggestion to 50.0 vs 0.0.
        Window.miseBull.setText("");
        assertEquals(0.0F, Data.investedBulls);
        assertTrue(Window.mises.getText().contains("50.0 vs 0.0"), Window.mises.getText());
        Window.miseBull.setText("12.5");
        // What losing the focus does: commit the text, then write the value back
        Window.miseBull.commitEdit();
        Window.miseBull.setValue(Window.miseBull.getValue());
        // Restoring the locale before the asserts keeps a failed assert from leaving the French
        // locale to later tests.
        Locale.setDefault(locale);
        assertEquals("12.5", Window.miseBull.getText());
        assertEquals(12.5F, Data.investedBulls);
    }
}
