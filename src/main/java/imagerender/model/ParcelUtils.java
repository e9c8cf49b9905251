/*
 * Writes and reads UUIDs and matrices on an Android Parcel in fixed layouts, so each read must
 * come in the same order as its write. A UUID is two longs, most significant first; a matrix is
 * its nine values as a float array.
 */
package imagerender.model;

import android.graphics.Matrix;
import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.UUID;

public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeUUID(@NonNull Parcel dest, @NonNull UUID uuid) {
        dest.writeLong(uuid.getMostSignificantBits());
        dest.writeLong(uuid.getLeastSignificantBits());
    }

    public static UUID readUUID(@NonNull Parcel in) {
        long most  = in.readLong();
        long least = in.readLong();
        return new UUID(most, least);
    }

    public static void writeMatrix(@NonNull Parcel dest, @NonNull Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        dest.writeFloatArray(values);
    }

    public static void readMatrix(@NonNull Matrix matrix, @NonNull Parcel in) {
        float[] values = new float[9];
        // readFloatArray fills the given array and needs the written length to be 9, which
        // writeMatrix always writes.
        in.readFloatArray(values);
        matrix.setValues(values);
    }
}
