/*
 * Supplies a ViewPager2 with two pages: DevicesFragment at position 0 and InfoControlFragment at
 * every other position.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.audio.DevicesFragment;
import app.audio.InfoControlFragment;

import androidx.lifecycle.Lifecycle;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(@NotNull FragmentManager fragmentManager, @NotNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }


    @NotNull
    @Override
    public Fragment createFragment(int position) {
        // getItemCount is 2, so the fallback return serves only position 1.
        if(position==0){
            return  new DevicesFragment();
        }
        return new InfoControlFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    /**
     * Holds no state; the static initializer below creates one instance with a null marker when
     * the class loads.
     */
    public static final class ConstructorHelper {
        private ConstructorHelper() {
        }

        public ConstructorHelper(DefaultConstructorMarker construct) {
            this();
        }
    }


    static {
        new ConstructorHelper((DefaultConstructorMarker) null);
    }
}
