// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;

/** The server console: an operator; every message is printed as "[console] ..." and kept. */
public final class StandInConsole extends StandInPermissible implements ConsoleCommandSender {

    private final StandInServer server;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    StandInConsole(StandInServer server) {
        this.server = server;
        setOp(true);
    }

    @Override
    public void sendMessage(String message) {
        // Unlike Paper, every message is also kept for reading.
        messages.add(message);
        server.print("[console] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /** Every message received so far (the live list). */
    public List<String> messages() {
        return messages;
    }
}
