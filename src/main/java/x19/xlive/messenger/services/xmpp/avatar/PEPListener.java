/*
 * Callback interface receiving a message string, a sender and a list of pubsub items.
 */
package x19.xlive.messenger.services.xmpp.avatar;

import java.util.List;

import org.jivesoftware.smackx.pubsub.Item;

public interface PEPListener {
    void eventReceived(String message, String from, List<Item> item);
}
