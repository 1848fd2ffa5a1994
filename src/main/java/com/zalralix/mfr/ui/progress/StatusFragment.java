/*
 * Shows a machine's status as a GraphView ring plus start, stop and RA buttons and phase labels,
 * all driven by the hosting MainActivity. onCreateView looks up the views; onResume registers this
 * fragment as the activity's status and orientation listener, rebuilds the graph in drawGraph,
 * then fills it in updateStatusView. Each status callback reads the activity's currStatus and
 * pushes time level, color shade, phase text and button states into the graph and views.
 * Orientation callbacks only resize the existing graph, and onDestroy clears both listeners.
 */
package com.zalralix.mfr.ui.progress;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

import java.util.ArrayList;

public class StatusFragment extends Fragment implements  MainActivity.OnStatusReadyListener, MainActivity.OnOrientationChListener  {

	private View mainView  = null;
	private LinearLayout mainLayout  = null;
	public ProgressBar mProgress  = null;

	public Button startButton = null;
	public Button stopButton  = null;
	public Button raButton    = null;

	/**
	 * Static, so one graph is shared by every instance of this fragment; drawGraph replaces it,
	 * and most methods check it for null first.
	 */
	public static GraphView graphView;
	/**
	 * emulates a running cycle by moving the outer ring
	 */
	CountDownTimer waitTimer;
	/**
	 * Set from the activity's statusIsReading in onCreateView, copied into the graph by drawGraph
	 * and changed by refreshUI.
	 */
	public boolean doorLocked = false;
	
	public TableRow labelRow = null; public TableRow labelRowSub = null;
	public TextView label = null;    public TextView labelSub = null;
	public TextView labelOpMode = null;
	
	/**
	 * Recomputed from display metrics by drawGraph and screenOrientationChanged, so these starting
	 * values are only used before the first call.
	 */
	static int graphWidth = 1000;
	static int graphHeight = 440;
	/**
	 * The countdown timer wraps the ring level back to 0 once it passes this value.
	 */
	static int pictureSize   = 400;  // to move outer ring
	
	/**
	 * Snapshot of the activity's status, refreshed on each updateStatusView call.
	 */
	com.zalralix.mfr.Status currSt;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setArguments(Bundle args) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not taken from a
		// container.
		View linLayout = inflater.inflate(R.layout.graph_layout,null);
		mainLayout =   linLayout.findViewById(R.id.layout0);
		mainView = linLayout;
		
		startButton = (Button) linLayout.findViewById(R.id.start_updates_status);
		stopButton  = (Button) linLayout.findViewById(R.id.stop_updates_status);
		raButton    = (Button) linLayout.findViewById(R.id.ra_on_off);
		mProgress   = (ProgressBar) linLayout.findViewById(R.id.progress);   //      spinner waiting data

		labelRow = (TableRow) linLayout.findViewById(R.id.tableRow1);
		label    = (TextView) linLayout.findViewById(R.id.textPhase);
		labelRowSub = (TableRow) linLayout.findViewById(R.id.tableRow11);
		labelSub    = (TextView) linLayout.findViewById(R.id.textPhaseSub);
		labelOpMode     = (TextView) linLayout.findViewById(R.id.op_mode);

		// The text "..." is a placeholder until updateStatusView sets the real label through
		// setUpButtons.
		if (((MainActivity)getActivity()).statusIsReading == false) {
			startButton.setText("...");  doorLocked = false;
		} else {
			startButton.setText("Pause");  doorLocked = true;
		}

		return linLayout;
	}
	
	/**
	 * started 1 gives Pause with RA enabled; otherwise time 0 gives Start with RA disabled and any
	 * other time gives Resume, e.g. started 0 and time 120 give Resume with RA enabled.
	 */
	public void setUpButtons(int time, int started) {
		if (started==1){
			startButton.setText("Pause");
			raButton.setEnabled(true);
		} else {
		  if(time==0) {  startButton.setText("Start");  raButton.setEnabled(false);   }
		  else {  startButton.setText("Resume");  raButton.setEnabled(true);   }
		}
	}
	
	/**
	 * 0 shows "RA ON" and clears the sub label, 1 shows "RA OFF" with "+RA", 2 shows "RA ON" with
	 * "Reversing on hold"; any other non-zero value only enables the button, and 0 leaves its
	 * enabled state as setUpButtons left it.
	 */
	public void setUpRAButton(int raSequence){
	    if (raSequence == 0) {
		   raButton.setText("RA ON");
		   if (graphView!=null)  graphView.phaseLabelSub.setText("");
		} else {
		  raButton.setEnabled(true);
		  if (raSequence == 1) {  
			 raButton.setText("RA OFF");  
			 if (graphView!=null)  {
				graphView.phaseLabel.setText(graphView.phaseLabel.getText());
				graphView.phaseLabelSub.setText("+RA");  
			 }
		  } 
		  if (raSequence == 2) {
			 raButton.setText("RA ON");
			 if (graphView!=null)  {
				graphView.phaseLabel.setText(graphView.phaseLabel.getText());
				graphView.phaseLabelSub.setText("Reversing on hold");   
			 }
		  }
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).setOnStatusReadyListener(this);
		((MainActivity)getActivity()).setOnOrientationChListener(this);
		
	    //set layout params for graph view,  they can change
		drawGraph();
		updateStatusView();
	}
	
	private void drawGraph() {
	 // The static graph may still be attached from an earlier call, so the layout is emptied
	 // before a new graph is added.
	 if (graphView!=null) mainLayout.removeAllViewsInLayout();
	 DisplayMetrics metrics = getResources().getDisplayMetrics();
	 int typeView = 0;
	 if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
		// The fifth argument is 1 in landscape and 0 in portrait; the phase labels are handed to
		// the graph, which later writes to them.
		graphView = new GraphView(getActivity(), false, typeView, metrics, 1, label, labelSub);
	 } else {
		graphView = new GraphView(getActivity(), false, typeView, metrics, 0, label, labelSub);
	 }
	 graphView.mDensity = metrics.density;
	 if (metrics.density>0)  {
	 }

     graphView.graphType = 10;  // tapping the graph toggles between 10 and 11
	 // Pixel sizes are multiplied by density, e.g. 1080x1920 at density 3 gives 3240x5760.
	 graphWidth  = metrics.widthPixels / 1;
	 graphHeight = metrics.heightPixels;
	 graphWidth = (int) (graphWidth * metrics.density);
	 graphHeight = (int) (graphHeight * metrics.density);
	 if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
		graphView.isLandscape = true; 
		graphWidth  = metrics.heightPixels; 
		graphHeight = metrics.widthPixels;
		graphWidth = (int) (graphWidth * metrics.density);
		graphHeight = (int) (graphHeight * metrics.density);
	 } else  graphView.isLandscape = false;
	 
	 // Landscape swaps width and height twice, so both branches end up with a width of
	 // widthPixels*density and a height of heightPixels*density.
	 if (!graphView.isLandscape)
	   graphView.setLayoutParams(new LinearLayout.LayoutParams(graphWidth,graphHeight));
	  else 
	   graphView.setLayoutParams(new LinearLayout.LayoutParams(graphHeight/1,graphWidth/1));
	 
	 mainLayout.addView(graphView);
	 graphView.doorLocked = doorLocked;
	 graphView.invalidate();
	 
	 // Each tap flips graphType between 10 and 11 and redraws.
	 graphView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		  if(graphView.graphType==11) {
			  graphView.graphType=10;
			}
		  else {
			  graphView.graphType=11;
			}
		  graphView.invalidate();
		}
		});
	}

	
	@Override
	public void onStatusReadyToShow() {
		updateStatusView();
	}
	
	private void invalidateTimer() {
		if (waitTimer != null) {
	      waitTimer.cancel();
		}
		// Cleared even after cancelling so later null checks see no timer.
		waitTimer = null;
	}

	/**       
	 *  emulates the working state by advancing the ring level and restarting itself when finished  */
	private void setCountDownTimer() {
		// 5000 ms with 10 ms ticks adds about 500 steps per run, and onFinish starts a new run, so
		// the ring keeps cycling. A level of 400 plus 1 gives 401, which is above pictureSize and
		// resets to 0.
		int levelStep = 1;
		waitTimer = new CountDownTimer(5000, 10) {   //make a cycle  progress bar

			public void onTick(long millisUntilFinished) {
			  graphView.level = graphView.level+levelStep;
			  if (graphView.level>pictureSize) { // full ring, then restart cycle
				  graphView.level = 0; 
			  }
			  graphView.invalidate();
			}

			public void onFinish() {
				invalidateTimer();
			    setCountDownTimer();
			}
		}.start();
	}
	
	@Override
	public void onDestroy() {
		((MainActivity)getActivity()).setOnStatusReadyListener(null);
		((MainActivity)getActivity()).setOnOrientationChListener(null);
		super.onDestroy();
	}

	@Override
	public void screenOrientationChanged(boolean isLandscape) {
		if (isLandscape==false) 
		 {Log.w("PRF", "callbackOrientationCh call  PORT");}
		else
		 {Log.w("PRF", "callbackOrientationCh call  LAND");}
		
		// No graph yet means there is nothing to resize; drawGraph sizes it when it is created.
		if (graphView==null) return;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int configOr = getResources().getConfiguration().orientation;
		if (graphView!=null)  {
		  if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			graphView.isLandscape = true; 
			graphWidth  = metrics.heightPixels; 
			graphHeight = metrics.widthPixels;
			graphWidth = (int) (graphWidth * metrics.density);
			graphHeight = (int) (graphHeight * metrics.density);
		  } else {
			graphView.isLandscape = false; 
			graphWidth  = metrics.widthPixels;
			graphHeight = metrics.heightPixels;
			graphWidth = (int) (graphWidth * metrics.density);
			graphHeight = (int) (graphHeight * metrics.density);
		  }
		  if (!graphView.isLandscape)  
		    graphView.setLayoutParams(new LinearLayout.LayoutParams(graphWidth,graphHeight));
		   else 
		    graphView.setLayoutParams(new LinearLayout.LayoutParams(graphHeight/1,graphWidth/1));
		  graphView.invalidate();	
		}
	}
	
	public void updateStatusView() {
		// Guards against a detached fragment and against being called before drawGraph.
		if (getActivity() == null) return;
		if (graphView==null) return;

		((MainActivity)getActivity()).showProgressBar(false);
		mProgress.setVisibility(View.INVISIBLE);
		graphView.setVisibility(View.VISIBLE);
		currSt = ((MainActivity)getActivity()).currStatus;

		labelOpMode.setText("");  
		// Mode 3 shows Service, 1 shows Economizer, and any other mode leaves the label blank.
		if (currSt.getOpMode()  ==   3) labelOpMode.setText("Service");
		if (currSt.getOpMode()  ==   1) labelOpMode.setText("Economizer");
		
		int startedFlag = currSt.getStarted1();
		setUpButtons(currSt.getTime(),startedFlag);
		int timeUnit = (int) GraphView.kTIME_UNIT;
		int levelMax = (int) GraphView.LEVEL_MAX_VALUE;
		// levelToShow comes out as level/10 after truncation, e.g. time 1234 gives level 1234 and
		// levelToShow 123.
		graphView.level = currSt.getTime()*1;
        graphView.levelToShow =  (int) (graphView.level * ((float)(levelMax-(timeUnit*0))/levelMax)/10);
	    
		// inputs as a 16-character binary string, zero-padded on the left
		String inputs = String.format("%16s", Integer.toString( currSt.getInputs(), 2 )).replace(" ", "0");
		// Checked in order: running wins; then bit 7 clear gives blue; bit 7 set with bit 10 clear
		// gives green; then bit 6 or 11 set gives red. If none match, the previous shade stays.
		if (currSt.getStarted1()==1) {
			graphView.colorShade = "normal";
		} else if (inputs.charAt(8)=='0') {
		  graphView.colorShade = "blue";
		} else if (inputs.charAt(8)=='1' && inputs.charAt(5)=='0') {
		  graphView.colorShade = "green";
		} else if (inputs.charAt(9)=='1' || inputs.charAt(4)=='1') {
		  graphView.colorShade = "red";
		}

		graphView.currentPhaseNumber= currSt.phase;
		if (graphView.phaseLabel != null) {
		  int indicCMD = currSt.getIndicatorCmd1();
		  graphView.phaseLabel.setText( indicatorCmdForInt(indicCMD)  );
		}
		graphView.invalidate();
		setUpRAButton(currSt.getRaSequence1());
		
		// Small and normal screens in landscape right-align the phase labels; all other cases
		// center them.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (graphView.isLandscape) {
		  if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
			  screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			   labelRow.setGravity(Gravity.RIGHT);
			   label.setGravity(Gravity.RIGHT);
			   labelRowSub.setGravity(Gravity.RIGHT);
			   labelSub.setGravity(Gravity.RIGHT);
		  } else {
			   labelRow.setGravity(Gravity.CENTER);
			   label.setGravity(Gravity.CENTER);
			   labelRowSub.setGravity(Gravity.CENTER);
			   labelSub.setGravity(Gravity.CENTER);
		  }
		} else {
		   labelRow.setGravity(Gravity.CENTER);
		   label.setGravity(Gravity.CENTER);
		   labelRowSub.setGravity(Gravity.CENTER);
		   labelSub.setGravity(Gravity.CENTER);
		}
		
	}
	
	/**
	 * Maps an indicator index to text: 5 gives "Done!", 4 gives an empty string, and 10 or more
	 * gives " ". A negative index makes get throw IndexOutOfBoundsException. The list is rebuilt
	 * on every call.
	 */
	public static String indicatorCmdForInt(int indicator) {
		ArrayList<String> mModes = new ArrayList<String>();
		mModes.add(" "); //default inscription
		mModes.add("Door Open");
		mModes.add("Awt Payment");
		mModes.add("Awt Door Lock");
		mModes.add("Working");
		mModes.add("Done!");
		mModes.add("Error");
		mModes.add("Pause");
		mModes.add("Water inside");
		mModes.add("Drain problem");
		if (indicator>=mModes.size()) {
			return " "; 
		} else {
		 if (indicator==4) {
			return ""; 
		 } else return mModes.get(indicator);
		}
	}

	/**
	 * graphView must already exist. stopped true unlocks and shows Start, false locks and shows
	 * Pause, and a null Boolean throws on unboxing.
	 */
	public void refreshUI(Boolean stopped) {
		if (stopped) {
			doorLocked = false;
			graphView.doorLocked = false;
			startButton.setText("Start");
		} else {
			doorLocked = true;
			graphView.doorLocked = true;
			startButton.setText("Pause");	
		}
	}

	/**
	 * Marks the ring as undefined and the start button as N/A when no usable status is available.
	 */
	public void showRingUndefined() {
		if (graphView!=null) {
			graphView.colorShade = "undefined";
			graphView.invalidate();
		}
		startButton.setText("N/A");
	}

	
	/**
	 * The background step does nothing; onPostExecute runs on the UI thread and only triggers a
	 * redraw of the shared graph.
	 */
	private class RedrawGraph extends AsyncTask <Canvas, Void, Void> {

        @Override
		protected Void doInBackground(Canvas... arg0) {
			return null;
        }

        // onPostExecute redraws the graph
        @Override
        public void onPostExecute(Void result) {            
        	graphView.invalidate();
		}
    }
		
}
