/*
 * Runs the BowHP plugin end to end on the stub Server and checks what it prints. start may write
 * config.yml into a temporary root, then builds a Server on target/classes, which loads and
 * enables the plugin. run feeds console lines to dispatch and returns the output captured since
 * the last call. A local HTTP server on a free port acts as the update site and answers with the
 * field latest, so a test sets latest to pose a newer or matching release.
 */
package me.brimevio.bowhp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
    private String latest = "2.0";
    private Server server;

    public MainTest() throws IOException {
        web.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, latest.length());
            exchange.getResponseBody().write(latest.getBytes(UTF_8));
            exchange.close();
        });
        // The longer /silent context wins over / and never answers or closes, so a request to it
        // stays open.
        web.createContext("/silent", exchange -> { });
        web.start();
    }

    @After
    public void stopWeb() {
        web.stop(0);
    }

    private Path config() {
        return folder.getRoot().toPath().resolve("plugins/BowHP/config.yml");
    }

    /** Enables the plugin on these settings and this test's update-url, or on no config.yml if null. */
    private String start(String settings) throws Exception {
        // With null no config.yml exists, so the plugin's own bundled copy is written on enable.
        if (settings != null) {
            Files.createDirectories(config().getParent());
            // SnakeYAML keeps the last of duplicate keys, so an update-url in settings overrides
            // this one.
            Files.writeString(config(), "update-url: " + url + "\nprefix: '[BowHP]'\nmessage: '%player% %health%'\n" + settings);
        }
        // Building the Server loads and enables the plugin, so the enable lines are already in out
        // when run reads it.
        server = new Server(new File("target/classes"), folder.getRoot(), new PrintStream(out, true, UTF_8));
        return run();
    }

    /** What was sent for these lines, without colour codes. */
    private String run(String... lines) throws Exception {
        for (String line : lines) {
            server.dispatch(line);
        }
        // Drops each section sign and the character after it, so a colour code such as §6 before
        // [BowHP] leaves just [BowHP].
        String sent = out.toString(UTF_8).replaceAll("\u00a7.", "");
        out.reset();
        return sent;
    }

    @Test
    public void enableWritesTheBundledConfig() throws Exception {
        // Keeps the bundled https update-url on this machine.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(web.getAddress().getPort()));
        assertTrue(start(null).startsWith("[BowHP] Plugin version v1.0 by PluginAuthor has been enabled!\n"));
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config()));
    }

    @Test
    public void enableTellsOfANewVersionOrThatItIsUpToDate() throws Exception {
        assertTrue(start("").contains("available: 2.0 -> Currently version: 1.0!\nDownload here: "));
        assertTrue(Files.readString(config()).contains(url));
        latest = "1.0";
        assertTrue(start("").endsWith("enabled!\n[BowHP] Plugin is up to date! v.1.0\n"));
    }

    /**
     * The timeout fails the test instead of hanging if the silent update server blocks enable or
     * join.
     */
    @Test(timeout = 30000)
    public void onlyAdminsJoiningAreToldOfANewVersionWhileBroadcastIsOn() throws Exception {
        start("broadcast-new-version: true\n");
        assertTrue(run("join al op").startsWith("[to al] [BowHP] New version of BowHP is available v2.0 -> currently 1.0! Download"));
        assertTrue(run("join cy bowhp.admin").startsWith("[to cy]"));
        assertEquals("", run("join bo"));
        latest = "1.0";
        assertEquals("", run("join di op"));
        start("broadcast-new-version: false\n");
        latest = "2.0";
        assertEquals("", run("join ed op"));
        // An update server that never answers holds neither the enable nor the join.
        start("broadcast-new-version: true\nupdate-url: " + url + "silent\n");
        run("join fa op");
    }

    @Test
    public void onlyAPlayersHitThatLeavesHealthTellsTheShooter() throws Exception {
        start("");
        // bo starts at 20 and only al's 6.7 hit is told, as 14; the skeleton's arrow has no player
        // shooter, frame is not a player, and the final 5.9 exceeds the 5.0 left.
        assertEquals("[to al] [BowHP] bo 14\n", run("join al", "join bo", "shoot al bo 6.7", "shoot skeleton bo 8.3", "shoot al frame 3", "shoot al bo 5.9"));
    }

    @Test
    public void withNeedPermissionOnlyHoldersOfBowhpUseAreTold() throws Exception {
        start("need-permission: true\n");
        // cy lacks bowhp.use, so only al's zero-damage hit is told, after cy's 1 took bo to 19.
        assertEquals("[to al] [BowHP] bo 19\n", run("join al bowhp.use", "join bo", "join cy", "shoot cy bo 1", "shoot al bo 0"));
    }

    @Test
    public void bowhpShowsTheHelp() throws Exception {
        start("");
        assertTrue(run("bowhp").matches("----\\* BowHP - 1.0 \\*----\n(/bowhp \\w+ - .*\n){3}-+\n"));
    }

    @Test
    public void reloadNeedsBowhpAdminAndRereadsTheConfig() throws Exception {
        start("");
        Files.writeString(config(), "prefix: '[new]'\nmessage: '%player% %health%'\n");
        // bo is refused, so al's hit still uses the old prefix while bo falls to 19.
        assertEquals("[to bo] [BowHP] You don't have enough rights!\n[to al] [BowHP] bo 19\n",
                run("join al", "join bo", "as bo bowhp reload", "shoot al bo 1"));
        // The console passes the permission check; the next hit shows the reread prefix at 18.
        assertEquals("[BowHP] Config has been reloaded!\n[to al] [new] bo 18\n", run("bowhp reload", "shoot al bo 1"));
    }

    @Test
    public void bowhpInfoTellsAnySender() throws Exception {
        start("");
        assertTrue(run("join bo", "as bo bowhp info").matches("\\[to bo] \\[BowHP] Plugin developed by PluginAuthor.*\n\\[to bo] Spigot: .*\n"));
    }

    @Test
    public void bowhpVersionTellsTheVersion() throws Exception {
        start("");
        assertEquals("[BowHP] Current plugin version is 1.0!\n", run("bowhp version"));
    }

    @Test
    public void stopDisablesThePlugin() throws Exception {
        start("");
        assertEquals("[BowHP] Plugin has been disabled...\n", run("stop"));
    }

    @Test
    public void readFromWebJoinsTheLinesOrGivesWhatWasRead() {
        // Served as two lines, which readFromWeb joins with nothing between them.
        latest = "1.\n0\n";
        assertEquals("1.0", Main.readFromWeb(url));
        web.stop(0);
        // With the web server stopped nothing can be read, and the result is an empty string.
        assertEquals("", Main.readFromWeb(url));
    }
}
