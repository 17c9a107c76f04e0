/*
 * Tests Checker against a local TestServer in three cases. The first is a GET that must send
 * encoded parameters and retry after a 500. The second is one countdown tick of Checker.task
 * checked against the chain's deadline. The third is one full Checker run that fills Data's static
 * fields from four endpoints. The tests talk to Checker only through those static fields, so each
 * test sets the fields it relies on before acting.
 */
package net.vellaro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class CheckerTest {

    @Test
    void get_sends_the_parameters_and_retries_an_error() throws Exception {
        HttpServer server = TestServer.start();
        // The handler runs on the server's pool threads while the test thread reads the results,
        // so the list and the counter are concurrent types.
        List<String> queries = new CopyOnWriteArrayList<>();
        AtomicInteger requests = new AtomicInteger();
        // Each try asks twice (cookies, then the answer): the first try fails, the second succeeds
        server.createContext("/flaky", ex -> {
            queries.add(ex.getRequestURI().getRawQuery());
            // Requests 1 and 2, which make up the first try, get a 500 with "down". Every request
            // from the third on gets a 200.
            boolean down = requests.incrementAndGet() <= 2;
            TestServer.reply(ex, down ? 500 : 200, down ? "down" : "body");
        });
        String[] answer = Checker.get(TestServer.url(server) + "/flaky", Map.of("a b", "\u00e9&"));
        server.stop(0);
        assertArrayEquals(new String[] { "200", "body" }, answer);
        // Four requests mean exactly one retry. distinct() then folds the queries into one, which
        // shows that every request carried "a b" as a+b and "é&" as %C3%A9%26.
        assertEquals(4, requests.get());
        assertEquals(List.of("a+b=%C3%A9%26"), queries.stream().distinct().toList());
    }

    @Test
    void countdown_counts_down_and_resyncs_with_the_chain() {
        Data.currentTime = 100;
        Data.blockTime = 2;
        Data.state = State.ON;
        Data.start = 90;
        Data.startPeriod = 20;
        Data.timeLeft = 22;
        // In state ON the deadline is start + startPeriod = block 110. That is ten blocks of 2
        // seconds past block 100, so 20 seconds. A count of 22 is only ticked to 21.
        Checker.task.run();
        assertEquals(21, Data.timeLeft);
        assertEquals("00:21", Data.timeFormat);
        Data.timeLeft = 30;
        // A count of 30 is too far from the chain's 20 seconds, so it is brought back and ticked
        // to 19.
        Checker.task.run();
        assertEquals(19, Data.timeLeft);
    }

    @Test
    void one_run_fills_the_data() throws Exception {
        HttpServer server = TestServer.start();
        server.createContext("/network/56/block-time", ex -> TestServer.reply(ex, 200, "2"));
        server.createContext("/network/56/get-block", ex -> TestServer.reply(ex, 200, "100"));
        // The pool and the ticker answer later, as the ones that read the block and the prediction
        server.createContext("/pools/_actual", ex -> {
            sleep(200);
            TestServer.reply(ex, 200, "{\"bullsQuote\": 60, \"bearsQuote\": 40, \"price\": 10,"
                    + " \"start\": 90, \"startPeriod\": 20, \"end\": 110, \"endPeriod\": 10}");
        });
        server.createContext("/ticker", ex -> {
            sleep(600);
            TestServer.reply(ex, 200, "{\"symbol\": \"AXSUSDT\", \"price\": \"11\"}");
        });
        Data.platformUrl = TestServer.url(server);
        Data.url = Data.platformUrl + "/network/56";
        Data.binanceUrl = Data.platformUrl + "/ticker";
        Data.currentTime = 0;
        Data.investedBulls = 0;
        Data.investedBears = 0;
        Data.miseMax = 100;
        Data.predictDistPercent = 0;
        Checker.updateNeeded = true;
        new Checker().run();
        // predictDistPercent was zeroed and the ticker answers last, so a nonzero value marks the
        // end of the background work. The loop gives up after 100 waits of 100 ms.
        for (int i = 0; i < 100 && Data.predictDistPercent == 0; i++)
            sleep(100);
        server.stop(0);
        assertEquals(2, Data.blockTime);
        assertEquals(100, Data.currentTime);
        assertEquals(60.0F, Data.bulls);
        assertEquals(40.0F, Data.bears);
        // Quotes of 60 and 40 give odds of 100/60 and 100/40, and a maximum of 100 splits into
        // bets of 60 and 40.
        assertEquals(5.0F / 3.0F, Data.cBulls, 1e-5F);
        assertEquals(2.5F, Data.cBears);
        assertEquals(60.0F, Data.miseBulls, 1e-4F);
        assertEquals(40.0F, Data.miseBears, 1e-4F);
        assertEquals(50.0F, Data.pourcentage);
        // Block 100 lies between start 90 and start + startPeriod 110, so the state is ON.
        assertEquals(State.ON, Data.state);
        assertEquals(11.0F, Data.currentPrice);
        // Prediction price 10 against ticker price 11 gives a distance of (11 - 10) / 10, which is
        // 10 percent.
        assertEquals(10.0F, Data.predictDistPercent, 1e-4F);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the code after the sleep can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
