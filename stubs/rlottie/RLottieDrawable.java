package rlottie;

public class RLottieDrawable {
}
