// Stand-in for the resource class of the butterknife library, which has no resources of its own here:
// the ids the app reaches through it are the app's own.
package butterknife;

public final class R {
    public static final class id {
        public static final int title = com.beltadex.ant.R.id.title;
    }
}
