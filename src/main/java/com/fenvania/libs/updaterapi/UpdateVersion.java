package com.fenvania.libs.updaterapi;

/**
 * One downloadable release as a provider reports it.
 *
 * @param versionNumber the release's version text
 * @param fileName      the file name of the download
 * @param downloadUrl   where the file is served
 * @param hash          lower-case hex digest of the file, or null when the source publishes none
 * @param hashAlgorithm the {@code MessageDigest} name of {@code hash} (e.g. {@code SHA-512}), or null
 * @param size          the file size in bytes, or -1 if unknown
 * @param providerName  the provider that found it
 */
public record UpdateVersion(String versionNumber, String fileName, String downloadUrl, String hash,
                            String hashAlgorithm, long size, String providerName) {

    /** A release whose source publishes no checksum. */
    public UpdateVersion(String versionNumber, String fileName, String downloadUrl, long size, String providerName) {
        // hash and hashAlgorithm are both null, so AutoUpdater stages such a download after only
        // the size check and notes it as unverified.
        this(versionNumber, fileName, downloadUrl, null, null, size, providerName);
    }
}
