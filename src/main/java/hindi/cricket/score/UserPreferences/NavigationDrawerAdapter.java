/*
 * Drives the navigation drawer's ListView from a list of element beans, mapping each bean's type
 * string to one of four row layouts. Plain option rows act on click by their icon resource:
 * switching the pager, opening settings, sharing, opening a store page or sending feedback. A
 * submenu row builds a nested ListView backed by a second instance of this adapter, filled with an
 * add-more entry and the selected sports, and opens or closes it on click. Submenu-option rows
 * either open settings or tell the hosting activity, through NavDrawerInterface, which pager page
 * to show.
 */
package hindi.cricket.score.UserPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hindi.cricket.score.Helpers.KeedaActivity;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.Model.NavigationDrawer.NavigationDrawerElementsBean;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {
  /**
   * Type strings are matched against each bean's type; the paired ints are view types and must
   * stay within 0 to 3 because getViewTypeCount returns 4.
   */
  public static final String TYPE_NAV_MENU_OPTION = "navigator_menu_option";
  public static final int TYPE_NAV_MENU_OPTION_INT = 0;

  public static final String TYPE_NAV_BRAND = "navigator_brand";
  public static final int TYPE_NAV_BRAND_INT = 1;

  public static final String TYPE_NAV_MENU_SUBMENU = "navigator_menu_submenu";
  public static final int TYPE_NAV_MENU_SUBMENU_INT = 2;

  public static final String TYPE_NAV_MENU_SUBMENU_OPTION = "navigator_menu_submenu_option";
  public static final int TYPE_NAV_MENU_SUBMENU_OPTION_INT = 3;

  private Context mContext;
  private List<NavigationDrawerElementsBean> mList;
  private static final String TAG = NavigationDrawerAdapter.class.getSimpleName();
  /**
   * Stays null when the context does not implement NavDrawerInterface.
   */
  private NavDrawerInterface mListener;

  public interface NavDrawerInterface {
    void setViewPagerCurrentPage(int position);
  }

  /**
   * The context must be an Activity, since getView casts it to obtain the inflater.
   */
  public NavigationDrawerAdapter(Context context, List<NavigationDrawerElementsBean> list) {
    this.mContext = context;
    this.mList = list;

    if (context instanceof NavDrawerInterface) {
      mListener = (NavDrawerInterface) context;
    }
  }

  @Override
  public int getCount() {
    return mList != null ? mList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return mList != null ? mList.get(position) : 0;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so rows have no distinct ids.
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the four known view types returned by getItemViewType.
    return 4;
  }

  @Override
  public int getItemViewType(int position) {
    NavigationDrawerElementsBean navBean = mList.get(position);
    String type = navBean.getType();
    // Switching on a null type throws NullPointerException; an unknown type yields -1, which
    // equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
    switch (type) {
      case TYPE_NAV_BRAND:
        return TYPE_NAV_BRAND_INT;
      case TYPE_NAV_MENU_OPTION:
        return TYPE_NAV_MENU_OPTION_INT;
      case TYPE_NAV_MENU_SUBMENU:
        return TYPE_NAV_MENU_SUBMENU_INT;
      case TYPE_NAV_MENU_SUBMENU_OPTION:
        return TYPE_NAV_MENU_SUBMENU_OPTION_INT;
      default:
        return -1;
    }
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Holds the original convertView so inflation depends only on whether a recycled row was
    // supplied; a recycled row has the same view type and is simply rebound below.
    final View view = convertView;
    int viewType = getItemViewType(position);

    // Inflate and re-inflate custom resource layout
    if (view == null) {
      LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
      switch (viewType) {
        case TYPE_NAV_MENU_OPTION_INT:
          convertView = inflater.inflate(R.layout.item_nav_drawer_option_view, parent, false);
          break;
        case TYPE_NAV_BRAND_INT:
          convertView = inflater.inflate(R.layout.item_nav_drawer_brand_view, parent, false);
          break;
        // Submenu options reuse the option layout; their indentation is added when binding.
        case TYPE_NAV_MENU_SUBMENU_OPTION_INT:
          convertView = inflater.inflate(R.layout.item_nav_drawer_option_view, parent, false);
          break;
        case TYPE_NAV_MENU_SUBMENU_INT:
          convertView = inflater.inflate(R.layout.item_nav_drawer_submenu_view, parent, false);
          break;
        default:
          convertView = null;
      }
    }

    final NavigationDrawerElementsBean navBean = mList.get(position);
    final String key = navBean.getKey();

    if (convertView != null) {
      switch (viewType) {
        case TYPE_NAV_MENU_OPTION_INT: {
          final int icon = navBean.getIcon();
          TextView menuTextView = convertView.findViewById(R.id.nav_drawer_menu_option_text);
          menuTextView.setText(key);
          menuTextView.setCompoundDrawablesWithIntrinsicBounds(KeedaApp.getDrawableResources(icon), null, null, null);

          convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Actions are chosen by icon resource id, so two options sharing an icon behave
              // alike; the cricket icon always selects pager page 0.
              switch (icon) {
                case R.drawable.ic_cricket_black_24dp:
                  if (mListener != null) {
                    mListener.setViewPagerCurrentPage(0);
                  }
                  break;
                case R.drawable.ic_settings_black_24dp:
                  mContext.startActivity(new Intent(mContext, SettingsActivity.class));
                  break;
                case R.drawable.ic_share_black_24dp:
                  KeedaActivity.KeedaShareHelper.share(mContext);
                  break;
                case R.drawable.ic_rate_us_black_24dp:
                  String packageName = mContext.getPackageName();
                  KeedaActivity.KeedaShareHelper.sendToPlayStore(mContext, packageName);
                  break;
                case R.drawable.ic_play_store_black_24dp:
                  String packageTopic = "com.sportskeeda.topic";
                  KeedaActivity.KeedaShareHelper.sendToPlayStore(mContext, packageTopic);
                  break;
                case R.drawable.ic_feedback_black_24dp:
                  KeedaActivity.KeedaShareHelper.sendFeedback(mContext);
                  break;
                default:
                  Log.e(TAG, "Invalid option from menu selected");
              }
            }
          });
          break;
        }
        case TYPE_NAV_BRAND_INT: {
          ImageView brandImage = convertView.findViewById(R.id.nav_drawer_brand_image);
          brandImage.setImageResource(R.drawable.logo_sk_hindi);
          break;
        }
        case TYPE_NAV_MENU_SUBMENU_INT: {
          final int icon = navBean.getIcon();
          TextView submenuTextView = convertView.findViewById(R.id.nav_drawer_submenu_text);
          final ImageView imageView = convertView.findViewById(R.id.nav_drawer_submenu_image);
          submenuTextView.setText(navBean.getKey());
          submenuTextView.setCompoundDrawablesWithIntrinsicBounds(KeedaApp.getDrawableResources(icon), null, null, null);

          // Prepare a ListView which would have all the selected sports in the app
          final ListView selectedSportsListView = convertView.findViewById(R.id.nav_drawer_submenu_list);
          List<SportsBean> selectedSportsList = new ArrayList<>();
          List<NavigationDrawerElementsBean> navigationDrawerElementsList = new ArrayList<>();
          if (navBean.getValue() != null) {
            selectedSportsList.addAll(navBean.getValue());
          }

          // The add-more entry is always the first nested row, with no sports value and icon -1.
          navigationDrawerElementsList.add(new NavigationDrawerElementsBean
              (NavigationDrawerAdapter.TYPE_NAV_MENU_SUBMENU_OPTION, KeedaApp.getStringResources(
                  R.string.add_more_sports), null, -1));
          for (int i = 0; i < selectedSportsList.size(); i++) {
            // Index 0 is skipped, so with selected sports [A, B, C] the nested rows are [add more,
            // B, C].
            if (i > 0) {
              SportsBean sport = selectedSportsList.get(i);
              navigationDrawerElementsList.add(new NavigationDrawerElementsBean
                  (NavigationDrawerAdapter.TYPE_NAV_MENU_SUBMENU_OPTION, sport.getSportName(), null, -1));
            }
          }

          // The nested adapter gets the same context, so its rows reach the same listener.
          NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(mContext, navigationDrawerElementsList);
          selectedSportsListView.setAdapter(adapter);
          // Dynamically set the height of the list view to list items * height of the selected item
          LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectedSportsListView.getLayoutParams();
          // Row count equals selectedSportsList.size() because add-more takes the place of the
          // skipped first sport: three sports give three rows of nav_drawer_item_height; an empty
          // list gives height 0, hiding even add-more.
          lp.height = KeedaApp.getIntFromDp(R.dimen.nav_drawer_item_height) * selectedSportsList.size();
          selectedSportsListView.setLayoutParams(lp);

          // Toggle the visibility of the list view on clicking the submenu item
          convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The arrow is turned 180 degrees when the list is closed and back to 0 when it is
              // open.
              if (selectedSportsListView.getVisibility() == View.VISIBLE) {
                selectedSportsListView.setVisibility(View.GONE);
                imageView.setRotation(180);
              } else {
                selectedSportsListView.setVisibility(View.VISIBLE);
                imageView.setRotation(0);
              }
            }
          });

          break;
        }
        case TYPE_NAV_MENU_SUBMENU_OPTION_INT: {
          final String sport = navBean.getKey();
          TextView menuTextView = convertView.findViewById(R.id.nav_drawer_menu_option_text);
          // Left padding indents submenu options under their parent row.
          menuTextView.setPadding(KeedaApp.getIntFromDp(R.dimen.nav_drawer_submenu_item_padding), 0, 0, 0);
          menuTextView.setText(key);

          // In the nested list, row 0 is the add-more entry and row i is selectedSportsList index
          // i. So position is passed to the pager as that sport's index.
          convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The label alone decides between opening settings and selecting a sport page.
              if (sport.equals(KeedaApp.getStringResources(R.string.add_more_sports))) {
                mContext.startActivity(new Intent(mContext, SettingsActivity.class));
              } else {
                mListener.setViewPagerCurrentPage(position);
              }
            }
          });
          break;
        }
        default:
          break;
      }
    }

    // Null for an unknown view type, since no layout was inflated.
    return convertView;
  }
}
