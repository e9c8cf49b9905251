package w;

public class h_2 {
}
