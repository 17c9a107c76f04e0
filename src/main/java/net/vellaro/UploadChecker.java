/*
 * Runs at startup to compare the running version with a remote XML list of versions. getVersions
 * fills versions and data, and checkForUpdates resets both first and calls checkNewVersion only
 * when at least one version was read. If the newest entry differs, the user is asked on the
 * console, and on approval downloadFile fetches the file into memory. It then writes the file into
 * the running jar's directory and ends the process, refusing any target outside that directory.
 */
package net.vellaro;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class UploadChecker {
    /**
     * Can be overridden with the xmlPath system property.
     */
    public static String xmlPath = System.getProperty("xmlPath", "https://updates.example/checker/versions.xml");
    /**
     * Compared by plain string equality with the newest remote entry, so any difference triggers
     * the prompt, not only a newer version.
     */
    public static String currentVersion = "2.7";
    public static List<String> versions = new ArrayList<String>();
    public static Map<String , Infos> data = new HashMap<String , Infos>();

    public static void checkForUpdates() {
        // Resetting both collections keeps repeated calls from piling up duplicate entries.
        versions = new ArrayList<String>();
        data = new HashMap<String, Infos>();
        getVersions();
        // An empty list, whether from a failed fetch or a list with no entries, skips the prompt
        // and lets startup continue.
        if (versions.size() < 1) {
            System.out.println("Link to github unsuccessful ! Proceeding...");
            return;
        } else {
            System.out.println("Retrieved versions data !");
        }
        checkNewVersion();
    }

    public static void checkNewVersion() {
        // After the numeric sort in getVersions, the last element is the highest version.
        String lastVersion = versions.get(versions.size()-1);
        if (lastVersion.equals(currentVersion)) {
            System.out.println("System is up to date ! Proceeding...");
        } else {
            Scanner scanner = new Scanner(System.in);
            System.out.print("Last update version " + lastVersion + " is available.\nDownload it ? [Y/N] : ");
            String line = scanner.hasNextLine() ? scanner.nextLine() : "";
            // Only the last character of the line counts: "Y" or "y" accepts, "yes" declines
            // because it ends in "s", and an empty line gives an empty string.
            String ch = line.substring(Math.max(0, line.length()-1));
            // Closing the Scanner also closes System.in.
            scanner.close();
            if (ch.equals("Y") || ch.equals("y")) {
                Infos infos = data.get(lastVersion);
                System.out.println(infos.url);
                downloadFile(infos);
            }
        }
    }

    public static void downloadFile(Infos infos) {
        String path = infos.url;
        String destination = infos.destination;
        URLConnection connection = null;
        InputStream is = null;
        FileOutputStream destinationFile = null;

        try {
            URL url = new URL(path);
            connection = url.openConnection();
            // A length of -1 means the size is unknown, and the whole file is buffered in an array
            // of exactly this size.
            int length = connection.getContentLength();

            if (length == -1) {
                throw new IOException("Fichier vide");
            }

            is = new BufferedInputStream(connection.getInputStream());
            byte[] data = new byte[length];
            int currentBit = 0;
            int deplacement = 0;
            // read may return fewer bytes than asked, so the loop advances the offset until the
            // buffer is full or the stream ends.
            while (deplacement < length) {
                currentBit = is.read(data, deplacement, data.length - deplacement);

                if (currentBit == -1) {
                    break;
                }
                deplacement += currentBit;
            }

            if (deplacement != length) {
                throw new IOException("Le fichier n'a pas été lu en entier (seulement " + deplacement  + " sur " + length + ")");
            }

            // This is the path of the running code: the jar itself, or a classes directory when
            // not packaged.
            String local = new File(App.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            TimeUnit.SECONDS.sleep(1);


            // For a directory, a file name is appended so the parent computed below is that
            // directory itself.
            if (!local.substring(local.length() - 4).equals(".jar")) {
                local += "/Prosper-" + currentVersion + ".jar";
            }

            // The path is split on "/" first and on backslashes when that yields one piece. All
            // parts but the last are joined back with "/" to give the parent directory.
            String[] tab = local.split("/");

            if (tab.length == 1) {
                tab = local.split("\\\\");
            }
            String prefix = "";
            for (int i = 0; i < tab.length - 1; i++) {
                prefix += tab[i] + "/";
            }
            prefix = prefix.substring(0, prefix.length()-1);

            TimeUnit.SECONDS.sleep(1);

            // Outside a jar this fixed name is used. From a jar, the last path segment of the
            // download URL is the file name.
            String name = "Prosper-1.0.jar";
            if (local.substring(local.length() - 4).equals(".jar")) {
                String[] arr = infos.url.split("/");
                name = arr[arr.length-1];
            }
            TimeUnit.SECONDS.sleep(1);

            // A non-empty destination from the XML becomes a subdirectory under the parent. An
            // empty one writes straight into it.
            destination = (!"".equals(destination) ? "/" + destination : "");
            File baseDir = new File(prefix + "/").getCanonicalFile();
            prefix = prefix + destination + "/" + name;
            File target = new File(prefix).getCanonicalFile();
            // Both paths are canonicalised first, so a destination such as "../x" resolves outside
            // baseDir and is rejected before anything is written.
            if (!target.toPath().startsWith(baseDir.toPath())) {
                throw new IOException("Destination hors du dossier de l'application : " + prefix);
            }
            TimeUnit.SECONDS.sleep(1);
            System.out.println(prefix);
            TimeUnit.SECONDS.sleep(1);
            destinationFile = new FileOutputStream(prefix);
            destinationFile.write(data);
            destinationFile.flush();
            is.close();
            destinationFile.close();
            // The process ends only after the file has been fully written.
            System.exit(0);
        } catch (MalformedURLException e) {
            System.err.println("Problème avec l'URL : " + path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // This closes the streams again on the error paths, where the body returned early.
            try {
                if (is != null) is.close();
                if (destinationFile != null) destinationFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a root element with "version" children, each holding a "nom" text and a files/file
     * element with "url" and "destination" texts. Each name is added to versions and mapped to its
     * Infos in data.
     */
    public static void getVersions() {
        try {

            URL xmlUrl = new URL(xmlPath);
            URLConnection urlConnection = xmlUrl.openConnection();
            // Caching is turned off so each run reads the current list.
            urlConnection.setUseCaches(false);
            urlConnection.connect();
            InputStream stream = urlConnection.getInputStream();

            SAXBuilder sxb = new SAXBuilder();
            Document xmlDocument = sxb.build(stream);

            Element racine = xmlDocument.getRootElement();

            List<Element> listVersions = racine.getChildren("version");

            Iterator<Element> iteratorVersions = listVersions.iterator();
            while (iteratorVersions.hasNext()) {
                Element version = iteratorVersions.next();
                versions.add(version.getChildText("nom"));

                Element files = version.getChild("files");

                Element file = files.getChild("file");

                Infos infos = new Infos(version.getChildText("nom"), file.getChildText("url"), file.getChildText("destination"));

                data.put(version.getChildText("nom"), infos);
            }

            // Sorts by dot-separated integer parts compared in order, so "2.10" comes after "2.9"
            // and "2.7" before "2.7.1". A non-numeric part throws NumberFormatException.
            Collections.sort(versions, Comparator.comparing(
                    (String v) -> Arrays.stream(v.split("\\.")).mapToInt(Integer::parseInt).toArray(), Arrays::compare));

        } catch (IOException | JDOMException e) {
            e.printStackTrace();
        }
    }
}
