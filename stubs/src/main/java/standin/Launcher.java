// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Runs a plugin jar on the stand-in server (with the stand-ins of the optional plugins named after the
 * server folder) and reads lines from stdin: "join NAME", "quit NAME",
 * "op NAME", "NAME: /command ...", "NAME: chat text", "console: command ...", "click NAME SLOT [CLICKTYPE]", "tick N",
 * "stop". After each other line one tick passes, as on a running server; then every open inventory that
 * changed is printed.
 */
public final class Launcher {

    private final StandInServer server;
    private final Map<String, String> shown = new HashMap<>();

    private Launcher(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: java -jar fenvania-stubs-launcher.jar <plugin.jar> <serverFolder> [StandInPlugin...]");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(new File(args[1]));
        for (int i = 2; i < args.length; i++) {
            standin.plugins.StandIns.enable(server, args[i]);
        }
        server.loadPlugin(new File(args[0]));
        Launcher launcher = new Launcher(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            server.print("> " + line);
            if (line.equals("stop")) {
                break;
            }
            try {
                launcher.handle(line);
            } catch (RuntimeException e) {
                server.print("[launcher] " + e);
            }
            launcher.showInventories();
        }
        server.stop();
        System.exit(0);
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        int colon = line.indexOf(':');
        if (words[0].equals("tick") && words.length == 2) {
            // Unlike a running Paper server, where ticks pass on their own, "tick N" advances
            // exactly N ticks with no extra one, and an unknown line advances none.
            server.tick(Integer.parseInt(words[1]));
            return;
        }
        if (words[0].equals("join") && words.length == 2) {
            server.join(words[1]);
        } else if (words[0].equals("op") && words.length == 2) {
            server.op(words[1]);
        } else if (words[0].equals("quit") && words.length == 2) {
            server.quit(words[1]);
        } else if (words[0].equals("click") && (words.length == 3 || words.length == 4)) {
            ClickType type = words.length == 4 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
            online(words[1]).click(Integer.parseInt(words[2]), type);
        } else if (colon > 0) {
            String who = line.substring(0, colon).strip();
            String text = line.substring(colon + 1).strip();
            if (who.equals("console")) {
                server.command(server.console(), text.startsWith("/") ? text.substring(1) : text);
            } else if (text.startsWith("/")) {
                server.command(online(who), text.substring(1));
            } else {
                server.chat(online(who), text);
            }
        } else {
            server.print("[launcher] unknown line: " + line);
            return;
        }
        server.tick(1);
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Prints each player's open inventory (title and filled slots) when it changed since last shown. */
    private void showInventories() {
        for (StandInPlayer player : server.getOnlinePlayers()) {
            Inventory inventory = player.openedInventory();
            String text = inventory == null ? "[" + player.getName() + "] inventory closed" : describe(player, inventory);
            String before = shown.put(player.getName(), text);
            if (!text.equals(before) && (before != null || inventory != null)) {
                server.print(text);
            }
        }
        shown.keySet().retainAll(server.getOnlinePlayers().stream().map(StandInPlayer::getName).toList());
    }

    private static String describe(StandInPlayer player, Inventory inventory) {
        StringBuilder out = new StringBuilder("[" + player.getName() + "] inventory \"")
                .append(player.getOpenInventory().getTitle()).append("\" (").append(inventory.getSize())
                .append(" slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            out.append("\n  ").append(slot).append(": ").append(item.getType());
            if (item.getAmount() != 1) {
                out.append(" x").append(item.getAmount());
            }
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                out.append(" \"").append(meta.getDisplayName()).append('"');
            }
            List<String> lore = meta == null ? null : meta.getLore();
            if (lore != null) {
                for (String text : lore) {
                    out.append("\n      | ").append(text);
                }
            }
        }
        return out.toString();
    }
}
