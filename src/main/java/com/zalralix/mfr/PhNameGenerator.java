/*
 * Builds a cached list of display labels for the phases of the current program, numbering labels
 * that repeat. findPhaseNames reads start times and name codes from the database into the static
 * arrays, maps each code to a fixed label through phaseNameForInt, then adds suffixes to
 * duplicates. The result stays in static phNamesList until refreshPhaseNames clears it.
 * setActivity must be called first, or findPhaseNames returns without doing anything.
 */
package com.zalralix.mfr;

import java.util.ArrayList;

public class PhNameGenerator {

	public static int[] materialTimes;
	public static String[] materialNames;
	public static ArrayList<String> phNamesList;
	MainActivity activity = null;
	public ArrayList<String> listIndexedWork = null;

	public void setActivity(MainActivity activity){
		this.activity = activity;
	}

	
	public void refreshPhaseNames(){
		// Clearing the cache makes the next findPhaseNames call reload from the database.
		phNamesList = null;
	}
	
	public void findPhaseNames(){
		if(activity == null) return;
		// A non-empty cached list is reused without touching the database.
		if(phNamesList != null && phNamesList.size() > 0) return;
		
		PhDataBaseConnector db = new PhDataBaseConnector(activity);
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
        materialTimes = new int[count];
        materialNames = new String[count];
        listIndexedWork = new ArrayList<String>();
        ArrayList<String> copyMaterialNamesListFinal = new ArrayList<String>();
        for(i=0;i<count;i++){
        	// Assumes the times list is at least as long as the names list.
        	materialTimes[i] = (Integer) timesObjects[i];
        	materialNames[i] = (String) namesObjects[i];
        	// materialNames[i] is set on the line above, and phaseNameForInt reads it, so this
        	// order matters.
        	listIndexedWork.add(PhNameGenerator.phaseNameForInt(i));
        	copyMaterialNamesListFinal.add(PhNameGenerator.phaseNameForInt(i));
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

    	phNamesList = listIndexedWork;
		
	}
	
	/**
	 * Name codes are decimal strings; a non-numeric code throws NumberFormatException. i wraps by
	 * the array length, and the code wraps by the ten labels, so "13" gives 3, which is "Wash".
	 */
	public static String phaseNameForInt(int i){
		if(materialNames == null) return "";
		if(materialNames.length == 0) return "";
		String[] phNames = {"Starting","Pre-Wash","Drain","Wash","Spin","F. Spin","Rinse","Tumbling","Stopping","Done!"};
		return phNames[Integer.parseInt(materialNames[i%materialNames.length])%phNames.length];
	}	
}
