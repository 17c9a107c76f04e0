/*
 * Tests UploadChecker's update check against a TestServer that serves a versions XML and one jar.
 * The XML is rebuilt in each test. Answers to the checker's prompt come from a replaced System.in.
 * The tests check the sorted version list, how much input was consumed, and that no jar appears
 * where it should not.
 */
package net.vellaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class UploadCheckerTest {
    static HttpServer server;
    /**
     * The handler reads this field on every request, so a test changes what is served just by
     * assigning it before the check.
     */
    static String versions = "";

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start();
        server.createContext("/versions.xml", ex -> TestServer.reply(ex, 200, versions));
        server.createContext("/checker-2.8.jar", ex -> TestServer.reply(ex, 200, "new version"));
        // xmlPath is static, so one assignment points every test here at this server.
        UploadChecker.xmlPath = TestServer.url(server) + "/versions.xml";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Each name becomes one version with a single file at /checker-<name>.jar and an empty
     * destination. Only checker-2.8.jar has a handler, so any other jar gets a 404.
     */
    static String versions(String... noms) {
        StringBuilder xml = new StringBuilder("<versions>");
        for (String nom : noms)
            xml.append("<version><nom>").append(nom).append("</nom><files><file><url>")
                    .append(TestServer.url(server)).append("/checker-").append(nom)
                    .append(".jar</url><destination></destination></file></files></version>");
        return xml.append("</versions>").toString();
    }

    @Test
    void up_to_date_asks_nothing() {
        versions = versions("2.7", "2.6");
        ByteArrayInputStream in = new ByteArrayInputStream("Y\n".getBytes());
        System.setIn(in);
        UploadChecker.checkForUpdates();
        // The versions come back oldest first even though the XML lists 2.7 before 2.6. No prompt
        // reads the input, because both bytes of "Y\n" are still available.
        assertEquals(List.of("2.6", "2.7"), UploadChecker.versions);
        assertEquals(2, in.available());
    }

    @Test
    void a_newer_two_digit_version_left_unanswered_goes_on() {
        versions = versions("2.10", "2.7", "2.9");
        for (String answer : new String[] { "\n", "" }) {
            System.setIn(new ByteArrayInputStream(answer.getBytes()));
            UploadChecker.checkForUpdates();
            // 2.10 sorts after 2.9, so versions compare number by number and not as text. A blank
            // line and an input with no line both count as no answer, and the call still returns.
            assertEquals(List.of("2.7", "2.9", "2.10"), UploadChecker.versions);
        }
    }

    @Test
    void a_newer_version_refused_downloads_nothing() {
        versions = versions("2.7", "2.8");
        System.setIn(new ByteArrayInputStream("N\n".getBytes()));
        UploadChecker.checkForUpdates();
        // Answering N must leave no jar where an empty destination would put it.
        assertFalse(Files.exists(Path.of("target/classes/checker-2.8.jar")));
    }

    @Test
    void a_destination_outside_the_folder_is_refused() {
        // A destination of ".." would resolve one folder up, into target. The jar must not appear
        // there.
        UploadChecker.downloadFile(new Infos("2.8", TestServer.url(server) + "/checker-2.8.jar", ".."));
        assertFalse(Files.exists(Path.of("target/checker-2.8.jar")));
    }
}
