// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The command map: commands of the plugins' plugin.yml under their names, "plugin:name" and aliases. */
final class StandInCommands {

    private final StandInServer server;
    private final Map<String, Command> known = new LinkedHashMap<>();

    StandInCommands(StandInServer server) {
        this.server = server;
    }

    synchronized void register(Plugin plugin) {
        String prefix = plugin.getName().toLowerCase(Locale.ENGLISH);
        plugin.getDescription().getCommands().forEach((name, props) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            // Only usage, permission and aliases are read, and the aliases go into the map but are
            // not set on the command; Bukkit's parser also reads description and
            // permission-message and sets the aliases on the command.
            if (props.get("usage") != null) {
                command.setUsage(props.get("usage").toString());
            }
            if (props.get("permission") != null) {
                command.setPermission(props.get("permission").toString());
            }
            List<String> labels = new ArrayList<>(List.of(name));
            Object aliases = props.get("aliases");
            if (aliases instanceof List<?> list) {
                list.forEach(a -> labels.add(String.valueOf(a)));
            } else if (aliases != null) {
                labels.add(aliases.toString());
            }
            for (String label : labels) {
                String key = label.toLowerCase(Locale.ENGLISH).trim();
                known.put(prefix + ":" + key, command);
                known.putIfAbsent(key, command);
            }
        });
    }

    synchronized Command get(String label) {
        return known.get(label.toLowerCase(Locale.ENGLISH));
    }

    /** Runs a command line (without '/'); false when no such command exists. */
    boolean dispatch(CommandSender sender, String line) {
        String[] args = line.split(" ");
        if (args.length == 0) {
            return false;
        }
        String label = args[0].toLowerCase(Locale.ENGLISH);
        Command target = get(label);
        if (target == null) {
            return false;
        }
        // Only a CommandException is caught here, so other exceptions from an executor propagate,
        // whereas Bukkit's command map wraps them in a CommandException first.
        try {
            target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            server.getLogger().log(Level.SEVERE, null == ex.getCause() ? ex.getMessage()
                    : "Command exception: /" + line, ex.getCause() == null ? ex : ex.getCause());
        }
        return true;
    }

    /** Completions of a line (without '/') after its command label, or null when the command offers none. */
    List<String> tabComplete(CommandSender sender, String line) {
        String[] args = line.split(" ", -1);
        return get(args[0]) instanceof PluginCommand command
                ? command.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length)) : null;
    }
}
