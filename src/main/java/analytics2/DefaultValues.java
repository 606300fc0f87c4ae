package analytics2;

/**
 * Addresses and config keys of the voice-assistant account linking.
 */
public final class DefaultValues {
    /** The app's auth API, which turns the user's login into a voice-assistant authorisation code. */
    public static final String AUTH_API_URL = ApiUrls.baseUrl + "auth/";
    /** The config section that holds the skill's client id, secret, skill id, redirect and stage. */
    public static final String ALEXA_CONFIG_KEY = "alexa";

    private DefaultValues() {
    }
}
