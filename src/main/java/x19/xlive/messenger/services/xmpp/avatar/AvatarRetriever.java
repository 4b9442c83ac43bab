package x19.xlive.messenger.services.xmpp.avatar;

import java.io.IOException;

/**
 * Interface to various avatar retrieving implementation.
 */
public interface AvatarRetriever {

    /**
     * Returns byte[] with avatar or null if avatar not found.
     *
     * @return avatar image or null if not found.
     * @throws java.io.IOException if an I/O error occurs during retrieving.
     */
    byte[] getAvatar() throws IOException;
}
