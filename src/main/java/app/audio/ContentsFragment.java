/*
 * Shows a grid of four media categories and a native ad slot, and opens a storage browser for the
 * category the user picks. onViewCreated builds the menu items and wraps them in a MenuAdapter
 * whose click callback routes to onMenuItemClicked, then attaches it to the grid. A click on a
 * known category asks AdsHelper.controller to show an interstitial. The callback it passes logs an
 * analytics event and starts StorageActivity with the item's display name and internal name.
 * startAdPlaceholder runs from both onViewCreated and onResume: it shows a shimmer, and 1.5
 * seconds later it starts a native ad load whose result replaces the shimmer. cachedViews memoizes
 * view lookups for the current view hierarchy, and onDestroyView cancels any waiting load and
 * empties it.
 */
package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.models.ModelCommonMenu;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import app.adapter.MenuAdapter;
import templates.NativeTemplateStyle;
import kotlin.text.StringsKt;
import ids.ViewIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ContentsFragment extends Fragment {
    private Context context;
    public MenuAdapter dashMenuAdapter;
    /**
     * Gets a fresh list on every onViewCreated, so items never pile up when the view is recreated;
     * null until the first view is built.
     */
    private ArrayList<ModelCommonMenu> menuItems;
    /**
     * Maps a view id to the view found for it in the current hierarchy; it must be emptied when
     * that hierarchy is destroyed, or lookups would return views from a dead layout.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap();
    /**
     * Bound to the main looper so the delayed ad load, and the view changes it leads to, run on
     * the UI thread; every message it holds is dropped in onDestroyView.
     */
    private final Handler adHandler = new Handler(Looper.getMainLooper());

    static {
        new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Requires the view to exist and to contain both ids. A failed lookup gives null, and
     * setVisibility on it throws NullPointerException. The callbacks below do nothing once the
     * view is gone.
     */
    private final void startAdPlaceholder() {
        ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerAndroid)).setVisibility(View.VISIBLE);
        ((TemplateView) findCachedView(ViewIds.myTemplateTV)).setVisibility(View.INVISIBLE);
        // The delayed load and its callbacks look the views up when they run; onDestroyView drops a
        // load still waiting.
        adHandler.postDelayed(() -> loadNativeAd(), 1500L);
    }

    /**
     * Loads nothing when the fragment has no activity. Each callback first checks getView, so a
     * result that arrives after the view is destroyed is ignored rather than touching views that
     * findCachedView would return as null.
     */
    private final void loadNativeAd() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AdsHelper.controller.loadNative(activity, new AdsHelper.AdsController.AdLoadCallback() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    // Without this guard findCachedView returns null for a destroyed view and the
                    // cast-then-setVisibility below throws NullPointerException.
                    if (ContentsFragment.this.getView() == null) {
                        return;
                    }
                    int templateId = ViewIds.myTemplateTV;
                    ((TemplateView) ContentsFragment.this.findCachedView(templateId)).setVisibility(View.VISIBLE);
                    ((ShimmerFrameLayout) ContentsFragment.this.findCachedView(ViewIds.shimmerAndroid)).setVisibility(View.GONE);
                    new NativeTemplateStyle.Builder().build();
                    TemplateView templateView = (TemplateView) ContentsFragment.this.findCachedView(templateId);
                    templateView.setNativeAd(ad);
                }

                @Override
                public void onAdFailed() {
                    if (ContentsFragment.this.getView() == null) {
                        return;
                    }
                    ((TemplateView) ContentsFragment.this.findCachedView(ViewIds.myTemplateTV)).setVisibility(View.GONE);
                    ((ShimmerFrameLayout) ContentsFragment.this.findCachedView(ViewIds.shimmerAndroid)).setVisibility(View.GONE);
                }
            });
        }
    }

    public ContentsFragment() {
    }

    /**
     * Chooses the action by the item's internal menu name, not its localized display name. A null
     * or unrecognised name does nothing at all: no interstitial and no navigation.
     */
    private static void onMenuItemClicked(ContentsFragment contentsFragment, int i, ModelCommonMenu modelCommonMenu) {
        String menuName = modelCommonMenu.getMenuname();
        if (menuName != null) {
            AdsHelper.AdsController adController;
            FragmentActivity activity;
            AdsHelper.AdsController.ActionCallback listener;
            // Matching is exact and case-sensitive, so these labels must stay identical to the
            // withMenuname values set in onViewCreated.
            switch (menuName) {
                case "Images":
                    adController = AdsHelper.controller;
                    activity = contentsFragment.requireActivity();
                    listener = new AdsHelper.AdsController.ActionCallback() {
                        @Override
                        public void onAction() {
                            UiUtils.logDebug("ContentsFragment", "onCreateView: Images");
                            // The event name is the app name, an underscore, then the click label,
                            // used as is; for an app name "Cast App" this gives "Cast App_"
                            // followed by the image label.
                            Analytics.trackEvent(contentsFragment.getResources().getString(R.string.app_name) + "_"
                                    + contentsFragment.getResources().getString(R.string.str_cast_image_clicked));
                            // Both the display name and the internal name go to StorageActivity,
                            // so it receives the same label the grid showed and the key used in
                            // this switch.
                            contentsFragment.startActivity(StorageActivity.createIntent(contentsFragment.requireActivity(),
                                    modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                        }
                    };
                    break;
                case "Videos":
                    adController = AdsHelper.controller;
                    activity = contentsFragment.requireActivity();
                    listener = new AdsHelper.AdsController.ActionCallback() {
                        @Override
                        public void onAction() {
                            UiUtils.logDebug("ContentsFragment", "onCreateView: Videos");
                            Analytics.trackEvent(contentsFragment.getResources().getString(R.string.app_name) + "_"
                                    + contentsFragment.getResources().getString(R.string.str_cast_video_clicked));
                            contentsFragment.startActivity(StorageActivity.createIntent(contentsFragment.requireActivity(),
                                    modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                        }
                    };
                    break;
                case "Documents":
                    adController = AdsHelper.controller;
                    activity = contentsFragment.requireActivity();
                    listener = new AdsHelper.AdsController.ActionCallback() {
                        @Override
                        public void onAction() {
                            UiUtils.logDebug("ContentsFragment", "onCreateView: Documents");
                            String appName = contentsFragment.getString(R.string.app_name);
                            // Spaces in the app name become underscores before joining, so "Cast
                            // App" yields "Cast_App_" followed by the document label.
                            Analytics.trackEvent(StringsKt.replace(appName, " ", "_", false) + "_"
                                    + contentsFragment.getResources().getString(R.string.str_cast_document_clicked));
                            contentsFragment.startActivity(StorageActivity.createIntent(contentsFragment.requireActivity(),
                                    modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                        }
                    };
                    break;
                case "Audios":
                    adController = AdsHelper.controller;
                    activity = contentsFragment.requireActivity();
                    listener = new AdsHelper.AdsController.ActionCallback() {
                        @Override
                        public void onAction() {
                            UiUtils.logDebug("ContentsFragment", "onCreateView: Audios");
                            String appName = contentsFragment.getString(R.string.app_name);
                            Analytics.trackEvent(StringsKt.replace(appName, " ", "_", false) + "_"
                                    + contentsFragment.getResources().getString(R.string.str_cast_audio_clicked));
                            contentsFragment.startActivity(StorageActivity.createIntent(contentsFragment.requireActivity(),
                                    modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                        }
                    };
                    break;
                default:
                    // Returning here skips showInterstitial, so an unknown category shows no ad
                    // and opens nothing.
                    return;
            }
            // Logging and navigation happen only inside listener.onAction, so whether and when
            // StorageActivity opens depends on the controller invoking that callback.
            adController.showInterstitial(activity, false, listener);
        }
    }

    public void clearViews() {
        this.cachedViews.clear();
    }

    /**
     * Returns the cached view if there is one; otherwise it searches the current root and caches
     * only a non-null hit. It returns null when the view is not created or the id is absent, and
     * since misses are not cached, a later call retries the lookup.
     */
    public View findCachedView(int i) {
        View findViewById;
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView != null && (findViewById = rootView.findViewById(i)) != null) {
                map.put(Integer.valueOf(i), findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    public final MenuAdapter getDashMenuAdapter() {
        return this.dashMenuAdapter;
    }

    public final void setDashMenuAdapter(MenuAdapter menuAdapter) {
        this.dashMenuAdapter = menuAdapter;
    }

    /**
     * Returns the context stored by setContext in onViewCreated; null before the first view is
     * created.
     */
    public Context getMenuContext() {
        return this.context;
    }

    /**
     * Only delegates; the context this fragment keeps is set later, in onViewCreated.
     */
    public void onAttach(Context context2) {
        super.onAttach(context2);
    }

    public void setContext(Context context2) {
        this.context = context2;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_content, viewGroup, false);
    }

    public void onDestroyView() {
        // Pending loads are removed before the cache is emptied, so no delayed load can run
        // against this view afterwards, and the next view starts with an empty cache.
        super.onDestroyView();
        adHandler.removeCallbacksAndMessages(null);
        clearViews();
    }

    public void onResume() {
        super.onResume();
        // Each return to the foreground resets the slot to shimmer and queues a new delayed load.
        startAdPlaceholder();
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Must come before the adapter is built, because the adapter reads the context through
        // getMenuContext.
        setContext(requireActivity());
        UiUtils.logDebug("ContentsFragment", "onCreateView: ");
        startAdPlaceholder();
        // Items are added in the order images, videos, audios, documents; each one pairs an icon,
        // a localized display name and the fixed internal name that onMenuItemClicked matches on.
        ArrayList<ModelCommonMenu> arrayList = new ArrayList<>();
        this.menuItems = arrayList;
        arrayList.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_image).withmenudisplayname(getResources().getString(R.string.menu_images)).withMenuname("Images").build());
        ArrayList<ModelCommonMenu> arrayList2 = this.menuItems;
        if (arrayList2 != null) {
            arrayList2.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_video).withmenudisplayname(getResources().getString(R.string.menu_videos)).withMenuname("Videos").build());
        }
        ArrayList<ModelCommonMenu> arrayList3 = this.menuItems;
        if (arrayList3 != null) {
            arrayList3.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_music).withmenudisplayname(getResources().getString(R.string.menu_audios)).withMenuname("Audios").build());
        }
        ArrayList<ModelCommonMenu> arrayList4 = this.menuItems;
        if (arrayList4 != null) {
            arrayList4.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_document).withmenudisplayname(getResources().getString(R.string.menu_documents)).withMenuname("Documents").build());
        }
        // The lambda binds this fragment, so clicks reach onMenuItemClicked with the item the
        // adapter reports.
        setDashMenuAdapter(new MenuAdapter(getMenuContext(), this.menuItems, (i, modelCommonMenu) -> onMenuItemClicked(this, i, modelCommonMenu)));
        // When the layout has no such id the lookup returns null and the adapter is built but
        // never attached.
        GridView gridView = (GridView) findCachedView(ViewIds.dashGrid);
        if (gridView != null) {
            gridView.setAdapter(getDashMenuAdapter());
        }
    }
}
