/*
 * Supplies one ImageView per entry of Model's field image id array. The count follows that array's
 * length; getItem returns null and getItemId returns 0 for every position.
 */
package talvofen.movemyday;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.logging.Logger;

public class ImageAdapter extends BaseAdapter {
	public Logger logger = Logger.getLogger(this.getClass().getName());
    private Context context;

    public ImageAdapter(Context c) {
        context = c;
    }

    public int getCount() {
        return Model.getInstance().getFieldImageIds().length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView imageView;
    	 // A recycled view is reused as is; a new one gets a square size of 65 sp converted to
    	 // pixels with the main activity's display metrics, and its image is scaled to fit inside
    	 // it.
    	 if (convertView == null) {
    		 imageView = new ImageView(this.context);
    		 int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 65, Model.getInstance().getMainActivity().getResources().getDisplayMetrics());
      		 imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
    		 imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         } else {
             imageView = (ImageView) convertView;
         }
    	
        // A failing lookup, such as a position outside the array, is logged and the view is still
        // returned; a recycled view then keeps its previous image.
        try {
        	 int resourceID = Model.getInstance().getFieldImageIds()[position];
             imageView.setImageResource(resourceID);
       } catch (Exception e) {
            logger.severe("getView(): " + e.toString());
        }
      
        return imageView;
    }
}
