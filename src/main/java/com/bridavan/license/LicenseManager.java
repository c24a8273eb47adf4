package com.bridavan.license;

import com.bridavan.BridaVan;
import com.bridavan.BridaVanConstants;
import com.bridavan.config.LicenseStore;

import java.time.Duration;

/**
 * Server-side license state. Only the license server grants (TRIAL or ACTIVE); GRACE keeps
 * features on while it can't be reached within GRACE_DAYS of the last successful validation.
 * The state is set from HTTP callbacks and read from the server thread, hence volatile.
 */
public class LicenseManager {

    private static final long VALIDATION_INTERVAL_MS = Duration.ofHours(BridaVanConstants.VALIDATION_HOURS).toMillis();
    private static final long GRACE_MS = Duration.ofDays(BridaVanConstants.GRACE_DAYS).toMillis();

    private final LicenseStore store;
    private final LicenseValidator validator;
    private volatile LicenseState state = LicenseState.UNINITIALIZED;
    private volatile String serverId;

    public LicenseManager(LicenseStore store, LicenseValidator validator) {
        this.store = store;
        this.validator = validator;
    }

    public void initialize(String serverIp, int port) {
        serverId = serverIp + ":" + port;
        if (getLicenseKey() != null) {
            BridaVan.LOGGER.info("Validating the stored BridaVan license...");
            // The startup check reports 0 generations and 0 players.
            validate(0, 0);
        } else {
            // Resets the state even if an earlier call had set another one.
            state = LicenseState.UNINITIALIZED;
            BridaVan.LOGGER.warn("BridaVan has no license \u2014 run `/bridavan activate <code>` to enable it");
        }
    }

    public void activate(String code) {
        validator.activate(code, serverId).thenAccept(result -> {
            // Only a grant touches the store and the state. A refusal or an unreachable server
            // leaves both as they were.
            switch (result.outcome()) {
                case GRANTED -> {
                    store.update(result.key(), result.expiresAt(), System.currentTimeMillis());
                    state = result.state();
                    BridaVan.LOGGER.info("License activated: {} (expires {})", state, result.expiresAt());
                }
                case REFUSED -> BridaVan.LOGGER.warn("License activation refused: {}", result.reason());
                case UNREACHABLE -> BridaVan.LOGGER.warn("License activation failed, server unreachable: {}", result.reason());
            }
        });
    }

    /** Validates once VALIDATION_HOURS have passed since the last success. */
    public void periodicValidation(int activeGenerations, int playerCount) {
        long now = System.currentTimeMillis();
        // A stored 0 (never validated, or reset after a refusal), or a time in the future, makes
        // every call validate.
        if (getLicenseKey() != null && now - lastValidatedAt(now) >= VALIDATION_INTERVAL_MS) {
            validate(activeGenerations, playerCount);
        }
    }

    public void forceRevalidation(int activeGenerations, int playerCount) {
        if (getLicenseKey() != null) {
            validate(activeGenerations, playerCount);
        }
    }

    private void validate(int activeGenerations, int playerCount) {
        // Read once here. A refusal below stores this key again even if the store changed in the
        // meantime.
        String key = getLicenseKey();
        validator.validate(key, serverId, activeGenerations, playerCount).thenAccept(result -> {
            long now = System.currentTimeMillis();
            switch (result.outcome()) {
                case GRANTED -> {
                    // The answer's key replaces the stored one. On /validate it defaults to the
                    // key that was sent.
                    store.update(result.key(), result.expiresAt(), now);
                    state = result.state();
                    BridaVan.LOGGER.info("License validated: {} (expires {})", state, result.expiresAt());
                }
                case REFUSED -> {
                    // The last success no longer counts towards a grace period
                    store.update(key, store.getExpiresAt(), 0L);
                    // The key is kept, so with lastValidatedAt at 0 every periodic call validates
                    // again.
                    state = LicenseState.EXPIRED;
                    BridaVan.LOGGER.warn("License refused: {}", result.reason());
                }
                case UNREACHABLE -> {
                    long last = lastValidatedAt(now);
                    // Grace needs a real success strictly less than GRACE_MS ago. Exactly
                    // GRACE_MS, or the 0 left by a refusal, gives EXPIRED.
                    state = last > 0 && now - last < GRACE_MS ? LicenseState.GRACE : LicenseState.EXPIRED;
                    BridaVan.LOGGER.warn("License server unreachable ({}), license state: {}", result.reason(), state);
                }
            }
        });
    }

    /** The last successful validation; one later than now counts as none. */
    private long lastValidatedAt(long now) {
        long last = store.getLastValidatedAt();
        // A future time would make now - last negative, which would keep granting grace and hold
        // off periodic validation.
        return last > now ? 0 : last;
    }

    public boolean isFeatureEnabled() {
        // Read once so all three comparisons see the same state.
        LicenseState current = state;
        return current == LicenseState.TRIAL || current == LicenseState.ACTIVE || current == LicenseState.GRACE;
    }

    public LicenseState getState() {
        return state;
    }

    /** The stored license key, or null without one. */
    public String getLicenseKey() {
        String key = store.getLicenseKey();
        // A blank stored key counts as none everywhere in this class.
        return key == null || key.isBlank() ? null : key;
    }

    /** The stored expiry as the license server gave it, or null without one. */
    public String getExpiresAt() {
        return getLicenseKey() != null ? store.getExpiresAt() : null;
    }

    public String getServerId() {
        return serverId;
    }
}
