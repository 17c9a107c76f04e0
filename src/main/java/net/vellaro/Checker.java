/*
 * Polls the platform and the price feed and writes the results into Data. launch schedules run
 * every blockTime seconds and a second task every second that counts the displayed time down and
 * redraws the window. Each run fetches the block time only while updateNeeded is set, then starts
 * three threads for the current block, the pool data and the market price, without waiting for
 * them. Those threads and the countdown task share Data's fields and the cookie store. get retries
 * each request up to maxRetry times and ends the process when every attempt fails.
 */
package net.vellaro;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Checker extends TimerTask
{
    public static int refreshTime = 1;

    public static Checker checker;
    /**
     * Set by get on any failed attempt, so the next run fetches the block time again.
     */
    public static boolean updateNeeded = true;

    public static Timer timer = new Timer();
    public static Timer countdownTimer = new Timer();

    /**
     * Runs once per second from launch. It stays idle until the first block number has arrived.
     */
    public static TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (Data.currentTime <= 0)
                return;
            // Resynchronise the countdown when it drifts too far from the chain time
            int dist = Data.timeLeft - App.getRemainingTime(Data.state.deadline());
            // This is the absolute gap between the displayed countdown and the one computed from
            // the chain.
            dist = dist < 0 ? -dist : dist;
            Data.dist = dist;
            // Past 3 seconds of drift the countdown is reset. timeLeft 40 against a computed 30
            // gives a gap of 10, a reset to 30, and then 29 after the decrement below.
            if (Data.dist > 3) {
                Data.timeLeft = App.getRemainingTime(Data.state.deadline());
                Data.timeFormat = App.formatTime(Data.timeLeft);
            }
            // Between resyncs the countdown only drops by one each second.
            Data.timeLeft--;
            Data.timeFormat = App.formatTime(Data.timeLeft);
            Window.update();
        }
    };

    public static void launch() {
        Checker checker = new Checker();
        // The period is read once here, so a block time fetched later does not change it: the
        // default of 3 gives 3000 ms.
        timer.scheduleAtFixedRate(checker, 0, Data.blockTime * 1000);
        countdownTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * One cookie store is shared by every request and every retriever thread.
     */
    public static CookieManager cookieManager = new CookieManager();

    @Override
    public void run()
    {
        System.out.println("Proceeding to requests...");
        if (updateNeeded) {
            Map<String , String> params = new HashMap<String , String>();
            String[] answer = get(Data.url + "/block-time", params);
            // The body is answer[1] and must be a plain integer. answer[0] holds the status.
            Data.blockTime = Integer.valueOf(answer[1]);
            System.out.println("QUERY 2 - Success");
        }
        // A failure in one of the threads started below can set the flag again after this line,
        // which triggers a new block-time fetch on the next run.
        updateNeeded = false;

        // A fresh thread is started for each request on every run. The three run concurrently, so
        // a value one thread reads from another may still come from the previous run.
        Thread timeRetriever = new Thread(() -> {
            Map<String , String> params = new HashMap<String , String>();
            String[] answer = get(Data.url + "/get-block", params);
            Data.currentTime = Integer.valueOf(answer[1]);
            System.out.println("QUERY 3 - Success");
        });
        timeRetriever.start();


        Thread infoRetriever = new Thread(() -> {
            Map<String , String> params = new HashMap<String , String>();
            params.put("networkId", String.valueOf(Data.chainId));
            params.put("feed", "1");
            params.put("token", "2");
            String[] answer = get(Data.platformUrl + "/pools/_actual", params);
            JSONObject obj = new JSONObject(answer[1]);
            // hexBulls and hexBears hold the quotes as decimal float strings, which is the form
            // formatPrice parses.
            Data.hexBulls = String.valueOf(obj.getFloat("bullsQuote"));
            Data.hexBears = String.valueOf(obj.getFloat("bearsQuote"));
            Data.start = obj.getInt("start");
            Data.startPeriod = obj.getInt("startPeriod");
            Data.end = obj.getInt("end");
            Data.endPeriod = obj.getInt("endPeriod");
            Data.hexPredict = String.valueOf(obj.getFloat("price"));


            Data.rawPredict = App.formatPrice(Data.hexPredict, 6);
            Data.predict = Float.valueOf(Data.rawPredict);

            Data.rawBulls = App.formatPrice(Data.hexBulls, 6);
            Data.rawBears = App.formatPrice(Data.hexBears, 6);
            Data.bulls = obj.getFloat("bullsQuote");
            Data.bears = obj.getFloat("bearsQuote");
            Data.cBulls = App.cote(Data.bulls, Data.bears);
            Data.cBears = App.cote(Data.bears, Data.bulls);

            // This has to come after bulls and bears are set, because refreshMises reads them.
            refreshMises();

            // The boundaries are tested in order. With start 100, startPeriod 20, end 150,
            // endPeriod 10 and block 130, the first two are already past and 160 is not, so the
            // state is SETTLEMENT.
            Data.state = App.getRemainingTime(Data.start) > 0 ? State.BEFORE : (App.getRemainingTime(Data.start + Data.startPeriod) > 0 ? State.ON : (App.getRemainingTime(Data.end + Data.endPeriod) > 0 ? State.SETTLEMENT : State.UNKNOWN));

            System.out.println("QUERY 4 - Success");
        });
        infoRetriever.start();

        Thread priceRetriever = new Thread(() -> {
            Map<String , String> params = new HashMap<String , String>();
            params.put("symbol", Data.symbol);
            String[] answer = get(Data.binanceUrl, params);
            JSONObject obj = new JSONObject(answer[1]);
            Data.currentPrice = obj.getFloat("price");

            // predict is written by the info thread and may still hold the previous run's value.
            // Price 10.5 against predict 10 gives 0.5, or 5 percent.
            Data.predictDist = Data.currentPrice - Data.predict;
            Data.predictDistPercent = Data.predictDist / Data.predict * 100.0F;

            System.out.println("QUERY 5 - Success");
        });
        priceRetriever.start();

    }

    /**
     * With nothing invested, the stakes are split by pool size. Otherwise each side gets the
     * figure from miseOneSide. Either way the share of miseMax is recomputed.
     */
    public static void refreshMises() {
        if (Data.investedBulls == 0.0F && Data.investedBears == 0.0F) {
            Data.miseBulls = App.mise(Data.bulls, Data.bears);
            Data.miseBears = App.mise(Data.bears, Data.bulls);
        } else {
            Data.miseBulls = App.miseOneSide("Bulls");
            Data.miseBears = App.miseOneSide("Bears");
        }


        Data.pourcentage = App.pourcentage(Data.bulls, Data.bears);
    }

    public static String[] get(String url) {
        return get(url, new HashMap());
    }
    public static int maxRetry = 10;
    /**
     * Returns the array built by FullResponseBuilder, with the status at [0] and the body at [1].
     * A status above 299 or an IOException counts as a failed attempt. After maxRetry attempts the
     * process exits with status 1 instead of returning.
     */
    public static String[] get(String urlString, Map<String, String> parameters) {
        int counter = 0;
        while (counter < maxRetry) {
            counter++;
            try {
                // The "?" is appended even when there are no parameters.
                URL url = new URL(urlString + "?" + ParameterStringBuilder.getParamsString(parameters));

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);

                // The first connection only collects cookies, the second one sends them
                String cookiesHeader = con.getHeaderField("Set-Cookie");
                if (cookiesHeader != null) {
                    List<HttpCookie> cookies = HttpCookie.parse(cookiesHeader);
                    cookies.forEach(cookie -> cookieManager.getCookieStore().add(null, cookie));
                }

                con.disconnect();
                con = (HttpURLConnection) url.openConnection();
                // Every cookie in the shared store is sent, joined with ";".
                con.setRequestProperty("Cookie", StringUtils.join(cookieManager.getCookieStore().getCookies(), ";"));
                // Redirects are not followed, so a 3xx status falls into the retry branch below.
                con.setInstanceFollowRedirects(false);

                String[] resp = FullResponseBuilder.getFullResponse(con);
                int status = Integer.valueOf(resp[0]);
                if (status > 299) {
                    updateNeeded = true;
                    System.out.println(StringUtils.join(resp, "\n"));
                    System.out.println("Error ! Retrying ... " + counter + "/" + maxRetry);
                } else {
                    return resp;
                }

            } catch (IOException e) {
                updateNeeded = true;
                e.printStackTrace();
            }
        }
        System.exit(1);
        return null;
    }
}
