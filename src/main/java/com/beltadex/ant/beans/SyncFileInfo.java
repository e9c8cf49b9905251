/*
 * Holds one file's key, digest string, file length and ciphertext length. The two lengths are
 * stored separately, and nothing in the class relates them. Strings start as null and lengths as
 * 0.
 */
package com.beltadex.ant.beans;

public class SyncFileInfo {

    private String key;
    private String digest;
    private long   fileLength;
    /**
     * Kept apart from fileLength; the class neither computes nor checks one from the other.
     */
    private long   ciphertextLength;

    public long getCiphertextLength() {
        return ciphertextLength;
    }

    public String getDigest() {
        return digest;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getKey() {
        return key;
    }

    public void setCiphertextLength(long ciphertextLength) {
        this.ciphertextLength = ciphertextLength;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "SyncFileInfo{" +
                "key='" + key + '\'' +
                ", digest='" + digest + '\'' +
                ", fileLength=" + fileLength +
                ", ciphertextLength=" + ciphertextLength +
                '}';
    }
}
