package rentefen.android.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
