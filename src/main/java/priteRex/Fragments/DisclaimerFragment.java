/*
 * Shows the disclaimer layout and closes it again: its close button pops the fragment back stack,
 * which returns to whatever screen added this page.
 */
package priteRex.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.businessbroker.businessbroker.R;

/**
 * Disclaimer page opened from the help screen; its close button pops it.
 */
public class DisclaimerFragment extends Fragment implements View.OnClickListener {

    public DisclaimerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_disclaimer, container, false);
        Button closeBtn = v.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Pops the newest back stack entry, so this page only closes if the transaction that
        // showed it was added to the back stack.
        getFragmentManager().popBackStack();
    }
}
