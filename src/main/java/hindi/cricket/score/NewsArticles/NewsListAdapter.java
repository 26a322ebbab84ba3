/*
 * Feeds a RecyclerView from one raw list that mixes news items and ad units. getItemViewType
 * classifies each entry: a FeedsBean becomes an article row, a DFP KeedaAdUnit an ad row, and
 * anything else -1, an empty row. Article rows bind thumbnail, title and date, and a tap opens
 * NewsArticleActivity with an ID taken from the item URL. Ad rows clear and re-render their DFP
 * unit on every bind. swap refills the same list object in place, so the list reference each
 * article holder keeps still matches the adapter.
 */
package hindi.cricket.score.NewsArticles;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.Image.ImageHelper;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.Model.FeedsListBean;
import hindi.cricket.score.Model.KeedaAdUnit;
import hindi.cricket.score.R;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_DFP = 1;
    private static final String TAG = NewsListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Raw list holding both FeedsBean and KeedaAdUnit entries; every article holder keeps this
     * same reference and reads it by adapter position on click.
     */
    private List mFeedsList; // List of news articles/vids/images

    // Sports name needed to send events properly
    private String mSportName;

    public NewsListAdapter(Context context, List feedsList, String sportName) {
        mContext = context;
        mFeedsList = feedsList;
        mSportName = sportName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case TYPE_ARTICLE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_news_list_view, parent, false);
                // The holder gets the adapter's list, context and sport name for its click
                // handling.
                viewHolder = new FeedsAdapterViewHolder(view, mContext, mFeedsList, mSportName);
                break;
            case TYPE_DFP:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_dfp, parent, false);
                viewHolder = new ViewHolderDFP(view);
                break;
            default:
                // An item of no known type (-1) gets an empty row, since RecyclerView takes no null
                // holder.
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == TYPE_ARTICLE) {
            FeedsAdapterViewHolder viewHolderFeeds = (FeedsAdapterViewHolder) holder;
            // TYPE_ARTICLE is returned only for FeedsBean items, so this cast matches getItemViewType.
            FeedsListBean.FeedsBean feedItem = (FeedsListBean.FeedsBean) mFeedsList.get(position);
            ImageHelper.showImage(feedItem.getThumbnail(), mContext, viewHolderFeeds.mIconView, true);

            viewHolderFeeds.mTitleTextView.setText(feedItem.getTitle());
            viewHolderFeeds.mDateTextView.setText(feedItem.getDate());

            // Each view in the row carries its holder as a tag.
            viewHolderFeeds.mIconView.setTag(viewHolderFeeds);
            viewHolderFeeds.mTitleTextView.setTag(viewHolderFeeds);
            viewHolderFeeds.mDateTextView.setTag(viewHolderFeeds);

        } else if (viewType == TYPE_DFP) {
            ViewHolderDFP viewHolderDFP = (ViewHolderDFP) holder;
            // A recycled ad row may still hold an earlier ad, so its views are cleared before
            // rendering again.
            viewHolderDFP.adUnit.removeAllViews();
            // The debug label in the ad layout is always hidden.
            viewHolderDFP.debugDFP.setVisibility(View.GONE);
            KeedaAdManager.renderDFPAdUnit(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_BETWEEN_ARTICLE_LIST, viewHolderDFP.adUnit);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An unknown item, or an ad unit of another type, yields -1 and is logged.
        int viewType = -1;
        Object object = mFeedsList.get(position);
        if (object instanceof FeedsListBean.FeedsBean) {
            viewType = TYPE_ARTICLE;
        } else if (object instanceof KeedaAdUnit) {
            // Only DFP ad units map to TYPE_DFP; other ad types fall through to -1.
            if(((KeedaAdUnit) object).getType() == KeedaAdUnit.AdType.DFP.getValue()){
                viewType = TYPE_DFP;
            } else {
                Log.e(TAG, "Illegal type of Ad in ArticleList");
            }
        } else {
            Log.e(TAG, "Illegal type of Article in ArticleList");
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        return mFeedsList != null ? mFeedsList.size() : 0;
    }

    public void swap(List feedsList) {
        // Keeping the existing list object means holders that already hold it see the new items;
        // only a null list adopts the caller's list.
        if (mFeedsList != null) {
            mFeedsList.clear();
            mFeedsList.addAll(feedsList);
        } else {
            mFeedsList = feedsList;
        }
        notifyDataSetChanged();
    }
    // These will be recycled for every list load
    private static class FeedsAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView mIconView;
        public final TextView mTitleTextView;
        public final TextView mDateTextView;
        private Context mContext;
        private List mFeedsList;
        private String mSportName;

        public FeedsAdapterViewHolder(View view, Context context, List feedsList, String sportName) {
            super(view);
            mIconView = (ImageView) view.findViewById(R.id.list_item_icon);
            mTitleTextView = (TextView) view.findViewById(R.id.list_item_title_textview);
            mDateTextView = (TextView) view.findViewById(R.id.list_item_date_textview);
            mContext = context;
            mFeedsList = feedsList;
            mSportName = sportName;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // getAdapterPosition gives -1 while the row is removed or waiting for layout, and such
            // taps are ignored.
            if (position > -1) {
                // The cast holds because only article rows use this holder.
                FeedsListBean.FeedsBean feedsBean = (FeedsListBean.FeedsBean) mFeedsList.get(position);
                KeedaApp.sendClickEvent(mSportName, feedsBean.getUrl());

                Intent intent = new Intent(mContext, NewsArticleActivity.class);
                // The article screen receives an ID taken from the item URL, not the URL itself.
                intent.putExtra("ID", StringUtils.fetchIDFromURL(feedsBean.getUrl()));
                mContext.startActivity(intent);
            }
        }
    }

    private static class ViewHolderDFP extends RecyclerView.ViewHolder {
        private LinearLayout adUnitHolder;
        private LinearLayout adUnit;
        private TextView debugDFP;

        ViewHolderDFP(View v){
            super(v);
            // adUnit is the container the DFP ad is rendered into on each bind.
            adUnit = (LinearLayout) v.findViewById(R.id.adUnit);
            adUnitHolder = (LinearLayout) v.findViewById(R.id.adUnitHolder);
            debugDFP = (TextView) v.findViewById(R.id.debugDFP);
        }
    }
}
