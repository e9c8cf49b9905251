/*
 * serialize writes the job to an ObjectOutputStream and Base64-encodes the bytes without line
 * breaks; deserialize reverses both steps. Malformed Base64, classes that can't be found and
 * objects that aren't a Job all come out as IOException, so callers handle one exception type.
 */
package com.app.core.jobmanager.serialization;

import android.util.Base64;

import com.app.core.jobmanager.Job;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a persistent job into the text stored for it and back, with Java serialization (Base64
 * of the object stream).
 */
public class JobCreator {

    public String serialize(Job job) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before the bytes are taken, which flushes any buffered object data
        // into them.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(job);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public Job deserialize(String serialized) throws IOException {
        byte[] bytes;
        try {
            bytes = Base64.decode(serialized, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // The cast throws ClassCastException when the stream holds something other than a Job;
            // that exception is wrapped below.
            return (Job) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }
}
