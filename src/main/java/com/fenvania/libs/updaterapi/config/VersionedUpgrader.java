package com.fenvania.libs.updaterapi.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades an OLD user config file to a NEWER shipped version without
 * touching anything the user changed.
 *
 * <p>The model is a version history of shipped texts: every keyed config
 * carries a top-level {@code version: N} key, and each version ships its
 * own text. To upgrade a file the runner reads the version it is on, applies
 * one step per later version, and then sets the version marker with
 * {@link ConfigUpgrader#setVersion}.</p>
 *
 * <p>A step diffs two raw shipped texts and grafts only the YAML nodes that
 * are new in the later one onto the user's file, together with the comments
 * directly above them. Optionally, scalars whose shipped value changed are
 * replaced when the user's value still equals the old shipped one.</p>
 *
 * <p>The diff works on YAML-node spans and understands the YAML the
 * project's configs are written in; it makes no attempt at the general
 * grammar.</p>
 *
 * <p>When an upgrade is applied, the previous file is kept as
 * {@code <file>.bak} so an erroneous migration is recoverable.</p>
 */
public final class VersionedUpgrader {

  /** Leading top-level {@code version: N} marker. */
  private static final Pattern VERSION =
      Pattern.compile("^version:\\s*(\\d+)", Pattern.MULTILINE);

  private VersionedUpgrader() {}

  /**
   * What the upgrade did, for logging.
   *
   * @param fromVersion   marker read from the user's file
   * @param toVersion     marker written ({@code max(history)})
   * @param added         dotted paths of newly copied nodes
   * @param refreshed     dotted paths of refreshed untouched texts
   *                      (only non-empty in refresh mode)
   * @param failure       reason the file was left untouched, or null
   */
  public record Result(
      int fromVersion,
      int toVersion,
      List<String> added,
      List<String> refreshed,
      String failure) {

    /** True when the upgrade added, refreshed or bumped anything. */
    public boolean changedAnything() {
      // Bumping the marker alone counts as a change, even with nothing added or refreshed.
      return !added.isEmpty() || !refreshed.isEmpty() || fromVersion < toVersion;
    }

    static Result failed(String why) {
      return new Result(0, 0, List.of(), List.of(), why);
    }
  }

  /**
   * Migrates {@code userFile} forward using the shipped version history.
   *
   * @param userFile        the file on disk under the config directory
   * @param shippedByVersion shipped raw text keyed by version (shipped version
   *                        comes from the history)
   * @return the result; never throws
   */
  public static Result upgrade(Path userFile, Map<Integer, String> shippedByVersion) {
    return upgrade(userFile, shippedByVersion, false);
  }

  /**
   * Migrates {@code userFile} forward using the shipped version history,
   * optionally also refreshing untouched texts.
   *
   * @param userFile        the file on disk under the config directory
   * @param shippedByVersion shipped raw text keyed by version (shipped version
   *                        comes from the history)
   * @param refreshUntouched when true, a scalar the user never changed is
   *                        replaced by the new shipped value (text the user
   *                        edited is kept either way)
   * @return the result; never throws
   */
  public static Result upgrade(
      Path userFile, Map<Integer, String> shippedByVersion, boolean refreshUntouched) {
    try {
      if (shippedByVersion == null || shippedByVersion.isEmpty()
          || !Files.isRegularFile(userFile)) {
        // Nothing to do is not a failure: failure stays null and both versions are 0.
        return new Result(0, 0, List.of(), List.of(), null);
      }
      NavigableMap<Integer, String> history = new TreeMap<>(shippedByVersion);
      int shipped = history.lastKey();

      var rawUser = Files.readString(userFile, StandardCharsets.UTF_8);
      // Line endings are normalized to LF for parsing and restored on write. A file with any CRLF
      // is written back entirely in CRLF.
      boolean crlf = rawUser.contains("\r\n");
      var working = rawUser.replace("\r\n", "\n");
      Matcher marker = VERSION.matcher(working);
      // A file without a marker is treated as being on the oldest shipped version, so every later
      // step is applied to it.
      int user = marker.find() ? Integer.parseInt(marker.group(1)) : history.firstKey();
      // A file already at or past the newest shipped version is left unwritten. The result reports
      // from >= to, so changedAnything is false unless paths were added.
      if (user >= shipped) {
        return new Result(user, shipped, List.of(), List.of(), null);
      }

      var addedPaths = new ArrayList<String>();
      var refreshedPaths = new ArrayList<String>();
      // A user version between two shipped versions starts from the nearest lower one. A version
      // below the whole history starts from the oldest text.
      Integer floor = history.floorKey(user);
      int base = floor != null ? floor : history.firstKey();
      // Each step diffs the previous shipped text against the next one, never the user's file.
      // Base then advances, so version 1 to 3 diffs 1→2 and then 2→3.
      for (var step : history.tailMap(base, false).entrySet()) {
        working = applyStep(
            working, history.get(base), step.getValue(), refreshUntouched,
            addedPaths, refreshedPaths);
        base = step.getKey();
      }
      working = ConfigUpgrader.setVersion(working, shipped);

      // The backups are copied before the write, so both hold the pre-upgrade text. The plain .bak
      // is replaced on every applied upgrade.
      Files.copy(userFile,
          userFile.resolveSibling(userFile.getFileName() + ".bak"),
          StandardCopyOption.REPLACE_EXISTING);
      // Keep one recovery point per source version; an existing one is
      // never overwritten.
      Path versionBak = userFile.resolveSibling(
          userFile.getFileName() + ".bak-" + user);
      // Only the first upgrade away from a given version leaves this file. Later runs from the
      // same version keep the earlier copy.
      if (!Files.exists(versionBak)) {
        Files.copy(userFile, versionBak);
      }
      Files.writeString(userFile,
          crlf ? working.replace("\n", "\r\n") : working, StandardCharsets.UTF_8);
      return new Result(user, shipped, addedPaths, refreshedPaths, null);
    } catch (IOException | RuntimeException e) {
      // Any I/O or runtime error ends up here. Versions are reported as 0 and the failure text is
      // set, and the write happens last, so the file is changed only if the write itself began.
      return Result.failed(e.toString());
    }
  }

  /**
   * Same as {@link #upgrade(Path, Map)}, but the shipped texts are loaded
   * here from a {@code version -> resource path} map. When
   * {@code legacyMarker} is set, a top-level key of that name is renamed to
   * {@code version} first if the file has no {@code version} marker yet.
   *
   * @param userFile          the file on disk under the config directory
   * @param resources         resolves a resource path to a stream, or null
   *                          when missing
   * @param versionToResource shipped version mapped to its resource path
   * @param legacyMarker      legacy key to rename to {@code version}, or null
   * @return the result; never throws
   */
  public static Result upgradeFromResources(
      Path userFile,
      Function<String, InputStream> resources,
      Map<Integer, String> versionToResource,
      String legacyMarker) {
    try {
      if (!Files.isRegularFile(userFile)) {
        return new Result(0, 0, List.of(), List.of(), null);
      }
      var shippedByVersion = new TreeMap<Integer, String>();
      // All resources are read before the file is touched. A missing one returns before the marker
      // rename.
      for (var entry : versionToResource.entrySet()) {
        try (InputStream in = resources.apply(entry.getValue())) {
          if (in == null) {
            return Result.failed("missing resource " + entry.getValue());
          }
          shippedByVersion.put(entry.getKey(),
              new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
      }
      if (legacyMarker != null) {
        // The rename must run before upgrade reads the marker. Otherwise a legacy-marked file
        // would look unversioned and be migrated from the oldest version.
        renameMarker(userFile, legacyMarker);
      }
      // This path never refreshes untouched values.
      return upgrade(userFile, shippedByVersion);
    } catch (IOException | RuntimeException e) {
      return Result.failed(e.toString());
    }
  }

  /**
   * Renames the first top-level {@code legacy:} marker to {@code version:}
   * when no {@code version:} marker exists yet. Otherwise the file is left
   * untouched.
   */
  static void renameMarker(Path file, String legacy) throws IOException {
    String text = Files.readString(file, StandardCharsets.UTF_8);
    if (VERSION.matcher(text).find()) {
      return;
    }
    // The legacy name is quoted so regex characters in it match literally. The ^ with MULTILINE
    // limits the match to keys at column 0.
    var marker = Pattern.compile("^" + Pattern.quote(legacy) + ":", Pattern.MULTILINE);
    if (!marker.matcher(text).find()) {
      return;
    }
    Files.writeString(file,
        marker.matcher(text).replaceFirst("version:"), StandardCharsets.UTF_8);
  }

  /** Logs the outcome of one upgrade. */
  public static void log(Result result, Logger logger, String fileName) {
    if (result.failure() != null) {
      logger.warning(fileName + " could not be updated ("
          + result.failure() + "). The file is unchanged.");
    } else if (result.added().isEmpty() && result.refreshed().isEmpty()) {
      if (result.fromVersion() < result.toVersion()) {
        logger.info(fileName + " was already complete, its version marker is now up to date.");
      }
    } else {
      logger.info("Updated " + fileName + " from version " + result.fromVersion()
          + " to " + result.toVersion() + ": " + result.added().size()
          + " new entries, " + result.refreshed().size() + " refreshed texts."
          + " The previous file is kept as " + fileName + ".bak.");
    }
  }

  // --- one migration step ---

  /** A node present in the new shipped text but not in the old one. */
  private record Addition(
      List<String> parent, Node node, String previousKey, List<String> shipped,
      boolean blankBefore) {}

  /** A scalar whose shipped text is eligible for refreshing. */
  private record Refresh(
      List<String> path, String oldValue, Node node, List<String> shipped) {}

  /**
   * Diffs two shipped raw texts and grafts the difference onto the
   * user's text: whole new entries are inserted where the user's file
   * still has room for them, and in refresh mode changed leaves are
   * replaced when the user's value equals the old shipped one.
   *
   * @param refreshUntouched when true, a scalar the user never edited
   *                        is replaced by the new shipped value; text
   *                        the user edited is kept either way
   * @param added            out: paths of newly copied nodes
   * @param refreshed        out: paths of refreshed untouched texts
   */
  static String applyStep(
      String rawUser, String oldShipped, String newShipped,
      boolean refreshUntouched, List<String> added, List<String> refreshed) {
    var oldLines = lines(oldShipped);
    var newLines = lines(newShipped);
    var additions = new ArrayList<Addition>();
    var refreshes = new ArrayList<Refresh>();
    diff(parse(oldLines, 0, oldLines.size()), oldLines,
        parse(newLines, 0, newLines.size()), newLines, new ArrayList<>(),
        refreshUntouched, additions, refreshes);

    var lines = lines(rawUser);
    for (var addition : additions) {
      // Insert reparses the user's lines every time. An addition can therefore anchor after a
      // sibling that an earlier addition in this step just inserted.
      if (insert(lines, addition)) {
        added.add(path(addition.parent, addition.node.key));
      }
    }
    for (var refresh : refreshes) {
      if (replace(lines, refresh)) {
        refreshed.add(String.join(".", refresh.path));
      }
    }
    return String.join("\n", lines);
  }

  /**
   * Two-way diff collecting new keys, and, when {@code refreshUntouched}
   * is set, leaves whose shipped value changed.
   */
  private static void diff(
      Map<String, Node> oldChildren, List<String> oldLines,
      Map<String, Node> newChildren, List<String> newLines,
      List<String> parent, boolean refreshUntouched,
      List<Addition> additions, List<Refresh> refreshes) {
    String previous = null;
    for (var newNode : newChildren.values()) {
      // The marker is never copied, but it still counts as the previous key. A new key shipped
      // right after it is then placed after the user's marker.
      if (parent.isEmpty() && newNode.key.equals("version")) {
        previous = newNode.key; // the marker is set separately
        continue;
      }
      var oldNode = oldChildren.get(newNode.key);
      if (oldNode == null) {
        // A blank line directly above the shipped header is remembered so the inserted block keeps
        // the same visual separation.
        boolean blank = newNode.header > 0
            && newLines.get(newNode.header - 1).isBlank();
        additions.add(new Addition(List.copyOf(parent), newNode,
            previous, newLines, blank));
      } else if (newNode.isMapping() && oldNode.isMapping()) {
        var childParent = new ArrayList<>(parent);
        childParent.add(newNode.key);
        diff(oldNode.children, oldLines, newNode.children, newLines,
            childParent, refreshUntouched, additions, refreshes);
      } else if (refreshUntouched && newNode.isLeaf() && oldNode.isLeaf()) {
        // Only recorded here; replace() checks that the user's value
        // still equals the old shipped one.
        String oldValue = value(oldNode, oldLines);
        if (!oldValue.equals(value(newNode, newLines))) {
          var path = new ArrayList<>(parent);
          path.add(newNode.key);
          refreshes.add(new Refresh(path, oldValue, newNode, newLines));
        }
      }
      previous = newNode.key;
    }
  }

  /** Inserts one addition at its position in the user's lines. */
  private static boolean insert(List<String> lines, Addition addition) {
    var map = parse(lines, 0, lines.size());
    Node node = null;
    for (String key : addition.parent) {
      node = map.get(key);
      // The addition is dropped when a parent key is missing in the user's file or holds an inline
      // value or a list.
      if (node == null || node.inline != null || node.sequence) {
        return false;
      }
      map = node.children;
    }
    // A key the user already has, even with a different value or shape, is never duplicated or
    // overwritten.
    if (map.containsKey(addition.node.key)) {
      return false;
    }
    int indent;
    if (!map.isEmpty()) {
      // Siblings in the user's file decide the indent, so the inserted block matches the user's
      // style rather than the shipped one.
      indent = map.values().iterator().next().indent;
    } else if (node == null) {
      indent = 0;
    } else {
      // No sibling to copy from: keep the shipped relative indent, at
      // least 2.
      indent = node.indent + Math.max(
          2, addition.node.indent - addition.node.parentIndent);
    }
    Node prev = addition.previousKey != null ? map.get(addition.previousKey) : null;
    int pos;
    // When the previous sibling exists in the user's file, the block goes right after its content.
    // Its trailing comments and blanks then come after the new block.
    if (prev != null) {
      pos = prev.end;
    } else if (addition.previousKey == null && !map.isEmpty()) {
      // A node that comes first goes before the first sibling's attached comments, not between
      // them and the key.
      pos = map.values().iterator().next().header; // came first
    } else if (node != null) {
      // When the previous sibling was deleted by the user, the block goes to the end of the
      // parent's content.
      pos = node.end;
    } else {
      pos = lines.size(); // append before trailing blank lines
      while (pos > 0 && lines.get(pos - 1).isBlank()) {
        pos--;
      }
    }
    var block = new ArrayList<String>();
    if (addition.blankBefore && pos > 0 && !lines.get(pos - 1).isBlank()) {
      block.add("");
    }
    // Example: shipped key at column 2 and user siblings at column 4 give delta +2 for every line,
    // comments included.
    int delta = indent - addition.node.indent;
    for (int i = addition.node.header; i < addition.node.end; i++) {
      block.add(shift(addition.shipped.get(i), delta));
    }
    lines.addAll(pos, block);
    return true;
  }

  /**
   * Replaces the user's value at the refresh path with the new shipped
   * one, but only when the user's value is a leaf that still equals the
   * old shipped value.
   */
  private static boolean replace(List<String> lines, Refresh refresh) {
    var map = parse(lines, 0, lines.size());
    Node node = null;
    for (int i = 0; i < refresh.path.size(); i++) {
      node = map.get(refresh.path.get(i));
      if (node == null) {
        return false;
      }
      if (i < refresh.path.size() - 1) {
        if (!node.isMapping()) {
          return false;
        }
        map = node.children;
      }
    }
    // The user's value must still equal the old shipped one exactly, after stripping, for the new
    // value to replace it.
    if (node == null || !node.isLeaf()
        || !value(node, lines).equals(refresh.oldValue)) {
      return false;
    }
    var block = new ArrayList<String>();
    // Only the key line through the end is copied. The user's own comments above the key are kept.
    int delta = node.indent - refresh.node.indent;
    for (int i = refresh.node.line; i < refresh.node.end; i++) {
      block.add(shift(refresh.shipped.get(i), delta));
    }
    // Lines are removed from the bottom up so the lower indices stay valid.
    for (int i = node.end - 1; i >= node.line; i--) {
      lines.remove(i);
    }
    lines.addAll(node.line, block);
    return true;
  }

  // --- shallow YAML structure ---

  /**
   * A YAML node: its key line, end (exclusive, trailing comments and
   * blanks excluded), and the header line including the comments that
   * directly precede it.
   */
  static final class Node {
    final String key;
    /** Column of the key. */
    final int indent;
    /** Column of the parent map's keys; -2 for the document root. */
    final int parentIndent;
    /** First header line, including attached comments. */
    final int header;
    /** The key line itself. */
    final int line;
    /** One past the last content line. */
    final int end;
    /** Trimmed inline value, or null for block values and block styles. */
    final String inline;
    /** True when the value is a block sequence. */
    boolean sequence;
    /**
     * Insertion order matches file order. Insert relies on this to take the first child as "came
     * first" and as the indent template.
     */
    final Map<String, Node> children = new LinkedHashMap<>();

    Node(String key, int indent, int parentIndent, int header, int line,
         int end, String inline) {
      this.key = key;
      this.indent = indent;
      this.parentIndent = parentIndent;
      this.header = header;
      this.line = line;
      this.end = end;
      this.inline = inline;
    }

    /** A nested key/value block. */
    boolean isMapping() {
      return inline == null && !sequence;
    }

    /** An inline value, a block sequence or a node without children. */
    boolean isLeaf() {
      return inline != null || sequence || children.isEmpty();
    }
  }

  /** Parses every top-level key as a node, including its block children. */
  static Map<String, Node> parse(List<String> lines, int from, int to) {
    // -2 makes a root child's relative indent 0 - (-2) = 2, the default step used when inserting
    // into an empty parent.
    return parse(lines, from, to, -2);
  }

  /** Parses the keys at the indent of the first content line in {@code [from, to)}. */
  private static Map<String, Node> parse(
      List<String> lines, int from, int to, int parentIndent) {
    var result = new LinkedHashMap<String, Node>();
    int mapIndent = -1;
    int i = from;
    while (i < to) {
      String line = lines.get(i);
      if (ignorable(line)) {
        i++;
        continue;
      }
      int indent = indentOf(line);
      if (mapIndent < 0) {
        mapIndent = indent;
      }
      String trimmed = line.strip();
      if (trimmed.startsWith("- ") || trimmed.equals("-")) {
        // A list item at this level means the range is a flat sequence. Parsing stops, and keys
        // found so far are kept.
        return result; // a flat sequence is not a mapping
      }
      var key = indent == mapIndent ? keyLine(trimmed) : null;
      if (key == null) {
        i++;
        continue;
      }
      // Flat lists: a sequence at the key's own indent belongs to it.
      boolean sameIndentSequence = false;
      if (key.inline == null) {
        String firstContent = firstContent(lines, i + 1, to);
        sameIndentSequence = firstContent != null && isDash(firstContent)
            && indentOfFirst(lines, i + 1, to) == mapIndent;
      }
      int j = i + 1;
      while (j < to && (ignorable(lines.get(j))
          || indentOf(lines.get(j)) > mapIndent
          || sameIndentSequence && indentOf(lines.get(j)) == mapIndent
              && isDash(lines.get(j).strip()))) {
        j++;
      }
      // Trailing blanks and comments are cut off so they stay with whatever follows, usually the
      // next key's header.
      int end = j; // trailing blanks and comments are not part of the node
      while (end > i + 1 && ignorable(lines.get(end - 1))) {
        end--;
      }
      int header = i;
      // The header never climbs above from. A comment block directly above the first child of a
      // parent belongs to the child.
      while (header > from && lines.get(header - 1).strip().startsWith("#")) {
        header--; // contiguous comments above the key document it
      }
      var node = new Node(key.key, mapIndent, parentIndent, header, i, end, key.inline);
      if (key.inline == null) {
        String firstContent = firstContent(lines, i + 1, end);
        if (firstContent != null && (firstContent.startsWith("- ")
            || firstContent.equals("-"))) {
          node.sequence = true;
        } else {
          node.children.putAll(parse(lines, i + 1, end, mapIndent));
        }
      }
      // With duplicate keys the first occurrence wins. Later ones are neither diffed nor targeted.
      result.putIfAbsent(node.key, node);
      i = j;
    }
    return result;
  }

  /**
   * Splits a {@code key: value} line, honoring single and double quoted
   * keys (which may contain spaces and colons). Returns null when the
   * line is not a key line ({@code :} only separates at end of line or
   * before a space, so {@code a:b} and {@code http://x} are not keys).
   */
  private record KeyLine(String key, String rest, String inline) {}

  static KeyLine keyLine(String trimmed) {
    int colon;
    String key;
    // An empty line takes the unquoted branch and finds no colon.
    char quote = trimmed.isEmpty() ? ' ' : trimmed.charAt(0);
    if (quote == '"' || quote == '\'') {
      int close = -1;
      for (int k = 1; k < trimmed.length(); k++) {
        char c = trimmed.charAt(k);
        // Inside double quotes a backslash skips the next character. Inside single quotes a
        // doubled quote is a literal quote, not the close.
        if (quote == '"' && c == '\\') {
          k++;
        } else if (c == quote) {
          if (quote == '\'' && k + 1 < trimmed.length()
              && trimmed.charAt(k + 1) == '\'') {
            k++;
          } else {
            close = k;
            break;
          }
        }
      }
      if (close < 0) {
        return null;
      }
      key = trimmed.substring(1, close);
      colon = close + 1;
      while (colon < trimmed.length() && trimmed.charAt(colon) == ' ') {
        colon++;
      }
      if (colon >= trimmed.length() || trimmed.charAt(colon) != ':') {
        return null;
      }
    } else {
      colon = -1;
      for (int k = 0; k < trimmed.length(); k++) {
        char c = trimmed.charAt(k);
        // A '#' only starts a comment after a space, so "a#b: c" still has the key "a#b".
        if (c == '#' && k > 0 && trimmed.charAt(k - 1) == ' ') {
          return null; // a comment starts before any separator
        }
        if (c == ':' && (k + 1 == trimmed.length() || trimmed.charAt(k + 1) == ' ')) {
          colon = k;
          break;
        }
      }
      // A leading colon, as in ": x", gives an empty key and is rejected.
      if (colon <= 0) {
        return null;
      }
      key = trimmed.substring(0, colon).strip();
    }
    String rest = trimmed.substring(colon + 1).strip();
    // Rest keeps the comment text for value comparison, while inline is null for a comment-only
    // rest. The node is then a block value.
    String inline = rest.isEmpty() || rest.startsWith("#") ? null : rest;
    return new KeyLine(key, rest, inline);
  }

  /** Text of a leaf node: the key line's rest plus each stripped content line. */
  private static String value(Node node, List<String> lines) {
    // The value includes any inline comment after the value. A changed trailing comment therefore
    // makes two values differ and blocks a refresh if the user edited it.
    var sb = new StringBuilder(keyLine(lines.get(node.line).strip()).rest());
    for (int i = node.line + 1; i < node.end; i++) {
      if (!ignorable(lines.get(i))) {
        sb.append('\n').append(lines.get(i).strip());
      }
    }
    return sb.toString();
  }

  private static boolean isDash(String trimmed) {
    return trimmed.startsWith("- ") || trimmed.equals("-");
  }

  /** Indentation of the first content line, or -1. */
  private static int indentOfFirst(List<String> lines, int from, int to) {
    for (int i = from; i < to; i++) {
      if (!ignorable(lines.get(i))) {
        return indentOf(lines.get(i));
      }
    }
    return -1;
  }

  /** First non-blank non-comment line text, or null. */
  private static String firstContent(List<String> lines, int from, int to) {
    for (int i = from; i < to; i++) {
      if (!ignorable(lines.get(i))) {
        return lines.get(i).strip();
      }
    }
    return null;
  }

  private static boolean ignorable(String line) {
    String trimmed = line.strip();
    return trimmed.isEmpty() || trimmed.startsWith("#");
  }

  private static int indentOf(String line) {
    return line.length() - line.stripLeading().length();
  }

  private static String shift(String line, int delta) {
    // Blank lines are kept as they are so no trailing whitespace is added.
    if (delta == 0 || line.isBlank()) {
      return line;
    }
    if (delta > 0) {
      return " ".repeat(delta) + line;
    }
    // A negative shift removes at most the existing indent, so a line never loses content
    // characters.
    return line.substring(Math.min(-delta, indentOf(line)));
  }

  private static List<String> lines(String text) {
    // The -1 limit keeps trailing empty strings, so a final newline survives the join in
    // applyStep.
    return new ArrayList<>(List.of(text.replace("\r\n", "\n").split("\n", -1)));
  }

  private static String path(List<String> parent, String key) {
    return parent.isEmpty() ? key : String.join(".", parent) + "." + key;
  }
}
