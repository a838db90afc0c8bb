// Part of the stand-in of CoinsEngine (tests and launcher only).
package su.nightexpress.coinsengine.api.currency;

public class Currency {

    private final String id;

    public Currency(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
