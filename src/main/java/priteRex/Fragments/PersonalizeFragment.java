package priteRex.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.businessbroker.businessbroker.R;

/**
 * Shown over the new results after the first-run quiz: says the results follow the answers, and
 * its button pops it to show them.
 */
public class PersonalizeFragment extends Fragment implements View.OnClickListener {

    public PersonalizeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personalize, container, false);
        Button resultsBtn = v.findViewById(R.id.resultsBtn);
        resultsBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        getFragmentManager().popBackStack();
    }
}
