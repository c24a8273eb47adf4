/*
 * Checks how LicenseManager moves between GRACE, EXPIRED and UNINITIALIZED, depending on whether
 * the licence server answers and how old the last validation in license.json is. The first two
 * tests use the manager of a game started with a 25-hour-old validation. The rest build standalone
 * managers that rewrite the same file, so the tests share state and must run in @Order.
 */
package com.bridavan.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import backend.BackendServer;
import com.bridavan.BridaVan;
import com.bridavan.Games;
import com.bridavan.config.LicenseStore;
import com.bridavan.example.Example;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenseTest {

    static final Path LICENSE = Path.of("config/bridavan/license.json");
    static int licencePort;
    static Example game;

    @BeforeAll
    static void start() throws Exception {
        // Closing the socket at once leaves a free port with nothing listening on it, so
        // validation fails until the first test starts BackendServer there.
        try (ServerSocket socket = new ServerSocket(0)) {
            licencePort = socket.getLocalPort();
        }
        game = Games.start(Map.of("license.json", licence(Duration.ofHours(25))),
                "api_url=http://127.0.0.1:" + licencePort);
    }

    private static String licence(Duration sinceLastValidation) {
        // Null writes 0, which means never validated; a negative duration gives a timestamp in the
        // future.
        long last = sinceLastValidation == null ? 0 : System.currentTimeMillis() - sinceLastValidation.toMillis();
        return "{\"licenseKey\": \"test-key\", \"expiresAt\": \"2030-01-01\", \"lastValidatedAt\": " + last + "}";
    }

    private static LicenseManager manager(Duration sinceLastValidation, String apiUrl) throws Exception {
        Files.writeString(LICENSE, licence(sinceLastValidation));
        return new LicenseManager(new LicenseStore(), new LicenseValidator(apiUrl));
    }

    @Test
    @Order(1)
    void graceWhileUnreachableThenRefusedAtTheFiveMinuteCheck() throws Exception {
        LicenseManager licence = BridaVan.getInstance().getLicenseManager();
        // The server is unreachable and the last validation is 25 hours old, which is within seven
        // days, so the manager is in GRACE with features still on.
        Games.until(game, () -> licence.getState() == LicenseState.GRACE);
        assertTrue(licence.isFeatureEnabled());

        BackendServer.start(licencePort);
        while (game.server.method_3780() < 5999) game.tick();
        assertEquals(LicenseState.GRACE, licence.getState());

        // The refusal resets the stored last validation to 0 but keeps the key.
        Games.until(game, () -> licence.getState() == LicenseState.EXPIRED);
        assertFalse(licence.isFeatureEnabled());
        assertEquals(0, new LicenseStore().getLastValidatedAt());
        assertEquals("test-key", licence.getLicenseKey());
    }

    @Test
    @Order(2)
    void reloadForcesARevalidation() throws Exception {
        // Passes only if reload revalidates and writes the file again.
        Files.delete(LICENSE);
        game.run("/bridavan reload");
        Games.until(game, () -> Files.exists(LICENSE));
    }

    @Test
    @Order(3)
    void refusedLicenceExpiresAndLosesItsLastValidation() throws Exception {
        LicenseManager licence = manager(Duration.ofHours(1), Games.backend.url());
        licence.initialize("localhost", 25565);
        Games.until(game, () -> licence.getState() == LicenseState.EXPIRED);
        assertEquals(0, new LicenseStore().getLastValidatedAt());
        assertFalse(licence.isFeatureEnabled());
    }

    @Test
    @Order(4)
    void unreachableServerKeepsGraceForSevenDaysFromTheLastValidation() throws Exception {
        // An empty api url is unreachable: six days is within the seven-day grace, eight days is
        // past it, and 0 gets no grace at all.
        LicenseManager withinGrace = manager(Duration.ofDays(6), "");
        withinGrace.initialize("localhost", 25565);
        assertEquals(LicenseState.GRACE, withinGrace.getState());

        LicenseManager pastGrace = manager(Duration.ofDays(8), "");
        pastGrace.initialize("localhost", 25565);
        assertEquals(LicenseState.EXPIRED, pastGrace.getState());

        LicenseManager neverValidated = manager(null, "");
        neverValidated.initialize("localhost", 25565);
        assertEquals(LicenseState.EXPIRED, neverValidated.getState());
        assertFalse(neverValidated.isFeatureEnabled());
    }

    @Test
    @Order(5)
    void periodicValidationWaitsTwentyFourHoursAfterTheLastValidation() throws Exception {
        LicenseManager recent = manager(Duration.ofHours(23), "");
        // At 23 hours no validation is due, so the state stays UNINITIALIZED; at 25 hours one
        // runs, fails to reach a server and gives GRACE.
        recent.periodicValidation(0, 1);
        assertEquals(LicenseState.UNINITIALIZED, recent.getState());

        LicenseManager due = manager(Duration.ofHours(25), "");
        due.periodicValidation(0, 1);
        assertEquals(LicenseState.GRACE, due.getState());
    }

    @Test
    @Order(6)
    void lastValidationInTheFutureCountsAsNone() throws Exception {
        // A last validation three days ahead counts as none, so the result is EXPIRED rather than
        // GRACE.
        LicenseManager future = manager(Duration.ofDays(-3), "");
        future.periodicValidation(0, 1);
        assertEquals(LicenseState.EXPIRED, future.getState());
        assertFalse(future.isFeatureEnabled());
    }
}
