/*
 * Drives the Aster Socials screen with the launcher bridge. The tests cover friend search and
 * chat, accepting and cancelling requests, adding a player, image and modpack attachments, and the
 * rule on media addresses. Two tests serve images from local servers named by the aster.media.url
 * property and clear that property afterwards. The last test points the bridge at a port where
 * nothing listens.
 */
package dev.aster.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

class AsterSocialScreenTest {
    private static AsterGame open() throws Exception {
        AsterGame game = new AsterGame(true);
        game.run("key 256");
        game.click("Aster Socials");
        return game;
    }

    /** Opens the picker's list and sends the item drawn with that name. */
    private static void pick(AsterGame game, String list, String item) {
        // The + button opens the attachment picker.
        game.click("+");
        game.click(list);
        game.click(item);
    }

    @Test
    void friendsAreFilteredAndChatMessagesSent() throws Exception {
        try (AsterGame game = open()) {
            game.await("Steve");
            game.await("Start the conversation");
            game.click("Message…");
            game.run("type hello");
            // The > button sends the message; the second message is sent with Enter, key 257.
            game.click(">");
            game.await("hello");
            game.click("Message…");
            game.run("type again", "key 257");
            game.await("again");
            // Each sent message is drawn with its HH:mm time.
            game.await(line -> line.matches(".* #ff9797a3 \\d\\d:\\d\\d"));
            // Alex is drawn twice before filtering and once after it, so one Alex line is not part
            // of the filtered list.
            assertEquals(2, game.frame().stream().filter(line -> line.endsWith(" Alex")).count());
            game.click("Search players…");
            game.run("type zz");
            assertEquals(1, game.frame().stream().filter(line -> line.endsWith(" Alex")).count());
        }
    }

    @Test
    void requestsAreAcceptedAndCancelled() throws Exception {
        try (AsterGame game = open()) {
            game.click("Requests");
            game.await("incoming");
            game.click("Accept");
            game.await("No pending requests");
            // A request made over the bridge appears as outgoing without reopening the screen.
            AsterBridge.call("request", AsterBridge.payload("name", "Sunny"));
            game.await("outgoing");
            game.click("Cancel");
            game.await("No pending requests");
            game.click("Friends");
            // The player from the accepted request now appears under Friends.
            game.await("Notchling");
        }
    }

    @Test
    void addPlayerSearchesAndSendsARequest() throws Exception {
        try (AsterGame game = open()) {
            // The 6 px stand-in font trims the tab's label.
            game.click("Add play");
            game.click("Search players…");
            game.run("type zz");
            // Gives the search for zz time to answer before the text is edited.
            Thread.sleep(500);
            game.await("Search by Aster name");
            // Two Backspaces and unn turn zz into unn, which matches Sunny.
            game.run("key 259", "key 259", "type unn");
            game.click("Add");
            game.await("Added");
            assertTrue(game.shows("Sunny"));
        }
    }

    @Test
    void attachmentsAreSentAndScreenshotsShown() throws Exception {
        // Starts an HTTPS server on a free loopback port that sends the same 1024 x 512 PNG for
        // every path.
        HttpsServer media = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream("src/test/resources/media.p12")) {
            keys.load(input, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        media.setHttpsConfigurator(new HttpsConfigurator(context));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1024, 512, BufferedImage.TYPE_INT_RGB), "png", png);
        media.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        media.start();
        // The address is https on the supabase.co host, which the next test shows is required
        // before anything is fetched; the port is the local server's.
        System.setProperty("aster.media.url", "https://media.supabase.co:" + media.getAddress().getPort() + "/");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (AsterGame game = open()) {
            Files.createDirectories(game.folder.resolve("screenshots"));
            Files.write(game.folder.resolve("screenshots/first.png"), png.toByteArray());
            Files.write(game.folder.resolve("screenshots/second.png"), png.toByteArray());
            game.await("Start the conversation");
            pick(game, "Images", "first.png");
            // The 2:1 image is shown in the chat as a 120 by 60 thumbnail.
            String texture = game.await(line -> line.matches("texture aster_client:social_\\w+ .* 120x60"));
            // The message is scrolled into view, so the texture's middle is in the chat area.
            String[] position = texture.split(" ")[2].split(",");
            // Adding half of 120 and half of 60 clicks the thumbnail's centre. The viewer that
            // opens fits by height: 512 x 256 scaled by 122/256 gives 244 x 122, which is narrower
            // than 343.
            game.run("click " + (Integer.parseInt(position[0]) + 60) + " " + (Integer.parseInt(position[1]) + 30));
            // The viewer fits the 512 x 256 texture into its 343 x 122 box at (42, 85).
            game.await(line -> line.matches("texture \\S+ 42,85 244x122"));
            // Escape closes only the viewer; the social screen stays open.
            game.run("key 256");
            assertFalse(game.frame().stream().anyMatch(line -> line.contains(" 42,85 ")));
            assertInstanceOf(AsterSocialScreen.class, game.client.field_1755);
            pick(game, "Modpacks", "Tech Valley");
            // Captures standard output from this point, because that is where the modpack button's
            // effect appears.
            System.setOut(new PrintStream(printed, true));
            game.click("Open modpack in launcher");
            game.await(line -> printed.toString().contains("opens the chat f1"));
        } finally {
            // Restores standard output, clears the property and stops the server even when an
            // assertion fails, so later tests start clean.
            System.setOut(out);
            System.clearProperty("aster.media.url");
            media.stop(0);
        }
    }

    @Test
    void mediaOutsideHttpsSupabaseIsNeverFetched() throws Exception {
        AtomicInteger fetched = new AtomicInteger();
        // A plain HTTP server counts every request that reaches it.
        HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        media.createContext("/", exchange -> {
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
        });
        media.start();
        // An http loopback address does not meet the https and supabase rule, so the client shows
        // the image as unavailable.
        System.setProperty("aster.media.url", "http://127.0.0.1:" + media.getAddress().getPort() + "/");
        try (AsterGame game = open()) {
            Files.createDirectories(game.folder.resolve("screenshots"));
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", game.folder.resolve("screenshots/shot.png").toFile());
            game.await("Start the conversation");
            pick(game, "Images", "shot.png");
            game.await("Image unavailable");
            // A count of zero shows the address was refused before any connection was made.
            assertEquals(0, fetched.get());
        } finally {
            System.clearProperty("aster.media.url");
            media.stop(0);
        }
    }

    @Test
    void unreachableLauncherIsShownAndTheScreenGoesOn() throws Exception {
        try (AsterGame game = new AsterGame(false)) {
            // Binding port 0 and then closing the socket leaves a port that nothing listens on, so
            // every bridge call gets a refused connection.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("aster.bridge.port", String.valueOf(closed.getLocalPort()));
            }
            game.run("key 256");
            game.click("Aster Socials");
            // The shown error is the name of the exception from the failed connection.
            game.await("java.net.ConnectException");
            game.click("Requests");
            game.await("No pending requests");
            // A search fails the same way.
            game.click("Add play");
            game.click("Search players…");
            game.run("type ab");
            // Three settle rounds give the delayed search time to run and fail.
            for (int i = 0; i < 3; i++) game.settle();
            game.await("java.net.ConnectException");
        }
    }
}
