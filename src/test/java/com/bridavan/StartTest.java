/*
 * Checks what a fresh start produces, using Games.startFresh instead of Games.start. It expects
 * default values in config.properties, an empty filter list, an uninitialised licence with server
 * id localhost:25565, a working status command and a handshake reply on the client. The two tests
 * share the one game.
 */
package com.bridavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bridavan.client.BridaVanClientState;
import com.bridavan.client.BridaVanClientState.HandshakeState;
import com.bridavan.example.Example;
import com.bridavan.license.LicenseManager;
import com.bridavan.license.LicenseState;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    static Example game;

    @BeforeAll
    static void start() throws Exception {
        game = Games.startFresh();
    }

    @Test
    void firstStartWritesDefaultsRegistersCommandsAndInitialisesTheLicence() throws Exception {
        Properties config = new Properties();
        // Reading the file back as Properties checks what was written to disk rather than any
        // in-memory value.
        try (Reader in = Files.newBufferedReader(Path.of("config/bridavan/config.properties"))) {
            config.load(in);
        }
        assertEquals("180", config.getProperty("max_song_duration_seconds"));
        assertEquals("true", config.getProperty("content_filter_enabled"));
        assertEquals("everyone", config.getProperty("broadcast_permission"));
        assertEquals("true", config.getProperty("enable_queue"));
        assertEquals("10", config.getProperty("max_queue_size"));
        assertEquals("[]", Files.readString(Path.of("config/bridavan/filter.json")).trim());

        LicenseManager licence = BridaVan.getInstance().getLicenseManager();
        assertEquals(LicenseState.UNINITIALIZED, licence.getState());
        assertEquals("localhost:25565", licence.getServerId());

        // runCommand returns 1 for the client player here, and the status output then shows the
        // uninitialised licence.
        assertEquals(1, game.server.runCommand(game.player, "bridavan status"));
        Games.until(game, () -> Games.shown(game).contains("License: UNINITIALIZED"));
    }

    @Test
    void handshakeIsAnsweredWithTheServerVersionAndAnInvalidLicence() throws Exception {
        // The client records the handshake as RECEIVED along with the server's mod version. The
        // licence flag stays false because the licence is uninitialised.
        Games.until(game, () -> BridaVanClientState.getHandshakeState() == HandshakeState.RECEIVED);
        assertEquals(BridaVanConstants.MOD_VERSION, BridaVanClientState.getServerModVersion());
        assertFalse(BridaVanClientState.isLicenseValid());
    }
}
