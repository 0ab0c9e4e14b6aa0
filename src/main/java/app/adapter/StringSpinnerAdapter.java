/*
 * Shows a list of strings in a spinner, drawing the selected item from the item_spinner layout's
 * title view. The drop-down rows come from ArrayAdapter's default handling of the resource ids
 * given to the constructor.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.smart.remotecontrol.cast.R;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;

    public StringSpinnerAdapter(@NonNull Activity activity, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(activity,resource, textViewResourceId, objects);
        inflater = activity.getLayoutInflater();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String value = getItem(position);
        // With a null root the attach flag has no effect, and the inflated layout itself is
        // returned.
        convertView = inflater.inflate(R.layout.item_spinner, null, true);
        TextView txtName = convertView.findViewById(com.castsdk.R.id.title);
        txtName.setText(""+value);
        return convertView;
    }
}
