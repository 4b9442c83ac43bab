package x19.xlive.messenger.services.xmpp.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an avatar payload by scanning forward one parser event at a time until the first "data"
 * start tag. That tag's text becomes the AvatarExtension, and parsing stops right there.
 */
public class AvatarProvider implements PacketExtensionProvider {

    public AvatarProvider() {
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        AvatarMetadataExtension result = new AvatarMetadataExtension();
        boolean done = false;
        StringBuilder image = new StringBuilder();
        AvatarExtension avatarExtension = null;
        // The loop is left only through the break below, so it ends once a "data" element has been
        // read.
        while (!done) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("data".equals(parser.getName())) {
                    String message = parser.nextText();
                    avatarExtension = new AvatarExtension(message);

                    break;
                }
            }
            parser.next();
        }
        return avatarExtension;
    }

}
