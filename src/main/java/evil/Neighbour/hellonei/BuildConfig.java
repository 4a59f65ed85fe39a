package evil.Neighbour.hellonei;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
