/*
 * Shows the current program's phases as a single-choice list and returns the chosen row. onCreate
 * repeats the labelling done in PhNameGenerator using this class's own static arrays, then builds
 * each row from its index, label and start time. The row named by the "phase" extra starts
 * checked. A click returns the position under "result" and the label under "phaseName", then
 * closes.
 */
package com.zalralix.mfr;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class PhaseListActivity extends ListActivity {
	
	public static int[] materialTimes;
	public static String[] materialNames;
	public ArrayList<String> listIndexedWork = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phase_list);
        PhDataBaseConnector db = new PhDataBaseConnector(this);
        int currentProgId = db.getCurrentProgId();
		
		//get phases
		ArrayList<Integer> timesList = db.getPhaseTimesArrayForProgId(currentProgId);
		ArrayList<String> namesList = db.getPhaseNamesArrayForProgId(currentProgId);		
		Object[] timesObjects = timesList.toArray();
		Object[] namesObjects = namesList.toArray();
		
		
		int count = namesObjects.length;
        int i = 0;
        int j = 0;
        final ArrayList<String> materialNamesListFinal = new ArrayList<String>();
        // Static arrays are overwritten on each onCreate, and phaseNameForInt and percentForInt
        // read them.
        materialTimes = new int[count];
        materialNames = new String[count];
        listIndexedWork = new ArrayList<String>();
        ArrayList<String> copyMaterialNamesListFinal = new ArrayList<String>();
        for(i=0;i<count;i++){
        	materialTimes[i] = (Integer) timesObjects[i];
        	materialNames[i] = (String) namesObjects[i];
        	// materialNames[i] is assigned just above, which phaseNameForInt needs.
        	listIndexedWork.add(phaseNameForInt(i));
        	copyMaterialNamesListFinal.add(phaseNameForInt(i));
        }
        String[] phNames = {"Starting","Pre-Wash","Drain","Wash","Spin","F. Spin","Rinse","Tumbling","Stopping","Done!"};
        // number phase names that occur more than once
    	for(i=0;i<10;i++){
    		int templateIndexValue = 0;
    		for(j=0;j<listIndexedWork.size();j++){
    			if(listIndexedWork.get(j).equalsIgnoreCase(phNames[i])){
    				templateIndexValue++;
    				if(templateIndexValue == 1){
    					copyMaterialNamesListFinal.remove(listIndexedWork.get(j));
    					if(copyMaterialNamesListFinal.contains(listIndexedWork.get(j))){
    						listIndexedWork.set(j,listIndexedWork.get(j) + " " + templateIndexValue);
    	    			}
    					else{
    						listIndexedWork.set(j,""+ listIndexedWork.get(j));
    					}
    				}else if(templateIndexValue > 1){
        	    		//if more than one material, then index material
        	    		listIndexedWork.set(j, listIndexedWork.get(j) + " " + templateIndexValue);
    				}
    			}
    		}
    	}
    	//size must match namesObjects and not copyMaterialsNamesListFinal!
    	if(listIndexedWork.size() == namesObjects.length){
        	for(i=0;i<namesObjects.length;i++){
        		float percent = percentForInt(i);
        		// The start time passes through a float and back to an int unchanged.
        		int mmss = (int) percent;
            	String time = timeStringForInt(mmss);
            	// Example: row 0 labelled "Starting" becomes "0. Starting (" + the Utils.intToMMSS
            	// text + ")".
            	materialNamesListFinal.add(i+". "+listIndexedWork.get(i)+" ("+time+")");
            }
    	}
    	
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, materialNamesListFinal);
        setListAdapter(adapter);
        
        getListView().setItemsCanFocus( true );
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        //Try to set selected row
        int id = this.getIntent().getExtras().getInt("phase",0);
        // Out-of-range ids, such as -1 or any id when the list is empty, leave no row checked.
        if(id >= 0 && id < adapter.getCount()){
        	getListView().setItemChecked(id, true);
        	getListView().setSelection(id);
        }
        
    }
    
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	Intent intent = new Intent();
        intent.putExtra("result", position);
        // Positions match listIndexedWork indexes because the adapter rows were built from it in
        // the same order.
        intent.putExtra("phaseName", listIndexedWork.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
	
	/**
	 * Same mapping as PhNameGenerator.phaseNameForInt, but it reads this class's materialNames.
	 */
	public static String phaseNameForInt(int i){
		if(materialNames == null) return "";
		if(materialNames.length == 0) return "";
		String[] phNames = {"Starting","Pre-Wash","Drain","Wash","Spin","F. Spin","Rinse","Tumbling","Stopping","Done!"};
		return phNames[Integer.parseInt(materialNames[i%materialNames.length])%phNames.length];
		
	}
	public static float percentForInt(int i){
		// i wraps by the array length; an empty array makes the modulo divide by zero.
		return materialTimes[i%materialTimes.length];
	}
	
	public String timeStringForInt(int i){
		return Utils.intToMMSS(i);
	}
}
