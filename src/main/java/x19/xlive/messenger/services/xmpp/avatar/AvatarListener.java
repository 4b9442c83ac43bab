package x19.xlive.messenger.services.xmpp.avatar;

import java.util.List;

/**
 * Avatar metadata listener. Invoked when new avatar metadata event occurs.
 */
public interface AvatarListener {
    /**
     * Invoked when new avatar metadata event occurs.
     *
     * @param from    JID  of avatar owner.
     * @param infos   list of {@link x19.xlive.messenger.services.xmpp.avatar.AvatarMetadataExtension.Info} included in avatar metadata.
     */
    void onAvatarChange(String message, String from, List<AvatarMetadataExtension.Info> infos);
}
