/*
 * Top panel that shows the current service's connection status and an overall status icon, plus
 * sound and show/hide-offline toggles. setStatus, setCommonStatus and setServiceStateMessage only
 * store values. Nothing is redrawn until update runs, which setCommonState and setServiceState
 * call, so those setters should come first. Click handling is supplied from outside through the
 * setOnClick methods.
 */
package x19.xlive.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import x19.xlive.GUI;
import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.settings.ColorScheme;
import x19.xlive.messenger.settings.Settings;

public class MainPanelView extends LinearLayout {

    Context context;
    public ImageButton btnCommonStatus;
    public Button btnStatus;
    public ImageView btnSound;
    public ImageView btnShowHide;
    int commonStatus = Utils.STATUS_OFFLINE;
    int status = Utils.STATUS_OFFLINE;
    /**
     * Initial extended status value, passed unchanged to ResourceManager.getImageXStatus until
     * setStatus replaces it.
     */
    int advStatus = -1;
    String textStatus = "Offline";
    String stateMessage = "";
    Utils.MessengerState state = Utils.MessengerState.STATUS;
    Utils.MessengerState commonState = Utils.MessengerState.STATUS;

    int typeService = 0;

    public MainPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this panel as the root attaches the layout's views directly to it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.main_panel_view, this);
        btnCommonStatus = (ImageButton) GUI.findViewById(v, R.id.btnCommonStatus);
        btnStatus = (Button) GUI.findViewById(v, R.id.btnStatus);
        btnSound = (ImageView) v.findViewById(R.id.btnSound);
        btnShowHide = (ImageView) v.findViewById(R.id.btnShowHide);
        // borrow a tinted default button background for the panel
        Button btn = new Button(context);
        // mutate() gives this background its own state, so the multiply filter does not tint other
        // buttons that share the default drawable. The tinted drawable then becomes the background
        // of the panel layout.
        btn.getBackground().mutate().setColorFilter(ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);
        layout.setBackgroundDrawable(btn.getBackground());
        // The starting icons follow the current settings.
        setImgShowHide(Settings.IS_SHOW_OFFLINE_CONTACTS);
        setImgSoundOn(Settings.NOTIFY_MODE);


    }

    public void setImgShowHide(boolean checked) {
        if (checked) {
            btnShowHide.setImageResource(R.drawable.show);
        } else {
            btnShowHide.setImageResource(R.drawable.hide);
        }
    }

    /**
     * Mode 3000 shows the sound-and-vibrate icon and 3001 the vibrate icon; any other value shows
     * the silent icon.
     */
    public void setImgSoundOn(int curMode) {
        if (curMode == 3000) {
            btnSound.setImageResource(R.drawable.sound_vibro);
        } else if (curMode == 3001) {
            btnSound.setImageResource(R.drawable.vibro);
        } else {
            btnSound.setImageResource(R.drawable.silent);
        }
    }

    /**
     * Only stored; the button changes on the next update.
     */
    public void setStatus( int level, String statusText, int adv_status) {
        status = level;
        advStatus = adv_status;
        textStatus = statusText;
    }

    public void setCommonStatus( int level) {
        commonStatus = level;
    }

    public void setServiceStateMessage( String message) {
        stateMessage = message;
    }

    public void setCommonState(Utils.MessengerState state) {
        commonState = state;
        update();
    }

    public void setServiceState(int typeService, Utils.MessengerState state, String message ) {
        this.typeService = typeService;
        this.state = state;
        this.stateMessage = message;
        update();
    }

    /**
     * The service state sets the status button's look. CONNECTING shows only the message, with no
     * icons. ERROR puts the error icon at the left of the message. STATUS shows the status icon at
     * the left, the extended status icon at the right, and the status text. The common icon shows
     * the message image in the MESSAGE state, or the status icon for Utils.XLIVE_SERVICE in the
     * STATUS state. Any other state leaves the matching view as it was.
     */
    public void update() {
        if (state == Utils.MessengerState.CONNECTING) {
            btnStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            btnStatus.setText(stateMessage);
        } else if (state == Utils.MessengerState.ERROR) {
            btnStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error, 0, 0, 0);
            btnStatus.setText(stateMessage);
        } else if (state == Utils.MessengerState.STATUS) {
            Drawable resImgStatus = ResourceManager.getImageUserStatus(typeService, status);
            Drawable resImgAdv = ResourceManager.getImageXStatus(typeService, advStatus);
            btnStatus.setCompoundDrawablesWithIntrinsicBounds(resImgStatus, null, resImgAdv, null);
            btnStatus.setText(textStatus);
        }

        if (commonState == Utils.MessengerState.MESSAGE) {
            Drawable resImgStatus = context.getResources().getDrawable(R.drawable.xlive_msg);
            btnCommonStatus.setImageDrawable(resImgStatus);
        } else if (commonState == Utils.MessengerState.STATUS) {
            Drawable resImgStatus = ResourceManager.getImageUserStatus(Utils.XLIVE_SERVICE, commonStatus);
            btnCommonStatus.setImageDrawable(resImgStatus);
        }
    }

    public void setOnClickMenuListener(View.OnClickListener listener) {
        btnCommonStatus.setOnClickListener(listener);
    }

    public void setOnClickShowHideListener(View.OnClickListener listener) {
        btnShowHide.setOnClickListener(listener);
    }

    public void setOnClickStatusListener(View.OnClickListener listener) {
        btnStatus.setOnClickListener(listener);
    }

    public void setOnClickSoundListener(View.OnClickListener listener) {
        btnSound.setOnClickListener(listener);
    }

    public enum ShowHide {
        IS_SHOW, IS_HIDE;
    }


}
