package lib.app.main.cloud.disk;

public class CloudDiskUtil {
}
