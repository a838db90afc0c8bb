package com.fenvania.util;

/** Shared balance math for the earning features. */
public final class Balance {

    private static final double LN2 = Math.log(2.0);

    private Balance() {}

    /**
     * Factor for repeated actions inside a window: the first {@code free} actions pay in full, then
     * every started block of {@code step} further actions lowers the factor by {@code reduction}.
     * The result never drops below {@code minFactor}.
     */
    public static double diminishingFactor(long used, int free, int step, double reduction, double minFactor) {
        long ramp = used - free;
        if (ramp <= 0) {
            return 1.0;
        }
        // Rounds the ramp up to whole blocks: with free 10, step 5, used 11 gives stage 1, used 16
        // gives stage 2. A step of zero throws ArithmeticException.
        long stage = (ramp + step - 1) / step;
        return Math.max(minFactor, 1.0 - stage * reduction);
    }

    /** Exponentially decays {@code amount} by the half-life; non-positive {@code elapsedMs} leaves it intact. */
    public static double decay(double amount, long elapsedMs, double halfLifeMs) {
        if (elapsedMs <= 0) {
            return amount;
        }
        // Each half-life elapsed halves the amount: 100 after two half-lives is 25. Units of
        // elapsedMs and halfLifeMs must match.
        return amount * Math.pow(0.5, elapsedMs / halfLifeMs);
    }

    /**
     * Rate per hour of an exponentially decaying gauge, so that a constant inflow of that rate per
     * hour settles at exactly {@code gauge}. ({@code gauge * ln 2 / halfLifeHours}.)
     */
    public static double ratePerHour(double gauge, double halfLifeMinutes) {
        // Example: gauge 100 with a 60-minute half-life gives about 69.3 per hour.
        return gauge * LN2 / (halfLifeMinutes / 60.0);
    }

    /**
     * Dynamic price/yield factor: the expected rate per hour ({@code demand}) divided by the actual
     * rate per hour ({@code supply}), raised to {@code elasticity}. It is above 1 when the actual rate
     * is below the expected one and below 1 when it is above. The result is clamped into
     * {@code [min, max]}; a non-positive {@code elasticity} disables the factor.
     */
    public static double priceFactor(double supply, double demand, double elasticity, double min, double max) {
        if (elasticity <= 0) {
            return 1.0;
        }
        // Caps demand/supply at 1000, so a zero or negative supply yields 1000^elasticity before
        // the clamp instead of dividing by zero.
        double safeSupply = Math.max(supply, demand / 1000.0); // avoid division by zero
        double factor = Math.pow(demand / safeSupply, elasticity);
        return Math.max(min, Math.min(max, factor));
    }
}
