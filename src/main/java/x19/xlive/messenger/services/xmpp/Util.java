package x19.xlive.messenger.services.xmpp;

import org.jivesoftware.smack.packet.Presence;

import x19.xlive.messenger.Utils;

/**
 * Class for some useful maneuvers
 */
public class Util {
  /** Maps a presence type to a status code of messenger.Utils: 101 online, 100 offline */
  public static int getStatusFromPresence(Presence.Type presenceType) {
    int res;
    switch (presenceType) {
      case available:
        res = Utils.CONTACT_ONLINE;
        break;
      case unavailable:
        res = Utils.CONTACT_OFFLINE;
        break;
      // Subscription and error presence types also map to 101 (online).
      default:
        res = Utils.CONTACT_ONLINE;
        break;
    }
    return res;
  }
}
