// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event;

public class EventException extends Exception {

    public EventException(Throwable cause) {
        super(cause);
    }
}
