package x19.xlive.messenger.services.xmpp.avatar;

import org.jivesoftware.smack.Connection;

public final class AvatarRetrieverFactory {

    private AvatarRetrieverFactory() {
    }

    /**
     * Returns avatar retriever for this avatar info.
     *
     * @param con  XMPP connection.
     * @param from XMPP avatar owner.
     * @param info avatar info.
     * @return avatar retriever for this avatar info.
     */
    public static AvatarRetriever getRetriever(Connection con, String from, AvatarMetadataExtension.Info info) {
        // A URL in the info takes precedence: HTTP retrieval is used whenever one is present.
        // Otherwise the avatar is fetched over XMPP from the owner by its id.
        String url = info.getUrl();
        if (url != null) {
            return new HttpClientAvatarRetriever(url);
        }
        return new XmppAvatarRetriever(con, from, info.getId());
    }
}
