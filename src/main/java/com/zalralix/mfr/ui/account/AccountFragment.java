/*
 * Builds the account screen. It shows a register button only while the activity's authentication
 * object reports no signed-in user, and it shows a text naming the account type derived from the
 * shared role number in MainActivity. Both are set once when the view is created, so a later
 * sign-in or role change shows only after the view is recreated.
 */
package com.zalralix.mfr.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

public class AccountFragment extends Fragment {
    public AccountFragment() {
        // Required empty public constructor
    }

    View mainView = null;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_account, null);
        setUpButton();
        setUpDetail();
        return mainView;
    }

    public void setUpButton() {
        Button detailB = (Button) mainView.findViewById(R.id.register_btn);
        // When mAuth is null the button keeps whatever visibility the layout gives it; INVISIBLE
        // still keeps its space in the layout, unlike GONE.
        if (((MainActivity)getActivity()).mAuth != null) {
            if (((MainActivity) getActivity()).mAuth.getCurrentUser() == null)
                detailB.setVisibility(View.VISIBLE);
            else
                detailB.setVisibility(View.INVISIBLE);
        }
    }

    public void setUpDetail() {
        TextView detail = (TextView) mainView.findViewById(R.id.detail);
        String userRole = "";
        // Roles 1 to 3 map to named types and any other value, including 0 or a negative one,
        // falls to Basic; for role 2 the text becomes "Account type", a blank line, then
        // "Manager".
        switch(MainActivity.mUserRole) {
            case 1: {
                userRole = "Technician";
                break;
            }
            case 2: {
                userRole = "Manager";
                break;
            }
            case 3: {
                userRole = "Manufacturer";
                break;
            }
            default:
                userRole = "Basic";
                break;
        }

        String newText = "Account type \n\n" + userRole;

        detail.setText(newText);

    }

}
