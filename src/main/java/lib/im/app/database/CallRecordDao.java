package lib.im.app.database;

public class CallRecordDao {
}
