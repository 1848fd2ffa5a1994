/*
 * Shows a list of help topics taken from the help_list string array and, when a row is tapped,
 * asks the host activity's navController to open the help page for that row. The host must be
 * MainActivity, because the click handler casts getActivity() to it and reads its navController
 * and currentBundle. The bundle passed to each destination is MainActivity's, not the one this
 * fragment keeps.
 */
package com.zalralix.mfr.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

/**
 * Help menu list. Tapping a row navigates through the host MainActivity's navController and passes
 * on MainActivity's currentBundle.
 */
public class AboutFragNew extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the savedInstanceState given to onCreateView; onItemClick does not read it and uses
     * MainActivity's bundle instead.
     */
    Bundle currentBundle=null;
    View currentView = null;

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // getListView() in onViewCreated depends on this layout holding the list view that
        // ListFragment looks for.
        View view = inflater.inflate(R.layout.diag_list_fragment, container, false);
        currentBundle = savedInstanceState;
        currentView = view;

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each help_list entry becomes one row drawn with diag_list_item. Rows are routed only by
        // index, so the array order must match the position checks in onItemClick.
        setListAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.help_list, R.layout.diag_list_item));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 5 each map to one navigation action, and any later row does nothing. The
        // numeric suffixes of the action ids do not follow row order, so keep each row paired with
        // its action when reordering.
        if(position==0){
            ((MainActivity)getActivity()).navController.navigate(
                    R.id.action_firstHelpFragment_to_secondHelpFragment,
                    ((MainActivity)getActivity()).currentBundle
            );
        }
        if(position==1){
            ((MainActivity)getActivity()).navController.navigate(
                    R.id.action_firstHelpFragment3_to_secondHelpFragment3,
                    ((MainActivity)getActivity()).currentBundle
            );
        }
        if(position==2){
            ((MainActivity)getActivity()).navController.navigate(
                    R.id.action_firstHelpFragment1_to_secondHelpFragment1,
                    ((MainActivity)getActivity()).currentBundle
            );
        }
        if(position==3){
            ((MainActivity)getActivity()).navController.navigate(
                    R.id.action_firstHelpFragment2_to_secondHelpFragment2,
                    ((MainActivity)getActivity()).currentBundle
            );
        }
        if(position==4){
            ((MainActivity)getActivity()).navController.navigate(
                    R.id.action_firstHelpFragment7_to_secondHelpFragment7,
                    ((MainActivity)getActivity()).currentBundle
            );
        }
        if(position==5){
            ((MainActivity)getActivity()).navController.navigate(
                    R.id.action_firstHelpFragment4_to_secondHelpFragment4,
                    ((MainActivity)getActivity()).currentBundle
            );
        }
    }

    public void onDiagramReadyToShow(){

    }
}
