package app.main.core.avatar;

import android.content.Context;

import com.beltadex.ant.database.Address;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The avatar images kept on this device, one file per recipient under files/avatars.
 */
public class AvatarFileUtils {

    private static final String AVATAR_DIRECTORY = "avatars";

    /** The file that holds the address's avatar; it may not exist. */
    public static File getAvatarFile(Context context, Address address) {
        File directory = new File(context.getFilesDir(), AVATAR_DIRECTORY);
        // The address becomes a file name: nothing in it may lead out of the directory.
        return new File(directory, address.serialize().replace(File.separatorChar, '_'));
    }

    /** Stores the avatar's bytes as the address's avatar; null or empty bytes remove it. */
    public static void saveAvatar(Context context, Address address, byte[] data) throws IOException {
        File file = getAvatarFile(context, address);
        if (data == null || data.length == 0) {
            if (file.exists() && !file.delete()) {
                throw new IOException("Unable to delete " + file);
            }
            return;
        }
        File directory = file.getParentFile();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create " + directory);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Reads the address's avatar. */
    public static java.io.InputStream openAvatarStream(Context context, Address address) throws IOException {
        return new java.io.FileInputStream(getAvatarFile(context, address));
    }

    /** Removes the address's avatar file, if there is one. */
    public static void delete(Context context, Address address) {
        File file = getAvatarFile(context, address);
        if (file.exists()) {
            file.delete();
        }
    }
}
