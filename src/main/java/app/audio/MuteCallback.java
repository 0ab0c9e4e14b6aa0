/*
 * Receives the device's mute state after ControlsFragment.refreshMuteState asks for it, and acts
 * in one of two modes chosen when it is built. In toggle mode it sends the mute key through the
 * fragment. Otherwise it sets the mute button background to the muted or unmuted icon.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.ImageView;

import com.castsdk.service.capability.VolumeControl;
import com.castsdk.service.command.ServiceCommandError;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import ids.ViewIds;

public final class MuteCallback implements VolumeControl.MuteListener {
    /**
     * True when created for a mute button press (code 21), false for plain state refreshes.
     */
    final boolean toggle;
    final  ControlsFragment fragment;

    MuteCallback (boolean toggle, ControlsFragment controlsFragment) {
        this.toggle = toggle;
        this.fragment = controlsFragment;
    }
    @Override
    @SuppressLint({"UseCompatLoadingForDrawables"})
public  void onSuccess(Boolean isMute) {
        UiUtils.logDebug(ControlsFragment.Companion.getTag(), "onSuccess isMute()....: "+isMute);
        ImageView imageView;
         Activity dashBoardActivity;
        int drawableId;
        // Toggle mode passes true when the device reports not muted. A null state gives false.
        // Either way, mute sends KEY_MUTE.
        if (this.toggle) {

            ControlsFragment.setMuted(this.fragment, Boolean.FALSE.equals(isMute));
            return;
        }

          // Only TRUE picks the muted icon. FALSE and null both pick the normal volume icon.
          if(Boolean.TRUE.equals(isMute))
          {
              imageView= (ImageView) fragment.findCachedView(ViewIds.btnVolMute1);
              // Returns without change when the button is not in the current view, for example
              // after the view has been destroyed.
              if (imageView==null)
              {
                  return;
              }
              dashBoardActivity = fragment.getDashBoardActivity();
              drawableId = R.drawable.ic_vol_mute_hor_icon;
          }
          else {
              imageView= (ImageView) fragment.findCachedView(ViewIds.btnVolMute1);
              if (imageView==null)
              {
                  return;
              }
              dashBoardActivity= fragment.getDashBoardActivity();
              drawableId = R.drawable.ic_vol_hor_icon;

          }
          // The drawable comes from the host activity.
          imageView.setBackground(dashBoardActivity.getDrawable(drawableId));

    }
    @Override
    public void onError(ServiceCommandError serviceCommandError) {
    }
}
