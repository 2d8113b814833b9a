/*
 * Inflates one pager page whose content depends on the section_number argument, from 1 to 3: it
 * chooses the header and message strings, the text color and the diagram drawable. The adapter
 * assigns the public fields before the page is shown. onSaveInstanceState writes them into the
 * Bundle that onCreate reads back, so onCreateView finds them set after a recreation too.
 */
package app.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import net.quavivo.learnstudy.R;

/**
 * Builds one of three pages. Variant 0 uses the newfeat layout and strings, and any other value
 * uses the overview ones. context, sectionImages and the colors are plain fields, so they must be
 * assigned before the view is built; a page the fragment manager recreates takes them back from its
 * saved state.
 */
public final class SectionFragment extends Fragment {
    
    public int variant;
    public Context context;
    /**
     * sectionImages is indexed by section_number minus 1, so it needs at least three drawable ids,
     * one per section.
     */
    public int[] sectionImages;
    public int sectionColor1, sectionColor2, sectionColor3;

    /**
     * The no-argument constructor leaves variant at 0 and every other field unset. A fragment
     * built this way depends on onCreate restoring the fields from saved state before onCreateView
     * runs.
     */
    public SectionFragment() {
    }

    public SectionFragment(int value) {
        variant = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment receives a saved Bundle; a fresh one keeps what the adapter
        // assigned. The colors array is read at indices 0 to 2, matching the three-entry array
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            variant = savedInstanceState.getInt("variant");
            sectionImages = savedInstanceState.getIntArray("sectionImages");
            int[] colors = savedInstanceState.getIntArray("sectionColors");
            sectionColor1 = colors[0];
            sectionColor2 = colors[1];
            sectionColor3 = colors[2];
            // The context is not saved, so it is taken from the attached host again;
            // requireContext throws if the fragment is not attached.
            context = requireContext();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("variant", variant);
        outState.putIntArray("sectionImages", sectionImages);
        // The three colors are packed in page order so that onCreate can unpack them by index 0, 1
        // and 2.
        outState.putIntArray("sectionColors", new int[] {sectionColor1, sectionColor2, sectionColor3});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        switch (variant) {
          case 0: {
            View rootView = inflater.inflate(R.layout.newfeat_main, container, false);
            TextView headerText = rootView.findViewById(R.id.tv_section_header);
            TextView contentText = rootView.findViewById(R.id.tv_section_content);
            // The adapter sets section_number from 1 to 3. Any number other than 2 or 3 falls to
            // the default case and shows the first section's strings and color.
            final int variantNumber = requireArguments().getInt("section_number");
            int targetColor;
            switch (variantNumber) {
              case 2:
                headerText.setText(getString(R.string.newfeat_second_header));
                targetColor = sectionColor2;
                // The sectionColor fields hold R.color resource ids, which are passed to
                // ContextCompat.getColor with context rather than used as colors directly.
                headerText.setTextColor(ContextCompat.getColor(context, targetColor));
                contentText.setText(getString(R.string.newfeat_second_message));
                break;
              case 3:
                headerText.setText(getString(R.string.newfeat_third_header));
                targetColor = sectionColor3;
                headerText.setTextColor(ContextCompat.getColor(context, targetColor));
                contentText.setText(getString(R.string.newfeat_third_message));
                break;
              default:
                headerText.setText(getString(R.string.newfeat_first_header));
                targetColor = sectionColor1;
                headerText.setTextColor(ContextCompat.getColor(context, targetColor));
                contentText.setText(getString(R.string.newfeat_first_message));
                break;
            }
            // The message text takes the same color as the header, from whichever case ran.
            contentText.setTextColor(ContextCompat.getColor(context, targetColor));
            ImageView imageView = rootView.findViewById(R.id.iv_section_diagram);
            // The diagram is chosen by section_number minus 1; for example, section 3 reads
            // sectionImages[2]. Unlike the text switch, this has no default, so a number outside 1
            // to 3 throws ArrayIndexOutOfBoundsException.
            imageView.setBackgroundResource(sectionImages[requireArguments().getInt("section_number") - 1]);
            return rootView;
          }
          default: {
            // Same steps as variant 0, using the overview layout and strings.
            View rootView = inflater.inflate(R.layout.overview_main, container, false);
            TextView headerText = rootView.findViewById(R.id.tv_section_header);
            TextView contentText = rootView.findViewById(R.id.tv_section_content);
            final int variantNumber = requireArguments().getInt("section_number");
            int targetColor;
            switch (variantNumber) {
              case 2:
                headerText.setText(getString(R.string.overview_second_header));
                targetColor = sectionColor2;
                headerText.setTextColor(ContextCompat.getColor(context, targetColor));
                contentText.setText(getString(R.string.overview_second_message));
                break;
              case 3:
                headerText.setText(getString(R.string.overview_third_header));
                targetColor = sectionColor3;
                headerText.setTextColor(ContextCompat.getColor(context, targetColor));
                contentText.setText(getString(R.string.overview_third_message));
                break;
              default:
                headerText.setText(getString(R.string.overview_first_header));
                targetColor = sectionColor1;
                headerText.setTextColor(ContextCompat.getColor(context, targetColor));
                contentText.setText(getString(R.string.overview_first_message));
                break;
            }
            contentText.setTextColor(ContextCompat.getColor(context, targetColor));
            ImageView imageView = rootView.findViewById(R.id.iv_section_diagram);
            imageView.setBackgroundResource(sectionImages[requireArguments().getInt("section_number") - 1]);
            return rootView;
          }
        }
    }
}
