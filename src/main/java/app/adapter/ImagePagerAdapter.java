/*
 * Pages through a list of images in a ViewPager, inflating one pager_item view per page and
 * loading its path with Glide. Each page's view is added to the container and also returned as its
 * key object, so isViewFromObject compares the two directly and destroyItem removes that same
 * view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    List<MediaModel> list;
    LayoutInflater inflater;

    public ImagePagerAdapter(Context context, List<MediaModel> list) {
        this.context = context;
        this.list = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned; the cast requires pager_item's
        // root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);

        Glide.with(context)
                .load(list.get(position).getMedia_path())
                .placeholder(R.drawable.ic_image_placeholder)
                .into(imageView);

        // The page has to be added to the container here, because PagerAdapter leaves that to
        // instantiateItem.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

}
