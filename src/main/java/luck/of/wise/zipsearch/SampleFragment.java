/*
 * Shows the string passed under the "label" argument in its text view once views are bound.
 */
package luck.of.wise.zipsearch;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_sample)
public class SampleFragment extends Fragment {
	
	@ViewById
  	TextView labelText;
	
	@AfterViews
	void afterViews(){
		
		// Needs an arguments bundle; a missing "label" key gives null.
		String label = getArguments().getString("label");
		
		labelText.setText(label);
		
	}
	

}
