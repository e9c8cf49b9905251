// Stand-in for the rlottie native animation renderer (not served): declared for the code that names it; members come with their callers.
package rlottie;

public class RLottieDrawable {
}
