/*
 * Shows a TV remote's directional pad and a paged area of child fragments, sends d-pad presses to
 * the connected device, and loads a native ad into the screen. A d-pad tap does not send anything
 * directly: it posts a ButtonKeyEvent carrying a code from 1 to 5 on the default EventBus.
 * onAttach registers the fragment with the host RemoteHomeActivity as its TV key listener. Codes
 * that arrive in dispatchKey are either handled here by onKeyEvent or forwarded to the registered
 * key and info listeners. Views are looked up through a per-id cache that is emptied when the view
 * hierarchy is destroyed.
 */
package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.castsdk.service.capability.Command;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.models.ButtonKeyEvent;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import app.adapter.MainPagerAdapter;
import templates.NativeTemplateStyle;
import effects.ButtonEffects;
import ids.ViewIds;
import listeners.InfoFragmentListener;
import listeners.KeyEventListener;
import listeners.KeyFragmentListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class TvFragment extends Fragment implements KeyEventListener{
    /**
     * Empty companion holder; its only constructor is private or takes the Kotlin
     * default-constructor marker, so it adds no state.
     */
    public static final Companion companion = new Companion(null);
    private KeyFragmentListener keyFragmentListener;
    private InfoFragmentListener infoFragmentListener;
    /**
     * Maps a view id to the View found for it in the current hierarchy; filled lazily by
     * findCachedView and cleared in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Set in onAttach from the attaching context; read through getDashBoardActivity, which throws
     * while it is still null.
     */
    public RemoteHomeActivity dashBoardActivity;
    private static String TAG = "TvFragment";

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }



    /**
     * Throws UninitializedPropertyAccessException if called before onAttach has stored the
     * activity, so the trailing return null is never reached.
     */
    public final RemoteHomeActivity getDashBoardActivity() {
        RemoteHomeActivity activity = this.dashBoardActivity;
        if (activity != null) {
            return activity;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dashBoardActivity");
        return null;
    }

    /**
     * Rejects null with an exception, so once set the field can only be replaced by another
     * activity.
     */
    public final void setDashBoardActivity(RemoteHomeActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "<set-?>");
        this.dashBoardActivity = activity;
    }


    /**
     * Codes 1 to 5 are the d-pad keys and are handled locally; any other code goes to both
     * listeners, each only if it has been set. For example, code 4 sends KEY_RIGHT and reaches
     * neither listener, while code 7 skips onKeyEvent entirely.
     */
    @Override
    public void dispatchKey(int i) {
        if (i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
            onKeyEvent(i);
            return;
        }
        KeyFragmentListener keyFragmentListener2 = this.keyFragmentListener;
        if (keyFragmentListener2 != null && keyFragmentListener2 != null) {
            keyFragmentListener2.onKeyCode(i);
        }
        InfoFragmentListener infoFragmentListener2 = this.infoFragmentListener;
        if (infoFragmentListener2 != null && infoFragmentListener2 != null) {
            infoFragmentListener2.onKeyEvent(i);
        }
    }


    /**
     * Casts the context to RemoteHomeActivity, so attaching to any other host throws
     * ClassCastException; the fragment then registers itself as that activity's TV key listener.
     */
    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        setDashBoardActivity((RemoteHomeActivity) context);
        getDashBoardActivity().setTvKeyListener(this);
    }

      /**
       * Inflates without attaching to the container, since the fragment manager adds the returned
       * view itself.
       */
      @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_tv, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…ent_tv, container, false)");
        return inflate;
    }

    /**
     * Clearing the cache here stops findCachedView from returning views that belong to the
     * destroyed hierarchy when a new one is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }



    /**
     * Starts a new ad load on every resume, in addition to the one started in onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAd();
    }

    /**
     * Wires the five d-pad views, gives them a press effect and attaches the pager; findCachedView
     * works here because getView() already returns the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The DialogHelper instance is not kept.
        new DialogHelper(requireActivity());
        loadAd();
        TextView txtUp = (TextView) findCachedView(ViewIds.dpadUp);
        if (txtUp != null) {
            txtUp.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    clickUp(TvFragment.this, view2);
                }
            });
        }
        TextView txtDown = (TextView) findCachedView(ViewIds.dpadDown);
        if (txtDown != null) {
            txtDown.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    clickDown(TvFragment.this, view2);
                }
            });
        }
        TextView txtRight = (TextView) findCachedView(ViewIds.dpadRight);
        if (txtRight != null) {
            txtRight.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                   clickRight(TvFragment.this, view2);
                }
            });
        }
        TextView txtLeft = (TextView) findCachedView(ViewIds.dpadLeft);
        if (txtLeft != null) {
            txtLeft.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    clickLeft(TvFragment.this, view2);
                }
            });
        }
        TextView txtOk = (TextView) findCachedView(ViewIds.dpadOk);
        if (txtOk != null) {
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    clickOk(TvFragment.this, view2);
                }
            });
        }
        // Unlike the click wiring above, these null checks throw if any d-pad view is missing from
        // the layout, so all five ids must exist in fragment_tv.
        TextView dpadOk = (TextView) findCachedView(ViewIds.dpadOk);
        Intrinsics.checkNotNullExpressionValue(dpadOk, "dpadOk");
        ButtonEffects.applyPressEffect(dpadOk);
        TextView dpadLeft = (TextView) findCachedView(ViewIds.dpadLeft);
        Intrinsics.checkNotNullExpressionValue(dpadLeft, "dpadLeft");
        ButtonEffects.applyPressEffect(dpadLeft);
        TextView dpadRight = (TextView) findCachedView(ViewIds.dpadRight);
        Intrinsics.checkNotNullExpressionValue(dpadRight, "dpadRight");
        ButtonEffects.applyPressEffect(dpadRight);
        TextView dpadUp = (TextView) findCachedView(ViewIds.dpadUp);
        Intrinsics.checkNotNullExpressionValue(dpadUp, "dpadUp");
        ButtonEffects.applyPressEffect(dpadUp);
        TextView dpadDown = (TextView) findCachedView(ViewIds.dpadDown);
        Intrinsics.checkNotNullExpressionValue(dpadDown, "dpadDown");
        ButtonEffects.applyPressEffect(dpadDown);
        // The adapter uses the child fragment manager and this fragment's lifecycle, so the page
        // fragments are owned by this fragment rather than by the activity.
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        Lifecycle lifecycle = getLifecycle();
        Intrinsics.checkNotNullExpressionValue(lifecycle, "lifecycle");
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(childFragmentManager, lifecycle);
        ViewPager2 viewPager = (ViewPager2) findCachedView(ViewIds.viewPager);
        if (viewPager != null) {
            viewPager.setAdapter(mainPagerAdapter);
            DotsIndicator dotsIndicator = (DotsIndicator) findCachedView(ViewIds.dotsIndicator);
            if (dotsIndicator != null) {
                // The indicator is bound to the same cached ViewPager2 instance, after its adapter
                // is set.
                ViewPager2 viewPager1 = (ViewPager2) findCachedView(ViewIds.viewPager);
                Intrinsics.checkNotNull(viewPager1);
                dotsIndicator.setViewPager2(viewPager1);
            }
        }
    }

    /**
     * The codes posted by these handlers are up 1, down 2, left 3, right 4 and ok 5, matching the
     * branches in onKeyEvent and the range checked in dispatchKey.
     */
    private static final  void clickUp(TvFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.postKeyEvent(1);
    }

    private static final void clickDown(TvFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.postKeyEvent(2);
    }

    private static final  void clickRight(TvFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.postKeyEvent(4);
    }

    private static final void clickLeft(TvFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.postKeyEvent(3);
    }

    private static final  void clickOk(TvFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.postKeyEvent(5);
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view if present; otherwise searches the current root view and caches only
     * a hit. A miss, including any call before onCreateView or after onDestroyView, returns null
     * and is not cached, so a later call searches again.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            View findViewById = rootView == null ? null : rootView.findViewById(i);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
    /**
     * Holds one listener at a time; a second call replaces the first. A null argument throws.
     */
    public final void setInfoFragmentListener(InfoFragmentListener infoFragmentListener2) {
        Intrinsics.checkNotNullParameter(infoFragmentListener2, "callBackToInfoFragmentListener");
        this.infoFragmentListener = infoFragmentListener2;
    }

    /**
     * Same single-listener rule as the info listener; forwarded key codes reach this listener
     * before the info listener.
     */
    public final void setKeyFragmentListener(KeyFragmentListener keyFragmentListener2) {
        Intrinsics.checkNotNullParameter(keyFragmentListener2, "callBackToKeyFragmentListener");
        this.keyFragmentListener = keyFragmentListener2;
    }

    /**
     * Posts to the default EventBus on the calling thread; only subscribers to ButtonKeyEvent see
     * the code.
     */
    public final void postKeyEvent(int i) {
        EventBus.getDefault().post(new ButtonKeyEvent(i));
    }

    /**
     * Each send helper silently drops the key when no device is connected or the device exposes no
     * key control; the five differ only in the Command sent.
     */
    private void sendUp() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_UP);
        }
    }

    private void sendRight() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_RIGHT);
        }
    }

    private void sendEnter() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_ENTER);
        }
    }

    private void sendLeft() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_LEFT);
        }
    }

    private void sendDown() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_DOWN);
        }
    }

    /**
     * Nested tests map 1 up, 2 down, 3 left, 4 right and 5 ok; any other code does nothing. Each
     * branch logs, then tracks an analytics event, then sends the key. The event name is the app
     * name with every space turned into an underscore, a colon, and the clicked-action string, so
     * an app name "My Remote" with action text "Up" would give "My_Remote:Up".
     */
    public final void onKeyEvent(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            UiUtils.logDebug(TAG, "onKeyEvents..dpadOk... ");
                            String string = getString(R.string.app_name);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.app_name)");
                            Analytics.trackEvent(StringsKt.replace(string, " ", "_", false) + ':' + getResources().getString(R.string.str_dpad_ok_clicked));
                            sendEnter();
                            return;
                        }
                        return;
                    }
                    UiUtils.logDebug(TAG, "onKeyEvents..dpadRight... ");
                    String string2 = getString(R.string.app_name);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.app_name)");
                    Analytics.trackEvent(StringsKt.replace(string2, " ", "_", false) + ':' + getResources().getString(R.string.str_dpad_right_clicked));
                    sendRight();
                    return;
                }
                UiUtils.logDebug(TAG, "onKeyEvents..dpadLeft... ");
                String string3 = getString(R.string.app_name);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.app_name)");
                Analytics.trackEvent(StringsKt.replace(string3, " ", "_", false) + ':' + getResources().getString(R.string.str_dpad_left_clicked));
                sendLeft();
                return;
            }
            UiUtils.logDebug(TAG, "onKeyEvents..dpadDown... ");
            String string4 = getString(R.string.app_name);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.app_name)");
            Analytics.trackEvent(StringsKt.replace(string4, " ", "_", false) + ':' + getResources().getString(R.string.str_dpad_down_clicked));
            sendDown();
            return;
        }
        UiUtils.logDebug(TAG, "onKeyEvents..dpadUp... ");
        String string5 = getString(R.string.app_name);
        Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.app_name)");
        Analytics.trackEvent(StringsKt.replace(string5, " ", "_", false) + ':' + getResources().getString(R.string.str_dpad_up_clicked));
        sendUp();
    }

    /**
     * Shows the shimmer placeholder and hides the ad view at once, then requests the ad after 1500
     * ms on a Handler bound to the calling thread's looper. The shimmer view is cast and used
     * without a null check, so this must run while the view exists.
     */
    private void loadAd() {
        View view = getView();
        TemplateView templateView = null;
        if (view != null) {
            templateView = (TemplateView) view.findViewById(R.id.myTemplateTV);
        }
        ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerLayout)).setVisibility(View.VISIBLE);
        if (!(templateView == null)) {
            // INVISIBLE keeps the ad's layout space while the placeholder shimmers.
            templateView.setVisibility(View.INVISIBLE);
        }
        // Captured as a final local so the delayed Runnable can pass the same ad view to
        // requestAd.
        final TemplateView adView = templateView;
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                requestAd(TvFragment.this, adView);
            }
        }, 1500);
    }

    /**
     * Does nothing when the fragment has no activity by the time the delay ends. Otherwise exactly
     * one of the two callbacks decides the final state: loaded shows the ad and hides the shimmer,
     * failed hides both.
     */
    private static final void requestAd(TvFragment fragment, TemplateView templateView) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            AdsHelper.controller.loadNative(activity, new AdsHelper.AdsController.AdLoadCallback() {
                @Override // com.valvovia.smartremote.remotecontrol.cast.utils.AdManager.AdController.AdLoadCallback
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Reveals the ad slot and hides the shimmer before binding the ad.
                    if (templateView != null) {
                        templateView.setVisibility(View.VISIBLE);
                    }
                    // The shimmer is looked up again through the cache at callback time, so it is
                    // null-checked in case the view has since been destroyed.
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) fragment.findCachedView(ViewIds.shimmerLayout);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.GONE);
                    }
                    // The built style is not applied to the template view.
                    new NativeTemplateStyle.Builder().build();
                    if (templateView != null) {
                        // Throws if the ad library delivers a null ad to this callback.
                        Intrinsics.checkNotNull(nativeAd);
                        templateView.setNativeAd(nativeAd);
                    }
                }

                @Override // com.valvovia.smartremote.remotecontrol.cast.utils.AdManager.AdController.AdLoadCallback
                public void onAdFailed() {
                    // On failure the ad view becomes GONE rather than INVISIBLE, so it no longer
                    // keeps its layout space.
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) fragment.findCachedView(ViewIds.shimmerLayout);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
