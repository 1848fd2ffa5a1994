/*
 * Builds the economizer settings list for the current program. It reads phase names, phase times
 * and phase colors from the database, decodes the eco program's packed phase records, and works
 * out each phase's start and end times. The results go to a ConfigurationListAdapter. The public
 * static arrays hold shared per-phase state that the static helpers phaseNameForInt and
 * percentForInt read. onActivityCreated fills these arrays first. onResume and refreshList, which
 * MainActivity calls through the ready listener, later recompute the lists and push them into the
 * adapter that already exists.
 */
package com.zalralix.mfr.ui.economizer;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.ListFragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.EcoPhaseData;
import com.zalralix.mfr.EcoProgData;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.Utils;
import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EconomizerFragment extends ListFragment implements MainActivity.OnEconomizerReadyListener {

    /**
     * Replaced by the database value in findIsEconomizerSaved; 1 is only the value before the
     * first lookup.
     */
    public static int isEconomizerSaved = 1;
    public static String[] materialNames;
    public static int[] materialTimes;
    /**
     * Extra time per phase, taken from the eco record of a spin phase whose duration is enabled
     * and 0 for other phases. percentForInt adds up the entries of earlier phases.
     */
    public static int[] spinAddedTimes;
    /**
     * timeStart and timeEnd hold one value per phase, and the last phase gets the same start and
     * end.
     */
    public static int[] timeStart;
    public static int[] timeEnd;
    /**
     * Set to 1 only when the activity's current status reports op mode 1, otherwise 0.
     */
    public static int isEnabled = 0;

    /**
     * One letter per phase color: "w", "d", "s" or a space. findPhasesForEcoProgram checks for "s"
     * to spot spin phases.
     */
    public ArrayList<String> phasesParameters = null;
    public ArrayList<String> phasesTimes = null;
    public ArrayList<String> listIndexedWork = null;
    public ArrayList<EcoPhaseData> phasesEcoList = null;

    public EcoProgData currEcoProgData = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)getActivity()).setOnEconomizerReadyListener(this);

        PhDataBaseConnector pdbc = new PhDataBaseConnector(getActivity());

        currEcoProgData = pdbc.getCurrentEcoProgramData();

        // Starts as an empty array, so the code still runs with a zero-length result if packing
        // throws.
        byte[] packedProgram = new byte[0];
        try {
            packedProgram = JavaStruct.pack(currEcoProgData);
        } catch (StructException e) {
            e.printStackTrace();
        }

        for (int k = 0; k < packedProgram.length; k++)
        {
        }

        String programName = nameOfEcoProgram(currEcoProgData);

        int currProgId = pdbc.getCurrentProgId();
        ArrayList<Integer> phasesTimesArrayList = pdbc.getPhaseTimesArrayForProgId(currProgId);
        ArrayList<String> phasesNamesArrayList = pdbc.getPhaseNamesArrayForProgId(currProgId);
        Object phasesTimesValues[] = phasesTimesArrayList.toArray();
        Object phasesNames[] = phasesNamesArrayList.toArray();
        // The row count comes from the names list, and the times list is read with the same
        // indexes, so it must have at least as many entries.
        int size = phasesNames.length;

        ArrayList<String> nameList = new ArrayList<String>();

        // These arrays must exist before findPhasesForEcoProgram writes spinAddedTimes and before
        // percentForInt reads them.
        materialTimes = new int[size];
        materialNames = new String[size];
        spinAddedTimes = new int[size];

        timeStart = new int[size];
        timeEnd = new int[size];

        // The order matters: findPhasesParameters must fill phasesParameters before
        // findPhasesForEcoProgram uses it to choose spin times.
        findPhasesParameters();
        findPhasesForEcoProgram(currEcoProgData);
        findIsEnabled();
        findIsEconomizerSaved();


        listIndexedWork = new ArrayList<String>();

        ArrayList<String> savedPhasesNames = new ArrayList<String>();
        for (int pp=0; pp<size; pp++)
        {
            // materialNames[pp] is set before phaseNameForInt(pp) runs, because that method parses
            // this entry as a numeric phase code.
            materialTimes[pp] = (int) phasesTimesValues[pp];
            materialNames[pp] = (String) phasesNames[pp];
            listIndexedWork.add(phaseNameForInt(pp));
            // A second copy of the names; the numbering below removes entries from it to tell
            // whether a name occurs again later.
            savedPhasesNames.add(phaseNameForInt(pp));
        }

        // Number repeated phase names ("Wash 1", "Wash 2", ...); names that occur once stay unnumbered
        String standardPhases[] = {"Starting", "Pre-Wash", "Drain", "Wash", "Spin", "F. Spin", "Rinse", "Tumbling", "Stopping", "Done!"};
        for (int mm=0; mm<standardPhases.length; mm++)
        {
            int counter = 0;
            for (int tt=0; tt<listIndexedWork.size(); tt++)
            {
                if (listIndexedWork.get(tt).equalsIgnoreCase(standardPhases[mm]))
                {
                    counter++;
                    if (counter == 1)
                    {
                        // Example with Wash, Rinse, Wash. The first Wash removes one "Wash" from
                        // the copy, finds another still there and becomes "Wash 1". Rinse finds no
                        // other and stays "Rinse". The second Wash has counter 2 and becomes "Wash
                        // 2".
                        savedPhasesNames.remove(listIndexedWork.get(tt));
                        if (savedPhasesNames.contains(listIndexedWork.get(tt)))
                            listIndexedWork.set(tt, listIndexedWork.get(tt) + " " + counter);
                        else
                            listIndexedWork.set(tt, "" + listIndexedWork.get(tt));
                    }
                    else if (counter > 1)
                    {
                        listIndexedWork.set(tt, listIndexedWork.get(tt) + " " + counter);
                    }
                }
            }
        }

        // Two fixed rows come first, and the phase rows after them are numbered from 0.
        nameList.add("Top");
        nameList.add("Summary");

        phasesTimes = new ArrayList<String>();
        if (listIndexedWork.size() == size)
            for (int j=0; j<size; j++)
            {
                // The last phase has no following phase, so it shows one time and its start equals
                // its end.
                if (j == size-1)
                {
                    nameList.add("" + j + ". " + listIndexedWork.get(j));
                    phasesTimes.add(timeStringForInt((int) percentForInt(j)));

                    timeStart[j] = (int) percentForInt(j);
                    timeEnd[j] = (int) percentForInt(j);
                }
                else
                {
                    nameList.add("" + j + ". " + listIndexedWork.get(j));
                    // Example with materialTimes {0, 60, 180} and spinAddedTimes {0, 30, 0}: phase
                    // 0 spans 0 to 60, and phase 1 spans 60 to 210, because phase 1's added spin
                    // time is counted from phase 2 on.
                    phasesTimes.add(timeStringForInt((int) percentForInt(j)) + "-" + timeStringForInt((int) percentForInt(j+1)));

                    timeStart[j] = (int) percentForInt(j);
                    timeEnd[j] = (int) percentForInt(j+1);
                }
            }

        // The stored timestamp is treated as seconds since the epoch.
        String timeStamp = FullTimeStringForInteger(currEcoProgData.getTimeStamp());
        Log.w("PH", "phasesParameters.size() = " + currEcoProgData.getTimeStamp());

        Resources res = getResources();
        // The adapter receives these list references; the refresh methods later replace its fields
        // and notify it.
        setListAdapter(new ConfigurationListAdapter(getActivity(), nameList, phasesParameters, phasesTimes, programName, phasesEcoList, timeStamp, res));
    }

    @Override
    public void onEconomizerReadyToShow() {
        // MainActivity calls this through the listener registered in onActivityCreated.
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes parameters, status, eco phases and times before handing new lists to the
        // adapter. findPhasesTimes runs last because it depends on the spinAddedTimes that
        // findPhasesForEcoProgram fills. materialNames and materialTimes keep their values from
        // onActivityCreated.
        if (getListAdapter() != null)
        {
            Log.w("Blue2", "Service onResume notify adapter ----++++");

            findPhasesParameters();
            findIsEnabled();
            findIsEconomizerSaved();
            findPhasesForEcoProgram(currEcoProgData);
            findPhasesTimes();

            String programName = nameOfEcoProgram(currEcoProgData);

            ((ConfigurationListAdapter)this.getListAdapter()).nameStr = programName;
            ((ConfigurationListAdapter)this.getListAdapter()).phasesEcoList = phasesEcoList;
            ((ConfigurationListAdapter)this.getListAdapter()).phasesTimes = phasesTimes;

            ((ConfigurationListAdapter)this.getListAdapter()).notifyDataSetChanged();
        }

        ((MainActivity)getActivity()).showEconomizerMenu(true);
    }

    /**
     * Rebuilds the time strings and timeStart and timeEnd the same way onActivityCreated does,
     * sized by materialNames.
     */
    public void findPhasesTimes()
    {
        int size = materialNames.length;
        phasesTimes = new ArrayList<String>();
        for (int jj=0; jj < size; jj++)
        {
            if (jj == size-1)
            {
                phasesTimes.add(timeStringForInt((int) percentForInt(jj)));

                timeStart[jj] = (int) percentForInt(jj);
                timeEnd[jj] = (int) percentForInt(jj);
            }
            else
            {
                phasesTimes.add(timeStringForInt((int) percentForInt(jj)) + "-" + timeStringForInt((int) percentForInt(jj+1)));

                timeStart[jj] = (int) percentForInt(jj);
                timeEnd[jj] = (int) percentForInt(jj+1);
            }
        }
    }

    public void refreshList(){
        if (getListAdapter() != null)
        {
            // Returns when the fragment is detached, since the database lookups below need the
            // activity.
            if (getActivity() == null)
                return;

            PhDataBaseConnector pdbc = new PhDataBaseConnector(getActivity());
            // Reloads only the eco program, status and saved flag; phasesParameters and the phase
            // names keep their earlier values.
            currEcoProgData = pdbc.getCurrentEcoProgramData();

            findPhasesForEcoProgram(currEcoProgData);


            findIsEnabled();
            findIsEconomizerSaved();


            findPhasesTimes();

            String programName = nameOfEcoProgram(currEcoProgData);

            ((ConfigurationListAdapter)this.getListAdapter()).nameStr = programName;
            ((ConfigurationListAdapter)this.getListAdapter()).phasesEcoList = phasesEcoList;
            ((ConfigurationListAdapter)this.getListAdapter()).phasesTimes = phasesTimes;

            ((ConfigurationListAdapter)this.getListAdapter()).notifyDataSetChanged();
        }
    }

    public void findIsEnabled()
    {
        isEnabled = 0;
        if (((MainActivity)getActivity()).currStatus != null)
        {
            if (((MainActivity)getActivity()).currStatus.getOpMode() == 1)
                isEnabled = 1;
        }
    }

    public void findIsEconomizerSaved()
    {
        PhDataBaseConnector pdbc = new PhDataBaseConnector(getActivity());
        isEconomizerSaved = pdbc.getEconomizerSaved();
    }

    /**
     * Maps a phase index to a label. The index wraps modulo the number of phases, and the stored
     * numeric code is taken modulo 10. For example "13" gives 3, which is "Wash". A name that is
     * not numeric throws NumberFormatException.
     */
    public static String phaseNameForInt(int num)
    {
        if (materialNames == null)
            return "";
        if (materialNames.length == 0)
            return "";

        String pNames[] = {"Starting", "Pre-Wash", "Drain", "Wash", "Spin", "F. Spin", "Rinse", "Tumbling", "Stopping", "Done!"};
        return pNames[Integer.parseInt(materialNames[num % materialNames.length]) % 10];
    }

    /**
     * Walks the phase colors in phase order and compares each, ignoring case, with entries 2, 1
     * and 3 of ConstantsMFR.kPhaseColors. A color that matches none of them gives a space.
     */
    public void findPhasesParameters()
    {
        PhDataBaseConnector pdbc = new PhDataBaseConnector(getActivity());
        int currProgId = pdbc.getCurrentProgId();
        ArrayList<String> phasesColorsArrayList = pdbc.getPhaseColorsArrayForProgId(currProgId);
        phasesParameters = new ArrayList<String>();

        for (int j=0; j<phasesColorsArrayList.size(); j++)
        {
            if (phasesColorsArrayList.get(j).equalsIgnoreCase(ConstantsMFR.kPhaseColors[2]))
            {
                phasesParameters.add("w");
            }
            else if (phasesColorsArrayList.get(j).equalsIgnoreCase(ConstantsMFR.kPhaseColors[1]))
            {
                phasesParameters.add("d");
            }
            else if (phasesColorsArrayList.get(j).equalsIgnoreCase(ConstantsMFR.kPhaseColors[3]))
            {
                phasesParameters.add("s");
            }
            else
            {
                phasesParameters.add(" ");
            }
        }
    }

    /**
     * Start time of a phase: its own material time plus the spin time added by all earlier phases,
     * with the index wrapped modulo the phase count. Example: materialTimes {0, 60} and
     * spinAddedTimes {20, 0} give 60 + 20 = 80 for phase 1.
     */
    public static float percentForInt(int num)
    {
        int countedTimesNumber = 0;
        int numSub = num % materialTimes.length;
        for (int pp=0; pp<numSub; pp++)
        {
            countedTimesNumber += spinAddedTimes[pp];
        }

        return materialTimes[num % materialTimes.length] + countedTimesNumber;
    }

    public String timeStringForInt(int num)
    {
        return Utils.intToMMSS(num);
    }

    public void findPhasesForEcoProgram(EcoProgData ecoProgData)
    {
        PhDataBaseConnector pdbc = new PhDataBaseConnector(getActivity());
        // The eco program is reloaded from the database and replaces currEcoProgData; the argument
        // is not read.
        currEcoProgData = pdbc.getCurrentEcoProgramData();
        byte phases[] = currEcoProgData.phases;

        phasesEcoList = new ArrayList<EcoPhaseData>();

        if (phases.length > 0)
        {
            // Each phase is stored as a 4-byte record
            for (int j=0; j<phases.length; j+=4)
            {
                EcoPhaseData phaseData = new EcoPhaseData();
                byte[] onePhase = new byte[4];
                onePhase[0] = phases[j];
                onePhase[1] = phases[j+1];
                onePhase[2] = phases[j+2];
                onePhase[3] = phases[j+3];

                try {
                    JavaStruct.unpack(phaseData, onePhase);
                    phasesEcoList.add(phaseData);

                    // Only records that have a matching parameter entry set a spinAddedTimes
                    // value; any further records are still listed.
                    if ((phasesEcoList.size()-1) < phasesParameters.size())
                    {
                        if (phasesParameters.get(phasesEcoList.size()-1).equalsIgnoreCase("s"))
                        {
                            if (phaseData.getDurationEnabled() == 0)
                                spinAddedTimes[phasesEcoList.size()-1] = 0;
                            else
                                spinAddedTimes[phasesEcoList.size()-1] = phaseData.getDurationValue();
                        }
                        else
                        {
                            spinAddedTimes[phasesEcoList.size()-1] = 0;
                        }
                    }
                } catch (StructException e) {
                    // A record that fails to unpack is not added, so the next record takes its
                    // list index and its spin slot.
                    e.printStackTrace();
                }
            }
        }

        Log.w("CF", "findPhasesForEcoProgram: " + phasesEcoList.size() + " items");
    }

    /**
     * The value is in tenths of a second. Example: 36615 gives hour 1, minute 61 % 60 = 1, second
     * 3661 % 60 = 1 and tenth 5, so "01:01:01.5".
     */
    public static String TimeStringForInteger(int time)
    {
        return String.format("%02d:%02d:%02d.%01d", time/36000, time/600%60, time/10%60, time%10);
    }

    public static String FullTimeStringForInteger(int time)
    {
        // Converts seconds to milliseconds; the long literal keeps the product from overflowing
        // int. The result is formatted in the device's default time zone.
        Date d = new Date(time*1000L);
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        Date dd = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return df.format(dd);
    }

    public static String TimeStringForShort(short time)
    {
        // Hours are folded into the minutes field. Example: 725 tenths gives 0 + 1 minute, 72 % 60
        // = 12 seconds and 5 tenths, so "00:01:12.5".
        return String.format("00:%02d:%02d.%01d", (time/36000+time/600), time/10%60, time%10);
    }

    public static String TimeStringForByte(int time)
    {
        // The same formatting as TimeStringForShort, taking an int.
        return String.format("00:%02d:%02d.%01d", time/36000+time/600, time/10%60, time%10);
    }

    public String nameOfEcoProgram(EcoProgData ecoProgData)
    {
        byte[] nameBytes = ecoProgData.nameValue;
        String name = null;
        try {
            // Decodes the whole byte array, trailing bytes included. "N/A" is used only if the
            // UTF-8 charset is reported as unsupported.
            name = new String(nameBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w("CF", "Name problem");
            name = "N/A";
        }
        return name;
    }
}
