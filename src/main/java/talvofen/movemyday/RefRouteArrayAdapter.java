/*
 * Renders each goal component as a list row showing a selection count such as "3x", its name, its
 * description, its step total and an icon. getView inflates a row only when no recycled view is
 * passed in, caches the row's child views in a ViewHolder stored as the view's tag, then fills
 * them from the component at that position. The position equal to the last index of the model's
 * goal component list is drawn as an add row instead of a route.
 */
package talvofen.movemyday;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.logging.Logger;

public class RefRouteArrayAdapter extends ArrayAdapter<IGoalComponent>{
	
	public Logger logger = Logger.getLogger(this.getClass().getName());
	  private final Context context;
	  /**
	   * getView reads this list directly by row position, so row indices follow this list's order.
	   */
	  private final List<IGoalComponent> goalComponents;

	  public RefRouteArrayAdapter(Context context, List<IGoalComponent> objects) {
	    super(context, R.id.refRowLayout, objects);
	    this.context = context;
	    this.goalComponents = objects;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    // reuse views
	    if (rowView == null) {
	      LayoutInflater inflater = (LayoutInflater) context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      rowView = inflater.inflate(R.layout.ref_row_layout, parent, false);
	      // configure view holder
	      ViewHolder viewHolder = new ViewHolder();
	      viewHolder.countSetRefRoute = (TextView) rowView
					.findViewById(R.id.countSetRefRoute);
	      viewHolder.textViewRouteName = (TextView) rowView.findViewById(R.id.routeNameLabel);
	      viewHolder.textViewRouteSteps = (TextView) rowView.findViewById(R.id.routeStepLabel);
	      viewHolder.textViewRouteDescription = (TextView) rowView.findViewById(R.id.routeDescrLabel);
	      viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
	      rowView.setTag(viewHolder);
	      
	      
	    }
	    
	    
	    IGoalComponent goalComponent = goalComponents.get(position);
	    
	    ViewHolder viewHolder = (ViewHolder) rowView.getTag();
	    viewHolder.countSetRefRoute.setText(goalComponent.getCountSelectionTmp() + "x");
	    viewHolder.textViewRouteName.setText(goalComponent.getName());
	    viewHolder.textViewRouteDescription.setText(goalComponent
	        .getDescription());
	    
	 // last element, so the user can add his own routes
	    if (position == Model.getInstance().getGoalComponents().size()-1) {
	    	viewHolder.image.setImageResource(R.drawable.icon_add);
	    	viewHolder.textViewRouteSteps.setVisibility(View.INVISIBLE);
	    	viewHolder.countSetRefRoute.setVisibility(View.INVISIBLE);
	    }
	    else {
	    	viewHolder.textViewRouteSteps.setText(Util.formatInt(goalComponent.getGoalCompSteps()) + " Schritte");
	    	viewHolder.textViewRouteSteps.setVisibility(View.VISIBLE);
	    	// For example, a count of 0 hides the "0x" label and shows the grey icon, while a
	    	// count of 2 shows "2x" with the launcher icon.
	    	if (goalComponent.getCountSelectionTmp() == 0) {
	    		viewHolder.countSetRefRoute.setVisibility(View.INVISIBLE);
	    		viewHolder.image.setImageResource(R.drawable.icon_grey_64_64);
	    	}
	    	else {
	    		viewHolder.countSetRefRoute.setVisibility(View.VISIBLE);
	    		viewHolder.image.setImageResource(R.drawable.ic_launcher);
	    	}
	    }
	    
	    
	    return rowView;
	  }
	  
	  /**
	   * Holds a row's child views so getView looks them up once per inflated row, not on every
	   * bind.
	   */
	  static class ViewHolder {
		    public ImageView image;
		    public TextView textViewRouteName;
		    public TextView textViewRouteSteps;
		    public TextView textViewRouteDescription;
		    public TextView countSetRefRoute;
		  }
	  
	  
	  

}
