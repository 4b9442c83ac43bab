/*
 * Supplies the status images, labels, icon and name for this service through static methods backed
 * by two parallel two-slot arrays, with slot 0 for offline and slot 1 for online. The image array
 * holds the Resource drawables as they were when the class initialised, while labels stay string
 * resource ids until the Context passed in resolves them.
 */
package x19.xlive.messenger.services.xmpp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.messenger.settings.Resource;

/**
 * Class for getting protocol specific information.
 */
public class DataServiceXMPP {

  /** Status images */
  private static Drawable[] imageUserStatus = {
          Resource.DRAWABLE_VK_OFFLINE,
          Resource.DRAWABLE_VK_ONLINE,
  };

  private static int[] resStringUserStatus = {
          R.string.offline,
          R.string.online,
  };

  public static int getNumUserStatus () { return imageUserStatus.length; }

  public static Drawable getResImgUserStatusAt (int n) {
    return imageUserStatus[n];
  }

  public static String getStringUserStatusAt (Context context, int n) {
    return context.getString(resStringUserStatus[n]);
  }

  /**
   * STATUS_OFFLINE picks slot 0, and STATUS_ONLINE or any other code picks slot 1, so an
   * unrecognised status shows as online.
   */
  public static Drawable getResImgUserStatus (int status) {
    Drawable res;
    // status codes: 100 offline, 103 online
    switch (status) {
      case Utils.STATUS_ONLINE:
        res = imageUserStatus[1];
        break;
      case Utils.STATUS_OFFLINE:
        res = imageUserStatus[0];
        break;
      default:
        res = imageUserStatus[1];
        break;
    }
    return res;
  }

  /**
   * Uses the same slot choice as getResImgUserStatus, so the image and the label for one status
   * match; the Context turns the chosen resource id into text.
   */
  public static String getStringUserStatus (Context context, int status) {
    String res;
    switch (status) {
      case Utils.STATUS_ONLINE:
        res = context.getString(resStringUserStatus[1]);
        break;
      case Utils.STATUS_OFFLINE:
        res = context.getString(resStringUserStatus[0]);
        break;
      default:
        res = context.getString(resStringUserStatus[1]);
        break;
    }
    return res;
  }

  public static int getIconProtocol () {
    return R.drawable.vk_1;
  }

  public static String getNameProtocol () {
    return "VKontakte";
  }
}
