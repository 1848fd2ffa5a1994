/*
 * Lists the diagram choices for the current model and starts the matching download in MainActivity
 * when one is tapped. A tap records the position in a static field, sets the activity's
 * showFullDiagram and showRevDiagram flags, clears isDiagramShown and calls downloadProgram or
 * downloadReversing. When the activity reports that data is ready through one of the two listener
 * callbacks, the fragment navigates to the destination picked by the stored position and
 * MainActivity.currentModelID. The flag lets a single tap lead to at most one navigation. The
 * listeners are registered in onResume and cleared in onDestroy.
 */
package com.zalralix.mfr.ui.diagram;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

public class DiagListFragNew extends ListFragment implements AdapterView.OnItemClickListener,
                                                                        MainActivity.OnDiagramReadyListener,
                                                                        MainActivity.OnRevDiagramReadyListener
                                                                        {

    /**
     * Saved state and root view from the last onCreateView.
     */
    Bundle currentBundle = null;
    View currentView = null;

    public DiagListFragNew() {

    }

    /**
     * Static, so the last tapped row is kept across instances; -1 until the first tap.
     */
    public static int currentPositionSelected = -1;

    /**
     * Cleared by every tap and set by the first ready callback afterwards, so further callbacks
     * for the same tap do not navigate again.
     */
    public static boolean isDiagramShown = false;


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.diag_list_fragment, container, false);
        currentBundle = savedInstanceState;

        currentView = view;
        return view;
    }




    /**
     * Reverse-diagram data is ready. Only model 1 navigates, passing the activity's currentBundle;
     * the flag is set even when nothing navigates, so later callbacks wait for the next tap.
     */
    @Override
    public void onRevDiagramReadyToShow() {

        if (!isDiagramShown) {
            isDiagramShown = true;



        // The activity flags are set before navigating so the destination shows only the reverse
        // diagram.
        if (MainActivity.currentModelID == 1) {

            ( (MainActivity) getActivity()).showFullDiagram = false;
            ( (MainActivity) getActivity()).showRevDiagram = true;

            ((MainActivity) getActivity()).navController.navigate(R.id.action_firstRevFragment_to_secondRevFragment, ((MainActivity) getActivity()).currentBundle);
        }

        }
    }


    @Override
    public void onDiagramReadyToShow() {

        // Full or program diagram data is ready. Position 0 leads to the full diagram and position
        // 1 to the program diagram, each with a separate action for model 2 and model 1. Position
        // 2, or no tap yet, marks the flag but does not navigate.
        Log.w("DL", "onDiagramReadyToShow()");
        if (!isDiagramShown) {
            isDiagramShown = true;

        if (currentPositionSelected == 0) {

            if (MainActivity.currentModelID == 2) {
                ((MainActivity) getActivity()).navController.navigate(R.id.action_firstFullFragment_to_secondFullFragment, ((MainActivity) getActivity()).currentBundle);
            }

            if (MainActivity.currentModelID == 1) {
                ( (MainActivity) getActivity()).navController.navigate(R.id.action_firstFull1Fragment_to_secondFull1Fragment, ((MainActivity)
                        getActivity()).currentBundle);
            }


            return;
        }
        if (currentPositionSelected == 1) {

            if (MainActivity.currentModelID == 2) {


                ( (MainActivity) getActivity()).navController.navigate(R.id.action_firstFragment_to_secondFragment, ((MainActivity) getActivity()).currentBundle);

            }
            if (MainActivity.currentModelID == 1) {

                ( (MainActivity) getActivity()).navController.navigate(R.id.action_first1Fragment_to_second1Fragment,
                        ((MainActivity) getActivity()).currentBundle);

            }



            return;
        }
        }
    }


    /**
     * Listeners are attached on every resume, so callbacks reach only a fragment that has been
     * resumed at least once.
     */
    public void onResume() {
        super.onResume();
        ( (MainActivity) getActivity()).setOnDiagramReadyListener(this);
        ( (MainActivity) getActivity()).setOnRevDiagramReadyListener(this);
    }

    /**
     * Clearing both listeners stops the activity from calling into a destroyed fragment.
     */
    @Override
    public void onDestroy( ) {

        ( (MainActivity) getActivity()).setOnDiagramReadyListener(null);
        ( (MainActivity) getActivity()).setOnRevDiagramReadyListener(null);
        super.onDestroy();
    }


    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


            // The list entries come from a string-array resource chosen by model: diagram_list for
            // model 2, diagram_list1 for model 1. Any other model id leaves the list without an
            // adapter or click handler.
            if (MainActivity.currentModelID == 2) {
                ListAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
                        R.array.diagram_list,R.layout.diag_list_item);

                setListAdapter(adapter);

                // The click handler is set on the list view itself, so this fragment's onItemClick
                // handles taps.
                getListView().setOnItemClickListener(this);
            }
            if (MainActivity.currentModelID == 1) {


                ListAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
                        R.array.diagram_list1,  R.layout.diag_list_item);

                setListAdapter(adapter);

                getListView().setOnItemClickListener(this);


            }



    }

    /**
     * Each row stores its position, clears isDiagramShown and starts a download; the ready
     * callback that follows does the navigation. Positions beyond 2 are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Row 0: full diagram. showFullDiagram is true and showRevDiagram false before the program
        // download.
        if (position == 0) {  currentPositionSelected = 0;

            ( (MainActivity) getActivity()).showFullDiagram = true;
            ( (MainActivity) getActivity()).showRevDiagram = false;
            isDiagramShown = false;
            ( (MainActivity) getActivity()).downloadProgram();
        }

        // Row 1: program diagram, with both activity flags false.
        if (position == 1) {  currentPositionSelected = 1;

            ( (MainActivity) getActivity()).showFullDiagram = false;
            ( (MainActivity) getActivity()).showRevDiagram = false;
            isDiagramShown = false;
            ( (MainActivity) getActivity()).downloadProgram();
        }

        // Row 2 fetches the reversing data; the flags are left as they are, and
        // onRevDiagramReadyToShow handles the result.
        if (position == 2) {  currentPositionSelected = 2;

            isDiagramShown = false;
            ( (MainActivity) getActivity()).downloadReversing();
        }




    }



}
