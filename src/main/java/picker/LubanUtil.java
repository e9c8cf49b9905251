package picker;

public class LubanUtil {
}
