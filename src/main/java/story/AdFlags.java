package story;

/**
 * Which kinds of ads the editor may show.
 */
public interface AdFlags {

    boolean isBannerEnabled();

    boolean isInterstitialEnabled();

    boolean isNativeEnabled();
}
