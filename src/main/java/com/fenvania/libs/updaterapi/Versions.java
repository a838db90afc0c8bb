package com.fenvania.libs.updaterapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders version texts. Text before the first digit is ignored ({@code v1.2}, {@code Name 1.2}), the
 * dotted numbers compare numerically ({@code 1.10} after {@code 1.9}, {@code 1.2} equals {@code 1.2.0}),
 * and a pre-release (snapshot, alpha, beta, pre, rc) comes before the release with the same numbers.
 * Any other suffix ({@code -RELEASE}, {@code -FINAL}, build data) counts as the plain release.
 */
public final class Versions {

    /**
     * Group 1 is the dotted numbers and group 2 the rest, e.g. "1.2.3-beta.2" gives "1.2.3" and
     * "-beta.2".
     */
    private static final Pattern CORE = Pattern.compile("(\\d+(?:\\.\\d+)*)(.*)");
    private static final Pattern NUMBER = Pattern.compile("(\\d+)");
    private static final Pattern WORD = Pattern.compile("[a-z]+");
    private static final String[] PRE_RELEASES = {"snapshot", "alpha", "beta", "pre", "rc"};

    private Versions() {
    }

    /** Greater than 0 when {@code a} is newer than {@code b}, 0 when both are the same release. */
    public static int compare(String a, String b) {
        Matcher ma = core(a);
        Matcher mb = core(b);
        if (ma == null || mb == null) {
            // Without numbers there is nothing to order by, except that a number beats none.
            return (ma == null ? 0 : 1) - (mb == null ? 0 : 1);
        }
        String[] pa = ma.group(1).split("\\.");
        String[] pb = mb.group(1).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = compareNumbers(i < pa.length ? pa[i] : "0", i < pb.length ? pb[i] : "0");
            if (c != 0) {
                return c;
            }
        }
        String qa = ma.group(2).toLowerCase(Locale.ROOT);
        String qb = mb.group(2).toLowerCase(Locale.ROOT);
        int c = Integer.compare(rank(qa), rank(qb));
        // Equal ranks of PRE_RELEASES.length mean both are releases, whose suffixes are not
        // compared, so 1.2-FINAL equals 1.2.
        if (c != 0 || rank(qa) == PRE_RELEASES.length) {
            return c;
        }
        // Same pre-release kind: beta.2 after beta.1.
        return compareNumbers(number(qa), number(qb));
    }

    private static Matcher core(String version) {
        if (version == null) {
            return null;
        }
        Matcher digit = NUMBER.matcher(version);
        if (!digit.find()) {
            return null;
        }
        Matcher m = CORE.matcher(version.substring(digit.start()));
        return m.matches() ? m : null;
    }

    /** The index of the pre-release word in the suffix, or {@code PRE_RELEASES.length} for a release. */
    private static int rank(String qualifier) {
        Matcher word = WORD.matcher(qualifier);
        // The first known word in the suffix decides: "-beta-rc" ranks as beta, and "-rc1" as rc.
        while (word.find()) {
            for (int i = 0; i < PRE_RELEASES.length; i++) {
                if (PRE_RELEASES[i].equals(word.group())) {
                    return i;
                }
            }
        }
        return PRE_RELEASES.length;
    }

    private static String number(String qualifier) {
        Matcher m = NUMBER.matcher(qualifier);
        // A pre-release without a number counts as 0, so beta equals beta.0 and comes before
        // beta.1.
        return m.find() ? m.group(1) : "0";
    }

    private static int compareNumbers(String a, String b) {
        // Leading zeros are stripped (keeping one digit), then the longer string is the larger
        // number, so numbers of any size compare without overflow: "010" against "9" becomes "10"
        // against "9", and length 2 beats 1.
        String x = a.replaceFirst("^0+(?=\\d)", "");
        String y = b.replaceFirst("^0+(?=\\d)", "");
        return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
    }
}
