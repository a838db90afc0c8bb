/*
 * Stages a release by choosing a target path in the update folder and skipping the download when
 * the file already there matches the published digest. Otherwise it downloads to a temporary .part
 * file, checks the size and digest, then moves the file over the target. stage returns a Result
 * instead of throwing, and logResult turns that Result into one log line whose level depends on
 * its status and detail. The temporary file is deleted on every path that does not reach the move.
 */
package com.fenvania.libs.updaterapi;

import com.fenvania.libs.updaterapi.internal.Http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.logging.Logger;

/**
 * Downloads a release into the server's update folder under the running jar's file name, where the
 * server installs it on its next start. The file is checked against the published size and digest
 * before it replaces anything.
 */
public final class AutoUpdater {

    /**
     * STAGED means a new file was moved into place, ALREADY_STAGED that the target already had the
     * published digest, and FAILED covers everything else.
     */
    public enum Status { STAGED, ALREADY_STAGED, FAILED }

    /**
     * @param detail why it failed, or a note (e.g. no checksum published); may be null
     */
    public record Result(Status status, String version, File file, String detail) {
    }

    /**
     * Sent as the User-Agent of the download request.
     */
    private final String userAgent;

    /** @param api the checker the releases come from (staging needs nothing from it) */
    public AutoUpdater(UpdaterAPI api, String userAgent) {
        this.userAgent = userAgent;
    }

    /** Never throws; a problem gives {@link Status#FAILED}. */
    public Result stage(UpdateVersion version, File pluginFile, File updateFolder) {
        // The running jar's name is preferred so the server replaces that jar; the release's own
        // file name is used only when pluginFile is null.
        String name = pluginFile != null ? pluginFile.getName() : version.fileName();
        File target = updateFolder == null || name == null ? null : new File(updateFolder, name);
        if (target == null) {
            return new Result(Status.FAILED, version.versionNumber(), null, "no update folder or file name");
        }
        Path tmp = null;
        try {
            // This check can only run when a hash is published; a target that already matches it
            // skips the network entirely.
            if (version.hash() != null && target.isFile()
                    && version.hash().equalsIgnoreCase(digest(target.toPath(), version.hashAlgorithm()))) {
                return new Result(Status.ALREADY_STAGED, version.versionNumber(), target, null);
            }
            Files.createDirectories(updateFolder.toPath());
            // The temp file sits in the target's folder, so the later move stays on one file
            // system and can be atomic.
            tmp = Files.createTempFile(updateFolder.toPath(), name, ".part");
            Http.download(version.downloadUrl(), userAgent, tmp);
            long size = Files.size(tmp);
            // A size of -1 means unknown and skips this check; for example, a published 1024
            // against 1000 downloaded bytes fails.
            if (version.size() >= 0 && size != version.size()) {
                return new Result(Status.FAILED, version.versionNumber(), target,
                        "size " + size + " instead of " + version.size());
            }
            String note = null;
            // Without a hash the file is still staged, but the note makes logResult log at warning
            // level.
            if (version.hash() == null) {
                note = "no checksum was published, the file is unverified";
            } else {
                String actual = digest(tmp, version.hashAlgorithm());
                if (!version.hash().equalsIgnoreCase(actual)) {
                    return new Result(Status.FAILED, version.versionNumber(), target,
                            version.hashAlgorithm() + " mismatch");
                }
            }
            // An atomic move keeps the server from ever seeing a half-written jar; a plain
            // replacing move is the fallback where the file system cannot do one.
            try {
                Files.move(tmp, target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Clearing tmp tells the finally block that the file has been moved and must not be
            // deleted.
            tmp = null;
            return new Result(Status.STAGED, version.versionNumber(), target, note);
        } catch (Exception e) {
            // Catching InterruptedException from the download clears the thread's interrupt flag,
            // so it is set again here.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return new Result(Status.FAILED, version.versionNumber(), target, e.toString());
        } finally {
            if (tmp != null) {
                try {
                    Files.deleteIfExists(tmp);
                } catch (IOException ignored) {
                    // a left-over .part file is harmless
                }
            }
        }
    }

    public void logResult(Result result, Logger logger, String pluginName) {
        String note = result.detail() == null ? "" : " (" + result.detail() + ")";
        switch (result.status()) {
            case STAGED -> {
                String text = pluginName + " " + result.version() + " was downloaded to " + result.file()
                        + " and is installed on the next restart" + note + ".";
                // On STAGED a detail can only be the unverified-file note, so that case is logged
                // as a warning.
                if (result.detail() == null) {
                    logger.info(text);
                } else {
                    logger.warning(text);
                }
            }
            case ALREADY_STAGED -> logger.info(pluginName + " " + result.version() + " is already in "
                    + result.file() + " and is installed on the next restart.");
            // Reached only by FAILED, whose detail holds the reason.
            default -> logger.warning(pluginName + " " + result.version() + " could not be downloaded" + note + ".");
        }
    }

    private static String digest(Path file, String algorithm) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
            // the loop ends only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
        }
        // Gives lower-case hex, which stage compares against the published hash while ignoring
        // case.
        return HexFormat.of().formatHex(md.digest());
    }
}
