package x19.xlive.messenger.services.xmpp.avatar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Avatar cache interface.
 */
public interface AvatarCache {
    /**
     * Returns byte[] with avatar or null if avatar not found.
     *
     * @param id identifier of avatar.
     * @return avatar image or null if not found.
     * @throws java.io.IOException if an I/O error occurs during reading cache.
     */
    byte[] get(String id) throws IOException;

    /**
     * Add avatar to cache.
     *
     * @param id   identifier of avatar.
     * @param data data of avatar.
     * @throws java.io.IOException if an I/O error occurs during writing cache.
     */
    void put(String id, byte[] data) throws IOException;

    /**
     * Add avatar to cache.
     *
     * @param id   identifier of avatar.
     * @param data data of avatar.
     * @throws java.io.IOException if an I/O error occurs during writing cache.
     */
    void put(String id, InputStream data) throws IOException;

    /**
     * Returns true if cache contains avatar.
     *
     * @param id identifier of avatar.
     * @return true if cache contains avatar.
     */
    boolean contains(String id);
}
