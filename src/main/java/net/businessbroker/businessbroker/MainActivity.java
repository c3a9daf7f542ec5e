/*
 * Hosts the whole app in one activity. It builds the header, the drawer menu and a results list (a
 * RecyclerView on phones, a ListView on tablets), and opens every other screen as a fragment in
 * fragment_container. At start it loads alert texts, logs in, asks for permissions and looks up
 * the region from the device's public IP. It then shows onboarding on the first run, or otherwise
 * the search screen over a re-run of the last saved search. Business and franchise searches fill
 * shared row lists and adapters that refreshPage and openResult read later, and a static reference
 * lets fragments reach this activity. Whenever the back stack empties, the menu, the row ticks and
 * the cart badge are refreshed, and a non-empty cart schedules a reminder a day ahead.
 */
package net.businessbroker.businessbroker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import priteRex.Adapters.MenuAdapter;
import priteRex.Adapters.SearchAdapter;
import priteRex.Adapters.SearchAdapterFranchise;
import priteRex.Adapters.SearchAdapterFranchiseTablet;
import priteRex.Adapters.SearchAdapterTablet;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.LoginClass;
import priteRex.Classes.MessagingClass;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchFranchiseClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Fragments.AdPage;
import priteRex.Fragments.ConformationFragmentMuti;
import priteRex.Fragments.ConformationFragmentMuti2;
import priteRex.Fragments.FAQFragment;
import priteRex.Fragments.FacebookFragment;
import priteRex.Fragments.FeedbackFragment;
import priteRex.Fragments.FindBusinessPopup;
import priteRex.Fragments.FindFranchise;
import priteRex.Fragments.FindFranchises;
import priteRex.Fragments.FindFranchisesNum;
import priteRex.Fragments.FindFranchisesPopup;
import priteRex.Fragments.InquiryHistoryFragment;
import priteRex.Fragments.MyListFragment;
import priteRex.Fragments.NewHelp;
import priteRex.Fragments.OnBoarding;
import priteRex.Fragments.PrivacyFragment;
import priteRex.Fragments.ProfileFragment;
import priteRex.Fragments.ProfileFragmentFranchise;
import priteRex.Fragments.RecentSearchesFragment;
import priteRex.Fragments.SelectFragment;
import priteRex.Fragments.SortFragment;
import priteRex.Fragments.advancedSearch;
import priteRex.Objects.Config;
import priteRex.Objects.GeoData;
import priteRex.Objects.SearchResult;
import priteRex.Objects.SearchResultFranchise;
import priteRex.Objects.SearchResultTabletFranchise;
import priteRex.clickTimer;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's only activity: the header, the results list, the drawer menu and the container every
 * screen opens into.
 */
public class MainActivity extends Activity implements FragmentManager.OnBackStackChangedListener,
        AdPage.OnFragmentInteractionListener, advancedSearch.OnFragmentInteractionListener,
        ConformationFragmentMuti.OnFragmentInteractionListener, ConformationFragmentMuti2.OnFragmentInteractionListener,
        FacebookFragment.OnFragmentInteractionListener, FAQFragment.OnFragmentInteractionListener,
        FeedbackFragment.OnFragmentInteractionListener, FindBusinessPopup.OnFragmentInteractionListener,
        FindFranchise.OnFragmentInteractionListener, FindFranchises.OnFragmentInteractionListener,
        FindFranchisesNum.OnFragmentInteractionListener, FindFranchisesPopup.OnFragmentInteractionListener,
        InquiryHistoryFragment.OnFragmentInteractionListener, MyListFragment.OnFragmentInteractionListener,
        NewHelp.OnFragmentInteractionListener, OnBoarding.OnFragmentInteractionListener,
        PrivacyFragment.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener,
        RecentSearchesFragment.OnFragmentInteractionListener, SelectFragment.OnFragmentInteractionListener,
        SortFragment.OnFragmentInteractionListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
     * older activity's destroy cannot wipe a newer one. Callers of getActivity get null when no
     * activity is alive.
     */
    private static MainActivity mainActivity;

    /**
     * Leads every page name sent for tracking, for example "BBA Lead Form".
     */
    public static String prefix = "BBA";
    public static String evar6 = "FG";
    public static String urlPrefix = "https://www.listings.example/services/";
    public static String urlPrefixFranchise = "https://www.franchise.example/fran/";
    public static String facebookUrl = "https://www.facebook.example/businessbroker";
    /**
     * Holds the position of the last opened result, set by openResult.
     */
    public static int currentListingNum = 0;
    /**
     * Set to true after franchise results show and to false after business results show.
     * openResult uses it to pick which tablet array to read.
     */
    public static boolean franchiseSearch = false;

    public String evar28 = "A";
    public String lastCartID = "";
    /**
     * Read from preferences in onCreate. When absent, it defaults to "0," followed by today's date
     * in Config.FileNameDateFormat.
     */
    public String LeadCountDate;
    /**
     * Set by getLocation from the continent code; it stays false until that answer arrives or if
     * the lookup fails.
     */
    public boolean inEU = false;
    public boolean drawingTable = false;
    public boolean advanvedSearch = false;
    public GeoData geoData;
    /**
     * A shared progress indicator. Searches and the lead form show it while a network call is
     * pending and hide it in their callbacks.
     */
    public ProgressBar spinner;

    /**
     * The request code that onRequestPermissionsResult matches to store the location answer.
     */
    private static final int LOCATION_REQUEST = 1;
    /**
     * Backs canClick for this activity and for every fragment that asks it.
     */
    private clickTimer timer = new clickTimer();
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private TextView menuBtn;
    private TextView titleText;
    private TextView sortBtn;
    private TextView badgeText;
    private RecyclerView resultsList;
    private ListView resultsListTablet;

    /**
     * Rows of the last business and franchise searches. refreshPage re-ticks them from the cart.
     */
    private List<SearchResult> searchResults = new ArrayList<>();
    private List<SearchResultFranchise> franchiseResults = new ArrayList<>();
    /**
     * Tablet arrays that openResult indexes by the clicked position. They hold the same row
     * objects as the lists above.
     */
    private SearchResult[] searchResultsTablet = new SearchResult[0];
    private SearchResultTabletFranchise[] franchiseResultsTablet = new SearchResultTabletFranchise[0];
    /**
     * Only the adapter matching the layout is ever set, so refreshPage checks each for null.
     */
    private RecyclerView.Adapter resultsAdapter;
    private ArrayAdapter resultsAdapterTablet;

    public static MainActivity getActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the fragments and callbacks started below can reach the activity through
        // getActivity.
        mainActivity = this;

        // The two layouts hold different results views, so only one of resultsList and
        // resultsListTablet is ever set.
        if (isTablet()) {
            setContentView(R.layout.activity_main_tablet);
            resultsListTablet = (ListView) findViewById(R.id.resultsListTablet);
            // Tablet rows open through openResult; the phone list gets no item listener here.
            resultsListTablet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openResult(position);
                }
            });
        } else {
            setContentView(R.layout.activity_main);
            resultsList = (RecyclerView) findViewById(R.id.resultsList);
            resultsList.setLayoutManager(new LinearLayoutManager(this));
        }

        spinner = (ProgressBar) findViewById(R.id.mainSpinner);
        titleText = (TextView) findViewById(R.id.mainTitle);
        badgeText = (TextView) findViewById(R.id.mainBadge);
        sortBtn = (TextView) findViewById(R.id.mainSortBtn);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick()) {
                    openScreen(new SortFragment(), "SortFragment", "SortFragment");
                }
            }
        });
        findViewById(R.id.mainMyListBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick()) {
                    openMyList();
                }
            }
        });
        menuBtn = (TextView) findViewById(R.id.mainMenuBtn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondMenuClick();
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerList = (ListView) findViewById(R.id.drawerList);
        setUpMenu();
        // Registered so onBackStackChanged can refresh the main screen whenever the last screen
        // closes.
        getFragmentManager().addOnBackStackChangedListener(this);

        // The same preference file is written in onRequestPermissionsResult.
        SharedPreferences sharedPref = getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        lastCartID = sharedPref.getString("lastCartID", "");
        String date = new SimpleDateFormat(Config.FileNameDateFormat).format(new Date());
        LeadCountDate = sharedPref.getString("LeadCountDate", "0," + date);

        // alert texts, from the server or the built-in defaults
        final MessagingClass messagingClass = new MessagingClass(getApplicationContext());
        messagingClass.updateAlertsDatabase(this, new MessagingClass.messageClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject data) {
                if (!success) {
                    messagingClass.installDB();
                }
            }
        });

        // Logs in with the stored token, or an empty string when none is saved. The result is only
        // logged.
        LoginClass.login(this, getApplicationContext(), sharedPref.getString("token", ""), new LoginClass.LoginClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject data) {
                Logger("login success=" + success);
            }
        });

        // Coarse location and notification posting are asked together, and the answer comes to
        // onRequestPermissionsResult under LOCATION_REQUEST. getLocation runs without waiting for
        // that answer.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, LOCATION_REQUEST);
        getLocation();

        // A missing flag counts as the first run. It is stored as "false" at once, so onboarding
        // appears a single time even if it is left early.
        if (sharedPref.getString("firstStartCheck", "true").equals("true")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("firstStartCheck", "false");
            // commit writes synchronously, so the flag is stored before onboarding opens.
            editor.commit();
            // The menu stays hidden and the drawer stays locked during onboarding, until menuOn
            // runs.
            menuBtn.setVisibility(View.INVISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            OnBoarding onBoarding = new OnBoarding();
            Bundle args = new Bundle();
            args.putString("firstRun", "1");
            onBoarding.setArguments(args);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, onBoarding, "OnBoarding");
            transaction.addToBackStack("OnBoarding");
            transaction.commitAllowingStateLoss();
        } else {
            // the main search screen over the last search's results
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // An enter animation of 0 makes the first screen appear without sliding in.
            transaction.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
            transaction.replace(R.id.fragment_container, new SelectFragment(), "SelectFragment");
            transaction.addToBackStack("SelectFragment");
            transaction.commitAllowingStateLoss();
            // Results load behind the search screen, so they are already shown when it closes.
            rerunLastSearch();
        }
        // With items in the cart, this also re-arms the day-ahead reminder on every start.
        badgeUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    private void rerunLastSearch() {
        SearchHistoryClass shc = new SearchHistoryClass(getApplicationContext());
        String searchArgs = shc.getLastSearch(this);
        try {
            // searchFranchise always saves "selectedCatId", so the presence of that key marks a
            // saved franchise search.
            JSONObject temp = new JSONObject(searchArgs);
            if (temp.has("selectedCatId")) {
                // Labels, the exclude list and the quiz id are passed empty, so the re-run adds no
                // history entry.
                searchFranchise(temp.optString("selectedCatId"), temp.optString("selectedMinValue"), temp.optString("selectedMaxValue"),
                        temp.optString("selectedStateCode"), temp.optString("selectedOrderids"), temp.optString("selectedTypeid"),
                        "", "", "", "", "");
            } else {
                search(temp);
            }
        } catch (JSONException e) {
            // no search saved yet: every franchise
            searchFranchise("", "", "", "", "", "", "", "", "", "", "");
        }
        // The sort button shows once any search has been started at launch.
        sortOn();
    }

    private void getLocation() {
        Config.getExternalIPAddress(this, new Config.ConfigClassCallback() {
            @Override
            public void perform(Boolean resultOK, String address) {
                // With no address there is nothing to look up, and geoData and inEU keep their
                // previous values.
                if (address == null) {
                    return;
                }
                SearchFranchiseClass.getIPLocation(getApplicationContext(), address.trim(), MainActivity.this, new SearchFranchiseClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject result) {
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject response = result.getJSONObject("response");
                            GeoData data = new GeoData();
                            // The region is upper-cased, and a missing field gives an empty
                            // string.
                            data.setRegion(response.optString("edge-region", "").toUpperCase());
                            geoData = data;
                            // Only the code "eu", compared ignoring case, sets inEU. Any other
                            // answer clears it; for example, "NA" gives false.
                            inEU = response.optString("edge-continent-code", "").equalsIgnoreCase("eu");
                            Logger("region=" + geoData.getRegion() + " inEU=" + inEU);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST) {
            int granted = 0;
            // Walks both arrays up to the shorter length. Only a granted coarse location sets 1;
            // the notification answer does not change what is stored.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = 1;
                }
            }
            SharedPreferences.Editor editor = getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).edit();
            // Saved as 1 or 0 under "locationPermission".
            editor.putInt("locationPermission", granted);
            editor.commit();
        }
    }

    private void setUpMenu() {
        final ArrayList<MenuListItem> items = new ArrayList<>();
        // menuClick matches rows by title, so a new clickable entry needs a case there with
        // exactly the same text.
        items.add(new MenuListItem("Franchises"));
        items.add(new MenuListItem("Find a Franchise", android.R.drawable.ic_menu_search));
        items.add(new MenuListItem("Quick Franchise Search", android.R.drawable.ic_menu_zoom));
        items.add(new MenuListItem("Franchises by Investment", android.R.drawable.ic_menu_sort_by_size));
        items.add(new MenuListItem("Businesses for Sale"));
        items.add(new MenuListItem("Find a Business", android.R.drawable.ic_menu_search));
        items.add(new MenuListItem("Quick Business Search", android.R.drawable.ic_menu_zoom));
        items.add(new MenuListItem("Advanced Search", android.R.drawable.ic_menu_manage));
        items.add(new MenuListItem("My Activity"));
        items.add(new MenuListItem("My List", android.R.drawable.ic_menu_agenda));
        items.add(new MenuListItem("Recent Searches", android.R.drawable.ic_menu_recent_history));
        items.add(new MenuListItem("Inquiry History", android.R.drawable.ic_menu_my_calendar));
        items.add(new MenuListItem("About Us"));
        items.add(new MenuListItem("FAQ", android.R.drawable.ic_menu_help));
        items.add(new MenuListItem("Privacy Policy", android.R.drawable.ic_menu_info_details));
        items.add(new MenuListItem("Facebook", android.R.drawable.ic_menu_share));
        items.add(new MenuListItem("Feedback", android.R.drawable.ic_menu_edit));
        items.add(new MenuListItem("Help", android.R.drawable.ic_menu_help));
        items.add(new MenuListItem("List Your Business", android.R.drawable.ic_menu_send));

        drawerList.setAdapter(new MenuAdapter(this, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuListItem item = items.get(position);
                // Rows marked as sections do nothing and leave the drawer open.
                if (item == null || item.isSection) {
                    return;
                }
                drawerLayout.closeDrawer(Gravity.START);
                // Titles with no case in menuClick, such as "About Us", close the drawer and open
                // nothing.
                menuClick(String.valueOf(item.title));
            }
        });
    }

    private void menuClick(String title) {
        Logger("menu " + title);
        switch (title) {
            case "Find a Franchise":
                // Tag and back stack name are passed separately. Most screens use the same string
                // for both, but "Advanced Search" does not.
                openScreen(new FindFranchises(), "FindFranchises", "FindFranchises");
                break;
            case "Quick Franchise Search":
                openScreen(new FindFranchisesPopup(), "FindFranchisesPopup", "FindFranchisesPopup");
                break;
            case "Franchises by Investment":
                openScreen(new FindFranchisesNum(), "FindFranchisesNum", "FindFranchisesNum");
                break;
            case "Find a Business":
                openScreen(new FindFranchise(), "findFranchise", "findFranchise");
                break;
            case "Quick Business Search":
                openScreen(new FindBusinessPopup(), "FindBusinessPopup", "FindBusinessPopup");
                break;
            case "Advanced Search":
                openScreen(new advancedSearch(), "Advanced Search", "advancedSearch");
                break;
            case "My List":
                openMyList();
                break;
            case "Recent Searches":
                openScreen(new RecentSearchesFragment(), "RecentSearchesFragment", "RecentSearchesFragment");
                break;
            case "Inquiry History":
                openScreen(new InquiryHistoryFragment(), "InquiryHistoryFragment", "InquiryHistoryFragment");
                break;
            case "FAQ":
                openScreen(new FAQFragment(), "FAQFragment", "FAQFragment");
                break;
            case "Privacy Policy":
                openScreen(new PrivacyFragment(), "PrivacyFragment", "PrivacyFragment");
                break;
            case "Facebook":
                openScreen(new FacebookFragment(), "FacebookFragment", "FacebookFragment");
                break;
            case "Feedback":
                openScreen(new FeedbackFragment(), "FeedbackFragment", "FeedbackFragment");
                break;
            case "Help":
                openScreen(new NewHelp(), "NewHelp", "NewHelp");
                break;
            case "List Your Business":
                openScreen(new AdPage(), "AdPage", "AdPage");
                break;
        }
    }

    private void openScreen(Fragment fragment, String tag, String backStackName) {
        // the screens close themselves by popping once or removing themselves, so they open straight over the results
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(backStackName);
        transaction.commitAllowingStateLoss();
    }

    private void openMyList() {
        CartClass cart = new CartClass(getApplicationContext());
        // An empty cart string means no items, so alert 3 shows instead of an empty list.
        if (cart.getCart().length() > 0) {
            // The tag "HELLO" and the back stack name "myList" differ, so a lookup by tag and a
            // pop by name need different strings.
            openScreen(new MyListFragment(), "HELLO", "myList");
        } else {
            int[] error = {3};
            new CustomAlerts().setAlert(this, error);
        }
    }

    private void openResult(int position) {
        currentListingNum = position;
        Fragment fragment;
        Bundle bundle = new Bundle();
        // In franchise mode every row is a franchise. In business mode, recordType "1" opens a
        // business profile with "business"; any other value opens a franchise profile with the row
        // id as "fboID".
        if (franchiseSearch) {
            fragment = new ProfileFragmentFranchise();
            bundle.putString("fboID", franchiseResultsTablet[position].getfId());
        } else if (searchResultsTablet[position].getRecordType().equals("1")) {
            fragment = new ProfileFragment();
            bundle.putString("business", searchResultsTablet[position].getId());
        } else {
            fragment = new ProfileFragmentFranchise();
            bundle.putString("fboID", searchResultsTablet[position].getId());
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Tag and back stack name are both "profile", which LeadFormFragment checks to send a
        // single lead. Unlike openScreen, this adds on top of the current stack without clearing
        // it.
        transaction.replace(R.id.fragment_container, fragment, "profile");
        transaction.addToBackStack("profile");
        transaction.commitAllowingStateLoss();
    }

    public void menuOn() {
        menuBtn.setVisibility(View.VISIBLE);
        menuBtn.setEnabled(true);
        // Undoes the lock that onboarding set in onCreate.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void secondMenuClick() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // The drawer is unlocked first, since onboarding may have left it locked closed.
            menuOn();
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void sortOn() {
        sortBtn.setVisibility(View.VISIBLE);
    }

    public void search(JSONObject params) {
        spinner.setVisibility(View.VISIBLE);
        SearchHistoryClass shc = new SearchHistoryClass(getApplicationContext());
        // Saved as the last business search before the request, so rerunLastSearch repeats it at
        // the next start even if this call fails.
        shc.setLastBusinessSearch(this, params);
        try {
            SearchClass.getSearchResults(this, params, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean isSuccessful, JSONObject result) {
                    spinner.setVisibility(View.INVISIBLE);
                    if (result == null) {
                        errorAlert();
                        return;
                    }
                    // Switched only on success; on a failed call the previous rows and mode stay
                    // on screen.
                    franchiseSearch = false;
                    showBusinessResults(result);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            spinner.setVisibility(View.INVISIBLE);
        }
    }

    private void showBusinessResults(JSONObject result) {
        JSONArray listings = new JSONArray();
        // "listing" may be an array, a single object for one result, or absent. Each case becomes
        // an array, which is empty when the field is absent.
        Object listing = result.opt("listing");
        if (listing instanceof JSONArray) {
            listings = (JSONArray) listing;
        } else if (listing instanceof JSONObject) {
            listings.put(listing);
        }
        // Cart ids split on commas mark rows that are already saved as ticked.
        List<String> cart = Arrays.asList(new CartClass(getApplicationContext()).getCart().split(","));
        List<SearchResult> rows = new ArrayList<>();
        for (int i = 0; i < listings.length(); i++) {
            JSONObject object = listings.optJSONObject(i);
            if (object == null) {
                continue;
            }
            SearchResult row = new SearchResult();
            row.setId(object.optString("listingId"));
            // A missing record type defaults to "1", a business.
            row.setRecordType(object.optString("recordType", "1"));
            row.setName(object.optString("heading"));
            row.setDesc(object.optString("shortDescription"));
            row.setPrice(money(object.optString("askingPrice")));
            row.setCashFlow(money(object.optString("cashFlow")));
            row.setRevenue(money(object.optString("annualRevenue")));
            row.setState(object.optString("state"));
            row.setLogo(object.optString("logo"));
            row.setFeaturedListing(object.optString("featuredListing").equalsIgnoreCase("true"));
            row.setIsAvailable("true");
            row.setIsChecked(cart.contains(row.getId()));
            rows.add(row);
        }
        searchResults = rows;
        titleText.setText(rows.size() + " Businesses");
        if (isTablet()) {
            searchResultsTablet = rows.toArray(new SearchResult[0]);
            resultsAdapterTablet = new SearchAdapterTablet(this, R.layout.list_item_search_results_tablet, searchResultsTablet);
            resultsListTablet.setAdapter(resultsAdapterTablet);
        } else {
            resultsAdapter = new SearchAdapter(this, searchResults);
            resultsList.setAdapter(resultsAdapter);
        }
        drawingTable = false;
    }

    /**
     * A value that already contains "$" passes through unchanged. Otherwise commas are stripped
     * and a positive number is formatted in the device locale; for example, "250000" gives
     * "$250,000" in a US locale. Zero, negative or unparsable values give "Not Disclosed".
     */
    private String money(String value) {
        if (value.contains("$")) {
            return value;
        }
        try {
            double amount = Double.valueOf(value.replace(",", ""));
            if (amount > 0) {
                return "$" + NumberFormat.getNumberInstance().format(amount);
            }
        } catch (NumberFormatException nfe) {
            //ignore
        }
        return "Not Disclosed";
    }

    public void searchFranchise(String catId, String minInvestment, String maxInvestment, String stateCode, String sortOrder,
                                String sortType, String excludeList, String categoryLabel, String stateLabel,
                                String investmentLabel, String quizId) {
        spinner.setVisibility(View.VISIBLE);
        JSONObject values = new JSONObject();
        JSONObject type = new JSONObject();
        try {
            // Nulls become empty strings, so the saved JSON always holds all six keys that
            // rerunLastSearch reads back.
            values.put("selectedCatId", catId == null ? "" : catId);
            values.put("selectedMinValue", minInvestment == null ? "" : minInvestment);
            values.put("selectedMaxValue", maxInvestment == null ? "" : maxInvestment);
            values.put("selectedStateCode", stateCode == null ? "" : stateCode);
            values.put("selectedOrderids", sortOrder == null ? "" : sortOrder);
            values.put("selectedTypeid", sortType == null ? "" : sortType);
            type.put("type", "franchise");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SearchHistoryClass shc = new SearchHistoryClass(getApplicationContext());
        // Saved as the last search before the request, so a failed call is still repeated at the
        // next start.
        shc.setLastSearch(this, values);
        // A history entry is written only when all three labels are non-null and not all empty.
        // For example, "Food", "" and "" give "Food -  - ".
        if (categoryLabel != null && stateLabel != null && investmentLabel != null
                && !(categoryLabel + stateLabel + investmentLabel).equals("")) {
            shc.setHistory(categoryLabel + " - " + stateLabel + " - " + investmentLabel, values.toString(), type.toString(),
                    new SimpleDateFormat("MM/dd/yyyy, HH:mm").format(Calendar.getInstance().getTime()));
        }
        // The values are read back from the saved JSON, so the request matches exactly what was
        // stored.
        SearchFranchiseClass.getSearchResults(this, values.optString("selectedCatId"), values.optString("selectedMinValue"),
                values.optString("selectedMaxValue"), values.optString("selectedStateCode"), values.optString("selectedOrderids"),
                values.optString("selectedTypeid"), excludeList == null ? "" : excludeList, quizId == null ? "" : quizId, showFranchises);
    }

    public void findSimFrans(String ids) {
        // Every open screen is cleared so the similar franchises show on the results list once
        // they load.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        spinner.setVisibility(View.VISIBLE);
        SearchFranchiseClass.getSmartResults(getApplicationContext(), this, ids, showFranchises);
    }

    // franchise rows from a search or the similar franchises, or the connection alert
    private final SearchFranchiseClass.SearchClassCallback showFranchises = new SearchFranchiseClass.SearchClassCallback() {
        @Override
        public void perform(Boolean bool, JSONObject result) {
            spinner.setVisibility(View.INVISIBLE);
            // A failed call shows the connection alert and keeps the previous rows.
            if (result == null) {
                errorAlert();
                return;
            }
            showFranchiseResults(result);
        }
    };

    private void showFranchiseResults(JSONObject result) {
        JSONArray results = result.optJSONArray("results");
        // A missing "results" array is treated as no results.
        if (results == null) {
            results = new JSONArray();
        }
        List<String> cart = Arrays.asList(new CartClass(getApplicationContext()).getCart().split(","));
        List<SearchResultFranchise> rows = new ArrayList<>();
        List<SearchResultTabletFranchise> tabletRows = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            // Each row is parsed on its own, so a row missing any required field is skipped while
            // the others still show.
            try {
                JSONObject object = results.getJSONObject(i);
                String fboID = object.getString("fbo_id");
                String logo = "https://" + object.getString("GraphicPath") + object.getString("GraphicFileName");
                boolean checked = cart.contains(fboID);

                SearchResultTabletFranchise row = new SearchResultTabletFranchise();
                row.setId(object.getString("site_id"));
                row.setfId(fboID);
                // Only letters, digits and spaces are kept; for example, "Joe's Café!" becomes
                // "Joes Caf".
                row.setfTitle(object.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+", ""));
                row.setfDesc(object.getString("ShortDesc").replace("\u0092", "'"));
                row.setfMinInvestment(object.getString("MinCapital"));
                row.setfMaxInvestment(object.getString("MaxCapital"));
                row.setfLogo(logo);
                row.setEstablished(object.getString("established"));
                row.setFranchising_since(object.getString("franchising_since"));
                row.setFranchise_fees(object.getString("franchise_fees"));
                row.setUnits_2009(object.getString("fr_units_2009"));
                row.setUnits_2010(object.getString("fr_units_2010"));
                row.setUnits_2011(object.getString("fr_units_2011"));
                row.setUnits_2012(object.getString("fr_units_2012"));
                row.setUnits_2013(object.getString("fr_units_2013"));
                row.setCoUnits_2012(object.getString("co_units_2012"));
                row.setCoUnits_2013(object.getString("co_units_2013"));
                row.setCompanyUnits(object.getString("company_units"));
                row.setRoyalty_low(object.getString("royalty_low"));
                row.setRoyalty_high(object.getString("royalty_high"));
                row.setRoyalty_measure(object.getString("royalty_measure"));
                row.setAgreement_term(object.getString("agreement_term"));
                row.setRoyaltyAmount(object.getString("royalty_amt"));
                row.setCategories(object.getString("category_name"));
                row.setCharts(object.getString("charts"));
                row.setSmartPick(object.getString("smart_pick"));
                row.setIsChecked(checked);
                rows.add(row);
                // The same object goes into both lists, so a tick set through one list shows in
                // the other.
                tabletRows.add(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // From here openResult reads franchise rows, until the next business search succeeds.
        franchiseSearch = true;
        franchiseResults = rows;
        titleText.setText(rows.size() + " Franchises");
        if (isTablet()) {
            franchiseResultsTablet = tabletRows.toArray(new SearchResultTabletFranchise[0]);
            resultsAdapterTablet = new SearchAdapterFranchiseTablet(this, R.layout.list_item_search_results_franchise_tablet, franchiseResultsTablet);
            resultsListTablet.setAdapter(resultsAdapterTablet);
        } else {
            resultsAdapter = new SearchAdapterFranchise(this, franchiseResults);
            resultsList.setAdapter(resultsAdapter);
        }
    }

    public void refreshPage() {
        // Screens may have added or removed cart items, so every row is re-ticked and whichever
        // adapter exists redraws. The tablet arrays hold these same objects, so they update too.
        List<String> cart = Arrays.asList(new CartClass(getApplicationContext()).getCart().split(","));
        for (SearchResult row : searchResults) {
            row.setIsChecked(cart.contains(row.getId()));
        }
        for (SearchResultFranchise row : franchiseResults) {
            row.setIsChecked(cart.contains(row.getfId()));
        }
        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
        if (resultsAdapterTablet != null) {
            resultsAdapterTablet.notifyDataSetChanged();
        }
    }

    public void badgeUpdate() {
        int count = new CartClass(getApplicationContext()).getCartCount();
        badgeText.setText(String.valueOf(count));
        if (count > 0) {
            // Each update with items re-arms the reminder, so it fires a day after the latest such
            // update.
            setCartAlarm();
        }
    }

    public void errorAlert() {
        if (!isFinishing()) {
            // The dialog is skipped while finishing, since it cannot attach then; Continue only
            // closes it.
            new AlertDialog.Builder(this)
                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }
    }

    public void setCartAlarm() {
        Intent intent = new Intent(this, CartAlarmReceiver.class);
        // The same request code and intent are used on every call with FLAG_UPDATE_CURRENT, so a
        // new call replaces the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and may wake the device when the day has passed.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void Logger(String msg) {
        Log.i("MainActivity", msg);
    }

    public boolean canClick() {
        return timer.canClick();
    }

    // Stand-in for the analytics service's page tracking: the page and its data are logged.
    public void fragmentSiteCat(String pageName, Map<String, ?> contextData) {
        Log.i("SiteCat", pageName + " " + contextData);
    }

    /**
     * Uses the same 6.6-inch diagonal rule as LeadFormFragment.isTablet, so the activity and the
     * form pick matching layouts.
     */
    public boolean isTablet() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            return size >= 6.6;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onBackStackChanged() {
        // Zero entries means the results list is showing again. The menu is re-enabled, and ticks
        // and the badge catch up with cart changes made on the closed screens.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            menuOn();
            refreshPage();
            badgeUpdate();
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops one screen at a time. With none left, the default handling closes the
        // activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            getFragmentManager().popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            super.onBackPressed();
        }
    }

    /**
     * Required by each OnFragmentInteractionListener implemented here; no interaction is handled.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
