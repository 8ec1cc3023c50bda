// Stand-in for the host's API: who supplies the licence the AI service's token is asked for with.
package jetbrains.youtrack.api.misc;

public interface GrazieCredentialsProvider {
    boolean isEnabled();

    GrazieAuthRequest getAuthRequestBody();
}
