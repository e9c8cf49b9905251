package com.beltadex.ant.beans;

import android.net.Uri;

import java.io.Serializable;

/**
 * What the migration QR code of the sending device says: the account it belongs to, the key and
 * digest of the encrypted history, and where the server keeps it (first the upload's token, then
 * the download location the server gives for it).
 */
public class MigrateCodeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private String digest;
    private String location;

    /**
     * The result of the QR code content
     * "ant://migrateMessages?migrateType=cloud&key=…&digest=…&location=…&self_id=…"; null for any
     * other content.
     */
    public static MigrateCodeResult fromContent(String content) {
        Uri uri = Uri.parse(content);
        if (!"ant".equals(uri.getScheme()) || !"migrateMessages".equals(uri.getHost()) || uri.getEncodedQuery() == null) {
            return null;
        }
        // Read by hand: the Base64 values hold "+", which a query parameter would turn into " ".
        java.util.Map<String, String> values = new java.util.HashMap<>();
        for (String pair : uri.getEncodedQuery().split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(pair.substring(0, equals), Uri.decode(pair.substring(equals + 1)));
        }
        if (!"cloud".equals(values.get("migrateType"))) {
            return null;
        }
        MigrateCodeResult result = new MigrateCodeResult();
        result.id       = values.get("self_id");
        result.key      = values.get("key");
        result.digest   = values.get("digest");
        result.location = values.get("location");
        return result;
    }

    public String getId() {
        return id;
    }

    /** The history's key, Base64. */
    public String getKey() {
        return key;
    }

    /** The SHA-256 digest of the encrypted history, Base64. */
    public String getDigest() {
        return digest;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
