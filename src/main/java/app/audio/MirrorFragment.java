/*
 * Holds the screen-mirroring screen: a single mirror area and a native ad slot. Touching the area
 * marks it selected. Clicking it shows an interstitial through AdsHelper and then tries to open
 * the system cast settings, with a toast when that fails. The ad slot works as on the controls
 * screen: the shimmer shows, and the ad loads 1.5 seconds after the view is created and after each
 * resume. Views are found through a per-view id cache that is cleared in onDestroyView.
 */
package app.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;

import templates.NativeTemplateStyle;
import ids.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MirrorFragment extends Fragment {
    public Map<Integer,View> cachedViews=new LinkedHashMap<>();

    /**
     * Returning false leaves the touch unconsumed, so the click listener on the same layout still
     * fires.
     */
    private static final boolean onMirrorTouch(MirrorFragment mirrorFragment,View v,MotionEvent motionEvent)
    {
       FrameLayout frameLayout = (FrameLayout)mirrorFragment.findCachedView(ViewIds.mirrorLayout);
       if (frameLayout != null) {
           frameLayout.setSelected(true);
       }
       return false;

    }

    /**
     * Shows the shimmer and sets the template INVISIBLE so its space stays reserved. loadAd then
     * runs 1500 ms later on the calling thread's looper.
     */
    private final void scheduleAdLoad() {
        View view = getView();
        TemplateView templateView = null;
        if (view != null) {
            templateView = (TemplateView) view.findViewById(R.id.myTemplateMirror);
        }

        ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerLayout)).setVisibility(View.VISIBLE);

        if (templateView != null) {
            templateView.setVisibility(View.INVISIBLE);
        }

        final TemplateView adView = templateView;
        new Handler().postDelayed(() -> loadAd(MirrorFragment.this,adView), 1500);
    }
    /**
     * Skips the request when the fragment is no longer attached after the delay.
     */
    private static final void loadAd(MirrorFragment mirrorFragment, final TemplateView templateView) {
        FragmentActivity activity = mirrorFragment.getActivity();
        if (activity != null) {
            AdsHelper.controller.loadNative(activity, new AdsHelper.AdsController.AdLoadCallback() {
                @Override
                public void onAdFailed() {
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) mirrorFragment.findCachedView(ViewIds.shimmerLayout);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    if (templateView != null) {
                        templateView.setVisibility(View.VISIBLE);
                    }
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) mirrorFragment.findCachedView(ViewIds.shimmerLayout);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.GONE);
                    }
                    new NativeTemplateStyle.Builder().build();
                    if (templateView != null) {
                        Objects.requireNonNull(nativeAd);
                        templateView.setNativeAd(nativeAd);
                    }
                }
            });
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

    }
    /**
     * The settings screen opens from the interstitial callback, so it depends on AdsHelper calling
     * onAction.
     */
    private static final void onSettingsClick(MirrorFragment mirrorFragment, View view) {

        AdsHelper.controller.showInterstitial(mirrorFragment.requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                try {
                    // The action string is the platform's cast settings screen. A device with no
                    // activity for it makes startActivity throw, and the catch below turns that
                    // into a toast.
                    mirrorFragment.startActivity(new Intent("android.settings.CAST_SETTINGS"));
                } catch (Exception unused) {
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(mirrorFragment.requireActivity(), "Device not supported", 1).show();
                }
            }
        });

    }

    public void clearViews() {
        this.cachedViews.clear();
    }

    // Looks up a view of the current layout by id and caches it until the view is destroyed.
    public View findCachedView(int i) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(Integer.valueOf(i));
        if (view == null ) {
            View rootView = getView();
            // Null before the view exists or after it is destroyed, and nothing is cached in that
            // case.
            if (rootView == null) {
                view = null;
            } else {
                view = rootView.findViewById(i);
                // Only found views are cached, so a missing id is searched again on the next call.
                if (view != null) {

                        map.put(Integer.valueOf(i), view);

                }
            }
        }
        return view;
    }

    static {
        new MirrorFragment.Companion((DefaultConstructorMarker) null);
    }




    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_screen_mirror, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache stops lookups from returning views of the destroyed layout.
        clearViews();
    }

    @Override
    public void onResume() {

        super.onResume();
        // On first display, this runs after onViewCreated, so two ad loads get posted.
        scheduleAdLoad();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        super.onViewCreated(view, bundle);
        // Both listeners below go on the same mirror layout: touch marks it selected and click
        // opens the settings flow.
        scheduleAdLoad();

        ((FrameLayout) findCachedView(ViewIds.mirrorLayout)).setSelected(true);

        FrameLayout frameLayout = (FrameLayout) findCachedView(ViewIds.mirrorLayout);




        if (frameLayout != null) {
            frameLayout.setOnTouchListener((v, motionEvent) -> onMirrorTouch(this, v, motionEvent));
        }



        FrameLayout frameLayout2 = (FrameLayout) findCachedView(ViewIds.mirrorLayout);
        if (frameLayout2 != null) {

            frameLayout2.setOnClickListener(v -> onSettingsClick(this, v));
        }
    }
}
