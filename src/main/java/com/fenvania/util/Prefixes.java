/*
 * Builds a colored job prefix from a configured format, filling in the job name, title, level,
 * prestige and stars. The viewer-less overload delegates with a null viewer, and the title falls
 * back to the job name when none matches the level.
 */
package com.fenvania.util;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.JobTitle;
import com.fenvania.manager.FeatureSettings;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;

import org.bukkit.command.CommandSender;

public final class Prefixes {
  /**
   * Highest prestige drawn as repeated stars; anything above switches to the compact form.
   */
  private static final int MAX_STARS = 5;

  private Prefixes() {
  }

  public static String of(FenvaNiaPlugin plugin, JobDefinition job, JobProgress progress) {
    return of(plugin, null, job, progress);
  }

  /**
   * Returns an empty string when job or progress is null; a prestige of zero or less selects the
   * no-prestige format.
   */
  public static String of(FenvaNiaPlugin plugin, CommandSender viewer, JobDefinition job, JobProgress progress) {
    if (job == null || progress == null) {
      return "";
    }
    FeatureSettings.Titles titles = plugin.getConfigManager().features().titles();
    JobTitle title = job.getTitleFor(progress.getLevel());
    String format = progress.getPrestige() > 0 ? titles.prefix() : titles.prefixNoPrestige();
    return MessageManager.colorize(format
        .replace("%job%", plugin.getMessageManager().jobName(viewer, job))
        .replace("%title%", title != null ? plugin.getMessageManager().titleShort(viewer, job, title) : plugin.getMessageManager().jobName(viewer, job))
        .replace("%level%", String.valueOf(progress.getLevel()))
        .replace("%prestige%", String.valueOf(progress.getPrestige()))
        .replace("%stars%", stars(progress.getPrestige())));
  }

  public static String stars(int prestige) {
    if (prestige <= 0) {
      return "";
    }
    // For example, prestige 3 gives three stars, while prestige 7 gives a single star followed by
    // 7.
    if (prestige <= MAX_STARS) {
      return "★".repeat(prestige);
    }
    // Past the limit, show one star followed by the prestige number
    return "★" + prestige;
  }
}
