/*
 * Shows a list of sports as rows, each with a name and a checkbox, where a sport's default flag of
 * 1 means checked. The adapter and every view holder share the same list, and ticking a box writes
 * 1 or 0 back into that sport's bean, so whoever passed the list in sees the user's picks in it.
 * The setTextBlack flag only switches the name text to black.
 */
package hindi.cricket.score.UserPreferences;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.R;

import java.util.List;

public class SportSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SportSelectionAdapter.class.getSimpleName();

    /**
     * Shared with every view holder; checkbox clicks change its beans in place.
     */
    private List<SportsBean> mSportsList;

    private boolean mSetTextBlack;

    public SportSelectionAdapter(List<SportsBean> list, boolean setTextBlack) {
        mSportsList = list;
        mSetTextBlack = setTextBlack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_sport_selection_view, viewGroup, false);
        return new SportSelectViewHolder(view, mSportsList, mSetTextBlack);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SportSelectViewHolder sportHolderFeeds = (SportSelectViewHolder) holder;
        final SportsBean sport = mSportsList.get(position);
        if (sport != null) {
            final String sportName = sport.getSportName();
            final int sportDefault = sport.getSportDefault();
            if (sportName != null) {
                sportHolderFeeds.mSportName.setText(sportName);
                // Only the value 1 checks the box; 0 or any other value clears it, so a bean with
                // default 2 shows as unchecked.
                if (sportDefault == 1) {
                    sportHolderFeeds.mSportCheckBox.setChecked(true);
                } else {
                    sportHolderFeeds.mSportCheckBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mSportsList != null ? mSportsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private static class SportSelectViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final TextView mSportName;

        public final CheckBox mSportCheckBox;

        private List<SportsBean> mSportsList;

        public SportSelectViewHolder(View view, List<SportsBean> sportsList, boolean textColorBlack) {
            super(view);
            mSportsList = sportsList;
            mSportName = (TextView) view.findViewById(R.id.sport_selected_name);
            mSportCheckBox = (CheckBox) view.findViewById(R.id.sport_selected_checkbox);
            view.setOnClickListener(this);
            if (textColorBlack) {
                mSportName.setTextColor(KeedaApp.getColorRes(R.color.black));
            }
            mSportCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is
                    // not bound to a row, for example during a removal, so such clicks change
                    // nothing.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition > -1) {
                        // By the time this listener runs the checkbox has already toggled, so
                        // isChecked gives the new state that is written to the bean.
                        if (mSportCheckBox.isChecked()) {
                            mSportsList.get(adapterPosition).setSportDefault(1);
                        } else {
                            mSportsList.get(adapterPosition).setSportDefault(0);
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() > -1) {
                // A click anywhere on the row goes through the checkbox, which toggles it and runs
                // the listener above, so both paths update the bean the same way.
                mSportCheckBox.performClick();
            }
        }
    }
}
