package talvofen.movemyday;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
