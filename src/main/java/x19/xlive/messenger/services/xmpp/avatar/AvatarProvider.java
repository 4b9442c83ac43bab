package x19.xlive.messenger.services.xmpp.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an avatar payload by scanning forward one parser event at a time. The text of a "data"
 * element becomes the AvatarExtension (null when there is none), and parsing stops on the end tag
 * of the extension element, as the provider contract requires.
 */
public class AvatarProvider implements PacketExtensionProvider {

    public AvatarProvider() {
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        boolean done = false;
        AvatarExtension avatarExtension = null;
        // The loop ends on the end tag at the depth where the extension element started.
        int depth = parser.getDepth();
        while (!done) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("data".equals(parser.getName())) {
                    avatarExtension = new AvatarExtension(parser.nextText());
                }
            }
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                done = true;
            } else {
                parser.next();
            }
        }
        return avatarExtension;
    }

}
