/*
 * Adapts a list of match commentary items into RecyclerView rows. For each position,
 * getItemViewType picks a row type from the item's source, or from its type when the source is
 * null. onCreateViewHolder inflates the layout and holder for that type. onBindViewHolder fills
 * the holder from the same list entry. The only shared state is the list passed to the
 * constructor, which every count, type and bind call reads.
 */
package hindi.cricket.score.MatchCentre;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentaryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = CommentaryRecyclerViewAdapter.class.getSimpleName();

    /**
     * Row-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct, and a code not handled in onCreateViewHolder
     * falls to its empty-view default.
     */
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_COMMENT = 3;
    public static final int TYPE_OVER_SUMMARY = 2;
    public static final int TYPE_TWITTER = 0;
    public static final int TYPE_YOUTUBE = 4;
    public static final int TYPE_BLANK = 5;
    public static final int TYPE_DFP = 6;
    public static final int TYPE_FB = 7;

    /**
     * Held as the reference the caller passed, so any later change to the caller's list is seen on
     * the next count, type or bind call.
     */
    private final List<MatchDetailsBean.CommonComments> mCommentaryList;

    public CommentaryRecyclerViewAdapter(List<MatchDetailsBean.CommonComments> items) {
        mCommentaryList = items;
    }


    /**
     * Ball, comment, twitter and youtube rows all get the ball layout and a ViewHolderCommentary;
     * onBindViewHolder relies on this when it casts holders of TYPE_CUSTOM and TYPE_COMMENT.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        int layout_id;
        View view;

        switch (viewType) {
            case TYPE_CUSTOM:
                // use custom layout to show the commentary
                layout_id = R.layout.item_commentary_ball;
                view = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
                viewHolder = new ViewHolderCommentary(view);
                break;
            case TYPE_OVER_SUMMARY:
                // use custom layout to show the over summary
                layout_id = R.layout.item_commentary_over;
                view = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
                viewHolder = new ViewHolderOver(view);
                break;
            case TYPE_TWITTER:
            case TYPE_COMMENT:
            case TYPE_YOUTUBE:
                // Use same layout for showing twitter, comment and youtube items
                layout_id = R.layout.item_commentary_ball;
                view = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
                viewHolder = new ViewHolderCommentary(view);
                break;
            case TYPE_DFP:
                // Show an ad
                layout_id = R.layout.list_dfp;
                view = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
                viewHolder = new ViewHolderDFP(view);
                break;
            // TYPE_BLANK, which getItemViewType returns for an unrecognised source, reaches this
            // branch and becomes a plain empty View.
            default:
                Log.e(TAG, "Illegal type of commentary: onCreateViewHolder: " + viewType);
                // An empty row, since RecyclerView takes no null holder.
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
                break;
        }
        return viewHolder;
    }

    /**
     * Caches the ball layout's over, event and comment views and its outer layout, so bind does
     * not repeat findViewById; mItem is set to the bound list entry on every bind.
     */
    private static class ViewHolderCommentary extends RecyclerView.ViewHolder {
        public final TextView mOverView;
        public final TextView mCommentView;
        public final TextView mEventView;
        public final LinearLayout mCommentaryLayout;
        public MatchDetailsBean.CommonComments mItem;

        public ViewHolderCommentary(View view) {

            super(view);
            mCommentaryLayout = (LinearLayout) view.findViewById(R.id.item_commentary_layout);
            mEventView = (TextView) view.findViewById(R.id.event);
            mOverView = (TextView) view.findViewById(R.id.over);
            mCommentView = (TextView) view.findViewById(R.id.comment);
        }
    }

    // Custom ViewHolder for showing summary of over
    private static class ViewHolderOver extends RecyclerView.ViewHolder {
        public final TextView mCommentView;
        public final TextView mStrikerView;
        public final TextView mNonStrikerView;
        public final TextView mBowlerView;
        public final TextView mScoreView;
        public MatchDetailsBean.CommonComments mItem;

        public ViewHolderOver(View view) {

            super(view);
            mCommentView = (TextView) view.findViewById(R.id.summary_comment);
            mStrikerView = (TextView) view.findViewById(R.id.summary_striker_name);
            mNonStrikerView = (TextView) view.findViewById(R.id.summary_non_striker_name);
            mBowlerView = (TextView) view.findViewById(R.id.summary_bowler_name);
            mScoreView = (TextView) view.findViewById(R.id.summary_score);

        }
    }

    /**
     * adUnit is the container the ad is rendered into and is emptied on every bind; debugDFP is
     * hidden on bind.
     */
    private static class ViewHolderDFP extends RecyclerView.ViewHolder {
        private LinearLayout adUnit, adUnitHolder;
        private TextView debugDFP;

        ViewHolderDFP(View view) {

            super(view);
            adUnit = (LinearLayout) view.findViewById(R.id.adUnit);
            adUnitHolder = (LinearLayout) view.findViewById(R.id.adUnitHolder);
            debugDFP = (TextView) view.findViewById(R.id.debugDFP);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is read from the holder rather than recomputed, so each cast below matches the
        // holder class that onCreateViewHolder built for that type.
        int viewType = viewHolder.getItemViewType();
        ViewHolderCommentary viewHolderCommentary;
        ViewHolderOver viewHolderOver;
        String eventStr, overStr;
        switch (viewType) {
            case TYPE_CUSTOM:
            case TYPE_COMMENT:
                viewHolderCommentary = (ViewHolderCommentary) viewHolder;
                viewHolderCommentary.mItem = mCommentaryList.get(position);
                if (mCommentaryList.get(position).getCommentText() != null) {
                    // Comment text starting with an over number, e.g. "12.3 ..."
                    Pattern p = Pattern.compile("^(\\d|\\d\\d|\\d\\d\\d)\\.(\\d)\\s(.*)");
                    // Worked example: "12.3 Bowler to batter, FOUR" gives group 1 "12", group 2
                    // "3" and group 3 "Bowler to batter, FOUR", so overStr is "12.3". An over of
                    // one to three digits, a single-digit ball and one whitespace character are
                    // required, so "12.10 ..." does not match and takes the plain-text branch.
                    Matcher m = p.matcher(mCommentaryList.get(position).getCommentText());
                    if (m.matches() && m.groupCount() > 2) {
                        overStr = m.group(1) + "." + m.group(2).trim();
                        eventStr = mCommentaryList.get(position).getEvent();
                        viewHolderCommentary.mOverView.setVisibility(View.VISIBLE);
                        viewHolderCommentary.mEventView.setVisibility(View.VISIBLE);
                        viewHolderCommentary.mOverView.setText(overStr);
                        viewHolderCommentary.mEventView.setText(eventStr);
                        viewHolderCommentary.mCommentView.setText(Html.fromHtml(m.group(3).trim()));
                        viewHolderCommentary.mCommentView.setTextColor(KeedaApp.getColorRes(R.color.black));
                        viewHolderCommentary.mCommentView.setBackgroundColor(KeedaApp.getColorRes(R.color.transparent_white_lighter));
                        // A non-empty event is drawn as a large bold badge on a grey row; without
                        // one the event view is hidden here and may be reused for the over number
                        // below.
                        if (StringUtils.isValidString(eventStr)) {
                            viewHolderCommentary.mCommentaryLayout.setBackgroundColor(KeedaApp.getColorRes(R.color.lightest_grey));
                            viewHolderCommentary.mEventView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            viewHolderCommentary.mEventView.setTypeface(null, Typeface.BOLD);
                            // Any "W" in the event means a wicket badge. Other events must start
                            // with a digit, and only that first digit is read as runs: "6" gives 6
                            // and a boundary badge, while "2" gives 2 and a normal badge.
                            if (eventStr.contains("W")) {
                                viewHolderCommentary.mEventView.setTextColor(KeedaApp.getColorRes(R.color.transparent_bg_4));
                                viewHolderCommentary.mEventView.setBackgroundResource(R.drawable.circle_wicket);
                            } else {
                                int runs = Integer.valueOf(eventStr.substring(0, 1));
                                if (runs >= 4) {
                                    viewHolderCommentary.mEventView.setTextColor(KeedaApp.getColorRes(R.color.colorPrimary));
                                    viewHolderCommentary.mEventView.setBackgroundResource(R.drawable.circle_boundary);
                                } else {
                                    viewHolderCommentary.mEventView.setTextColor(KeedaApp.getColorRes(R.color.transparent_bg_1));
                                    viewHolderCommentary.mEventView.setBackgroundResource(R.drawable.circle_normal);
                                }
                            }
                        } else {
                            viewHolderCommentary.mCommentaryLayout.setBackgroundColor(KeedaApp.getColorRes(R.color.transparent_white_lighter));
                            viewHolderCommentary.mEventView.setVisibility(View.GONE);
                        }
                        // When there is no event, the over number moves into the event view and
                        // the over view is hidden. The size and typeface are reset because a
                        // recycled holder may still carry the 24sp bold style of an earlier event
                        // row.
                        if (StringUtils.isValidString(overStr)) {
                            if (!StringUtils.isValidString(eventStr)) {
                                viewHolderCommentary.mEventView.setVisibility(View.VISIBLE);
                                viewHolderCommentary.mEventView.setText(overStr);
                                viewHolderCommentary.mEventView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                viewHolderCommentary.mEventView.setTypeface(null, Typeface.NORMAL);
                                viewHolderCommentary.mOverView.setVisibility(View.GONE);
                            } else {
                                viewHolderCommentary.mOverView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            viewHolderCommentary.mOverView.setVisibility(View.GONE);
                        }
                    } else {
                        // Text with no leading over number is shown whole as HTML, with the over
                        // and event views hidden and the backgrounds reset from any earlier styled
                        // row.
                        viewHolderCommentary.mOverView.setVisibility(View.GONE);
                        viewHolderCommentary.mEventView.setVisibility(View.GONE);
                        viewHolderCommentary.mCommentView.setText(Html.fromHtml(mCommentaryList.get(position).getCommentText()));
                        viewHolderCommentary.mCommentaryLayout.setBackgroundColor(KeedaApp.getColorRes(R.color.transparent_white_lighter));
                        viewHolderCommentary.mCommentView.setBackgroundColor(KeedaApp.getColorRes(R.color.transparent_white_lighter));
                    }
                } else {
                    // No text: a recycled holder keeps nothing of its previous item.
                    viewHolderCommentary.mOverView.setVisibility(View.GONE);
                    viewHolderCommentary.mEventView.setVisibility(View.GONE);
                    viewHolderCommentary.mCommentView.setText("");
                }
                break;
            case TYPE_TWITTER:
            case TYPE_YOUTUBE:
                break;

            case TYPE_DFP:
                ViewHolderDFP viewHolderDFP = (ViewHolderDFP) viewHolder;
                // Clears the ad left from this holder's previous use before rendering, so recycled
                // ad rows do not stack ads.
                viewHolderDFP.adUnit.removeAllViews();
                viewHolderDFP.debugDFP.setVisibility(View.GONE);
                // Show an ad in slot
                KeedaAdManager.renderDFPAdUnit(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_BETWEEN_COMMENTARY, viewHolderDFP.adUnit);
                break;
            case TYPE_OVER_SUMMARY:
                // Summary rows take their HTML comment text plus striker, non-striker, bowler and
                // score straight from the item, with no parsing.
                viewHolderOver = (ViewHolderOver) viewHolder;
                viewHolderOver.mItem = mCommentaryList.get(position);
                viewHolderOver.mCommentView.setText(Html.fromHtml(viewHolderOver.mItem.getCommentText()));
                viewHolderOver.mStrikerView.setText(viewHolderOver.mItem.getStriker());
                viewHolderOver.mNonStrikerView.setText(viewHolderOver.mItem.getNonStriker());
                viewHolderOver.mBowlerView.setText(viewHolderOver.mItem.getBowler());
                viewHolderOver.mScoreView.setText(viewHolderOver.mItem.getScore());
                break;
            default:
                Log.e(TAG, "Illegal type of commentary: onBindViewHolder: " + viewType);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Ad and blank rows are entries in the list themselves, so the row count equals the list
        // size with no extra positions.
        return mCommentaryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Source wins over type. At least one of the two must be non-null, because a switch on a
        // null String throws NullPointerException.
        String itemType = mCommentaryList.get(position).getSource();
        if (itemType == null) {
            itemType = mCommentaryList.get(position).getType();
        }
        switch (itemType) {
            case KeedaApp.SOURCE_CUSTOM:
                return TYPE_CUSTOM;

            case KeedaApp.SOURCE_COMMENT:
                // A comment-source item whose type is exactly "highlight" is shown as an over
                // summary (TYPE_OVER_SUMMARY, 2); any other or empty type gives a plain comment
                // row (TYPE_COMMENT, 3).
                if (StringUtils.isValidString(mCommentaryList.get(position).getType()) && mCommentaryList.get(position).getType().equals("highlight")) {
                    return TYPE_OVER_SUMMARY;
                }
                return TYPE_COMMENT;

            case KeedaApp.SOURCE_TWITTER:
                return TYPE_TWITTER;

            case KeedaApp.SOURCE_YOUTUBE:
                return TYPE_YOUTUBE;

            case "dfp-ad":
                return TYPE_DFP;

            // "fb-ad" entries also map to the DFP row and so get the same ad slot as "dfp-ad".
            case "fb-ad":
                return TYPE_DFP;
            default:
                Log.e(TAG, "Illegal type of commentary, getItemType: " + itemType);
                break;
        }
        // Unknown sources end here as TYPE_BLANK, which becomes an empty view in
        // onCreateViewHolder and is only logged in onBindViewHolder.
        return TYPE_BLANK;

    }

}
