/*
 * Tests modify's uninstall step and its ReadFile helper against a JUnit temporary folder. Each
 * uninstall test copies conf/alus.conf there, passes installer variables through an
 * UninstallerProxy, then reads the alus1.conf that uninstall writes. The text up to the header
 * marker must come through unchanged, and the HTTP_CHOICE_0 value decides which URL and which
 * proxy block end up active.
 */
import com.zerog.ia.api.pub.UninstallerProxy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class modifyTest {

    /**
     * JUnit gives each test a new empty directory, so an alus1.conf left by one test never reaches
     * another.
     */
    @TempDir
    Path folder;

    /**
     * The values here are the ones the assertions look for as filled-in proxy settings.
     */
    private String uninstall(String httpChoice) throws Exception {
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("USER_MAGIC_FOLDER_2", folder.toString());
        variables.put("HTTP_CHOICE_0", httpChoice);
        variables.put("PROXY_NAME", "proxy.test");
        variables.put("PROXY_PORT", "3128");
        variables.put("PROXY_USER", "jo");
        variables.put("PROXY_PASSWD", "s3cret");
        new modify().uninstall(new UninstallerProxy(variables));
        return new String(Files.readAllBytes(folder.resolve("alus1.conf")));
    }

    private String copyConfAndReadHeader() throws Exception {
        // This path is relative to the working directory, so the tests must run where
        // conf/alus.conf exists.
        Path conf = Paths.get("conf", "alus.conf");
        Files.copy(conf, folder.resolve("alus.conf"));
        String content = new String(Files.readAllBytes(conf));
        // The header ends after the marker's CRLF: 14 visible characters plus 2 make 16.
        return content.substring(0, content.indexOf("uncommented.**\r\n") + 16);
    }

    @Test
    void httpChoiceKeepsHeaderAndFillsHttpSettings() throws Exception {
        String header = copyConfAndReadHeader();
        String out = uninstall("1");
        // With choice "1" the http URL is active and the https URL is commented out.
        assertTrue(out.startsWith(header + "#\nALUS_ALAS_URL=http://usage-server.example/URTServer\n"));
        assertTrue(out.contains("\n#ALUS_ALAS_URL=https://usage-server.example/URTServer\n"));
        assertTrue(out.contains("\nALUS_HTTP_PROXYHOST=proxy.test\nALUS_HTTP_PROXYPORT=3128\n"
                + "ALUS_HTTP_PROXY_USER=jo\nALUS_HTTP_PROXY_PASSWORD=s3cret\n"));
        assertTrue(out.contains("\n#ALUS_HTTPS_PROXYHOST=0.0.0.0\n"));
        // The HTTPS proxy keys stay only as commented placeholders.
        assertFalse(out.contains("\nALUS_HTTPS_"));
    }

    @Test
    void otherChoiceKeepsHeaderAndFillsHttpsSettings() throws Exception {
        String header = copyConfAndReadHeader();
        String out = uninstall("0");
        assertTrue(out.startsWith(header + "#\n#ALUS_ALAS_URL=http://usage-server.example/URTServer\n"));
        assertTrue(out.contains("\nALUS_ALAS_URL=https://usage-server.example/URTServer\n"));
        assertTrue(out.contains("\nALUS_HTTPS_PROXYHOST=proxy.test\nALUS_HTTPS_PROXYPORT=3128\n"
                + "ALUS_HTTPS_PROXY_USER=jo\nALUS_HTTPS_PROXY_PASSWORD=s3cret\n"));
        assertTrue(out.contains("\n#ALUS_HTTP_PROXYHOST=0.0.0.0\n"));
        assertFalse(out.contains("\nALUS_HTTP_"));
    }

    @Test
    void missingConfWritesNothing() throws Exception {
        // Only the folder variable is set and no alus.conf is copied in, so uninstall has nothing
        // to rewrite.
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("USER_MAGIC_FOLDER_2", folder.toString());
        new modify().uninstall(new UninstallerProxy(variables));
        assertFalse(Files.exists(folder.resolve("alus1.conf")));
    }

    @Test
    void readFileReadsLargeFileWholeAndEmptyFileAsEmpty() throws Exception {
        // 3 × 32 × 1024 + 5 = 98,309 bytes, and seed 7 makes the random content the same on every
        // run.
        byte[] large = new byte[3 * 32 * 1024 + 5];
        new Random(7).nextBytes(large);
        Path largeFile = Files.write(folder.resolve("large"), large);
        assertArrayEquals(large, modify.ReadFile(largeFile.toString()));

        Path emptyFile = Files.write(folder.resolve("empty"), new byte[0]);
        assertEquals(0, modify.ReadFile(emptyFile.toString()).length);
    }
}
