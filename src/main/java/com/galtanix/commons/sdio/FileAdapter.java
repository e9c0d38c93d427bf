/*
 * Renders File entries as list rows from the sdio_file layout, showing the name with a folder or
 * file icon on its left. ArrayAdapter holds the array and supplies getItem and sort; this class
 * only builds the views.
 */
package com.galtanix.commons.sdio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds.Drawables;
import com.galtanix.commons.ResourceIds.Ids;
import com.galtanix.commons.ResourceIds.Layouts;

import java.io.File;

public class FileAdapter extends ArrayAdapter<File> {

    private LayoutInflater inflater;

    public FileAdapter(Context context, File[] objects) {
        // The -1 resource id is never used, because getView is overridden and inflates its own
        // layout.
        super(context, -1, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and only the icon and text are reset below, so
        // both must be set on every call.
        if (convertView == null)
            convertView = inflater.inflate(Layouts.sdio_file, parent, false);

        File item = getItem(position);

        TextView label = ((TextView) convertView.findViewById(Ids.sdio_file_label));

        label.setCompoundDrawablesWithIntrinsicBounds(item.isDirectory() ? Drawables.sdio_folder : Drawables.sdio_file, 0, 0, 0);
        label.setText(item.getName());

        return convertView;
    }
}
