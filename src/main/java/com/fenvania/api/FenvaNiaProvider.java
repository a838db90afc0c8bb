package com.fenvania.api;

/**
 * Static access to {@link FenvaNiaApi}:
 *
 * <pre>{@code
 * FenvaNiaApi api = FenvaNiaProvider.get();
 * }</pre>
 */
public final class FenvaNiaProvider {

    /**
     * Stays null until register is called. It is not volatile, so visibility across threads is not
     * guaranteed.
     */
    private static FenvaNiaApi instance;

    private FenvaNiaProvider() {
    }

    /**
     * Api instance
     *
     * @throws IllegalStateException if FenvaNia is not enabled.
     */
    public static FenvaNiaApi get() {
        // The field is read once into a local so the null check and the return see the same value.
        FenvaNiaApi api = instance;
        if (api == null) {
            throw new IllegalStateException("FenvaNia is not enabled yet");
        }
        return api;
    }

    /**
     * Check this before get() to avoid the IllegalStateException.
     */
    public static boolean isAvailable() {
        return instance != null;
    }

    /** Sets the api instance */
    public static void register(FenvaNiaApi api) {
        // Replaces any earlier instance. Passing null makes get() throw again.
        instance = api;
    }
}
