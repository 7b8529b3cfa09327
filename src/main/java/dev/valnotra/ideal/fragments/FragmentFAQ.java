/*
 * Shows the FAQ questions as a plain list and opens a dialog with the matching answer when one is
 * tapped. The question and answer are read at the same index from faq_array and answer_array. The
 * two resources must therefore stay in the same order, and answer_array must be at least as long,
 * or the lookup throws.
 */
package dev.valnotra.ideal.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dev.valnotra.ideal.R;

public class FragmentFAQ extends Fragment {


    private ListView faqListView;

    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_faq, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.section_faq_title));
        faqListView = getView().findViewById(R.id.faq_list_view);

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(getContext(), R.array.faq_array, android.R.layout.simple_list_item_1);

        faqListView.setAdapter(adapter);

        faqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showDialog(position);

            }
        });

    }

    /**
     * Each tap builds a new AlertDialog and keeps it in alertDialog, which the button listener
     * dismisses.
     */
    public void showDialog(int position) {

        String title = getResources().getStringArray(R.array.faq_array)[position];
        String message = getResources().getStringArray(R.array.answer_array)[position];

        alertDialog =
                new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("Chiudi",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();


        // The message TextView is looked up after show(), because the dialog's content is created
        // when it is shown. Its text size is then set to 7 points.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f);
    }
}
