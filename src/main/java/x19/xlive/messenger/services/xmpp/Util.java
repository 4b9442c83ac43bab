package x19.xlive.messenger.services.xmpp;

import org.jivesoftware.smack.packet.Presence;

/**
 * Class for some useful maneuvers
 */
public class Util {
  /** Maps a presence type to a status code of messenger.Utils: 101 online, 100 offline */
  public static int getStatusFromPresence(Presence.Type presenceType) {
    int res;
    switch (presenceType) {
      case available:
        res = 101;
        break;
      case unavailable:
        res = 100;
        break;
      // Subscription and error presence types also map to 101 (online).
      default:
        res = 101;
        break;
    }
    return res;
  }
}
