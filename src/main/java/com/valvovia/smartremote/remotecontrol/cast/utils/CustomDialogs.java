/*
 * Builds two full-screen dialogs. One chooses the image slideshow interval, which is stored in the
 * app preferences; the other asks whether to stop casting and passes the answer to a caller's
 * listener. Both use one static dialog field, so opening either dismisses whatever dialog is still
 * showing, from any instance. In both, touching a button marks it selected and the other
 * unselected, so the highlight moves before the click handler runs.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;

import app.adapter.StringSpinnerAdapter;
import effects.ButtonEffects;

import java.util.ArrayList;
import java.util.List;

public class CustomDialogs {
    /**
     * Static, so it holds the last dialog created by any instance, and dismissDialog closes that
     * one even if another instance opened it.
     */
    static Dialog dialog ;
    /**
     * The spinner position that Submit reads; it stays -1 until the spinner reports a selection.
     */
    int selectedIndex = -1;
    public CustomDialogs(Context cto){

    }

    /**
     * Closes the last dialog created through this class and does nothing when none has been
     * created.
     */
    public void dismissDialog(){
        if (dialog != null){
            dialog.dismiss();
        }
    }
    public void showSlideShowSettingsDialog(Context context){
        Log.e("CustomDialogs", "showSlideShowSettingsDialog: " );
        if ((null != dialog) && dialog.isShowing()) {
            Log.e("CustomDialogs", "showSlideShowSettingsDialog already showed : " );
            dialog.dismiss();
        }

        dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_slide_show);
        // Not cancelable, so the slideshow dialog closes only through Cancel or Submit.
        dialog.setCancelable(false);

        Spinner spinner  = dialog.findViewById(R.id.timer_spinner_array);
         FrameLayout btnSubmit = dialog.findViewById(R.id.btnSubmit);
         FrameLayout btnCancel =  dialog.findViewById(R.id.btnCancel);

        // Each label is a number of seconds followed by s. Submit turns the chosen label back into
        // a number, so new entries must keep this form.
        List<String> list = new ArrayList<String>();
        list.add("5s");
        list.add("8s");
        list.add("10s");
        list.add("15s");
        btnSubmit.setSelected(true);
        btnCancel.setSelected(false);


        StringSpinnerAdapter stringSpinnerAdapter;
        stringSpinnerAdapter = new StringSpinnerAdapter(
                (Activity) context,
                R.layout.item_spinner,
                com.castsdk.R.id.title, list);

        spinner.setAdapter(stringSpinnerAdapter);

        // Loads the saved interval into AppState before matching; for example, a stored 10 becomes
        // 10s and selects index 2. If nothing matches, the spinner keeps its default position.
        AppState.slideShowDuration = MyApplication.Companion.getApplicationInstance().getPrefs().getImageSlideShowDuration() ;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(String.valueOf(AppState.slideShowDuration)+"s")) {
                spinner.setSelection(i);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedIndex = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnSubmit.setSelected(false);
                btnCancel.setSelected(true);
                // Returning false leaves the touch unconsumed, so the click listener still runs.
                return false;
            }
        });

        btnSubmit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnSubmit.setSelected(true);
                btnCancel.setSelected(false);
                return false;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSubmit.setSelected(false);
                btnCancel.setSelected(true);
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSubmit.setSelected(true);
                btnCancel.setSelected(false);
                // Example: index 3 is 15s, removing s gives 15, and 15 is saved as the new
                // interval. replace strips every s, so a label must contain no other s.
                String s = list.get(selectedIndex);
                String digitsOnly = s.replace("s", "");
                int seconds = Integer.parseInt(digitsOnly) ;
                MyApplication.Companion.getApplicationInstance().getPrefs().setImageSlideShowDuration(seconds);
                dialog.dismiss();
            }
        });


        // Sized to fill the screen, with the layout set on the window after the content is
        // attached.
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    public interface StopCastListener {
        void onYes(Dialog dialog);
        void onNo(Dialog dialog);

    }

    /**
     * Unlike the slideshow dialog, neither button closes this one; the listener receives the
     * dialog and decides whether to dismiss it. With a null listener the buttons only change their
     * highlight.
     */
    @SuppressLint("SetTextI18n")
    public void showStopCastDialog(Context context, final StopCastListener listener){
        if ((null != dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.stop_cast_dialog);
        FrameLayout btnNo = dialog.findViewById(R.id.btnNo);
        FrameLayout btnYes =  dialog.findViewById(R.id.dialogYes);
        ButtonEffects.applyPressEffect(btnNo);
        ButtonEffects.applyPressEffect(btnYes);
        btnNo.setSelected(false);
        // Yes starts highlighted as the default choice.
        btnYes.setSelected(true);

        btnNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnNo.setSelected(true);
                btnYes.setSelected(false);

                return false;
            }
        });

        btnYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnNo.setSelected(false);
                btnYes.setSelected(true);
                return false;
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNo.setSelected(true);
                btnYes.setSelected(false);
                if (listener !=null) {
                    listener.onNo(dialog);
                }
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNo.setSelected(false);
                btnYes.setSelected(true);
                if (listener !=null){
                    listener.onYes(dialog);
                }
            }
        });
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


}
