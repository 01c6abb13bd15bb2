/*
 * Lists the exhibitors of one product, which comes from the launching intent's product_id and
 * product_name, in a paged ListView. loadExhibitors sends a Volley GET for the current page and
 * parses the JSON with Gson into ExhibitorListResponse. Each entry is mapped to an ExhibitorItem,
 * appended to the exhibitors list and shown through ExhibitorAdapter. Scroll callbacks share the
 * flags page, atBottom, canLoadMore and noMoreData with the response handler to decide when to
 * request the next page. Pull-to-refresh restarts at page 1, and tapping a row opens that
 * exhibitor's website.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.res.R;
import com.baseActivity.BaseActivity;
import com.pelnodex.ExhibitorAdapter;
import com.syravel.events.ExhibitorItem;
import com.syravel.events.ExhibitorListResponse;
import com.google.gson.Gson;
import com.network.NetworkUtils;
import com.utils.AppConstants;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExhibitorProductList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private final String screenTitle = "Exhibitor-LIST SCREEN";
    private String token;
    private String urlSuffix;
    private String userName;
    SwipeRefreshLayout refreshLayout;
    private String eventId;
    private String productId;
    private TextView productNameView;
    /**
     * One-based page number sent in the request. It goes up by one before each further page is
     * requested and goes back to 1 on refresh.
     */
    int page = 1;
    TextView defaultMessage;
    ListView listView;
    RelativeLayout loadingBar;
    private View noDataFooter;
    View loadingFooter;
    /**
     * Grows by one page per successful response. Only onRefresh clears it.
     */
    List<ExhibitorItem> exhibitors;
    RelativeLayout mainView;
    private Toolbar toolbar;
    ExhibitorAdapter adapter;
    private Gson gson;
    View connectionProblemView;
    private String url;
    private int scrollState;
    /**
     * Becomes true after a non-empty page is merged and false as soon as the next page is
     * requested, so one idle scroll cannot start a second request while one is pending.
     */
    boolean canLoadMore;
    /**
     * Becomes true when a page comes back empty, which stops further paging. It is cleared only
     * when a later response holds at least one exhibitor.
     */
    boolean noMoreData;
    ExhibitorListResponse exhibitorResponse;
    /**
     * Usually set by onScroll from the visible range. A successfully parsed response also sets it
     * to true.
     */
    boolean atBottom;
    private TextView noDataText;
    private EditText searchField;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitors);
        gson = new Gson();
        productNameView = (TextView) findViewById(R.id.product_name);
        exhibitors = new ArrayList<ExhibitorItem>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainView = (RelativeLayout) findViewById(R.id.main_view);
        connectionProblemView = findViewById(R.id.con_problem_view);
        defaultMessage = ((TextView) findViewById(R.id.defualt_message));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.grey_dark);
        Intent intent = getIntent();
        productId = intent.getStringExtra("product_id");
        String productName = intent.getStringExtra("product_name");
        if (productNameView.getVisibility() == View.GONE) {
            productNameView.setVisibility(View.VISIBLE);
        }
        productNameView.setText(productName);
        if (toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
        }
        //set the toolbar as the action bar
        setSupportActionBar(toolbar);
        //display home
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        token = AppController.getInstance().buildEventUrl("abc");
        // Appended unchanged to the end of every request URL in loadExhibitors.
        urlSuffix = AppController.getInstance().buildAuthParams("abc");
        userName = AppController.getInstance().buildUserAgent("abc");
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.speaker_and_visitor_list);
        loadingBar = ((RelativeLayout) findViewById(R.id.loading_bar_inspeaker));
        loadingFooter = View.inflate(getApplicationContext(), R.layout.view_footerloading, null);
        noDataFooter = View.inflate(getApplicationContext(), R.layout.view_footernodata, null);
        noDataText = (TextView) noDataFooter.findViewById(R.id.no_data_footer_txt);
        searchField = (EditText) findViewById(R.id.search_exhibitors);
        RelativeLayout searchFieldLayout = (RelativeLayout) findViewById(R.id.search_box);
        // The search box is hidden on this screen.
        if (searchFieldLayout.getVisibility() == View.VISIBLE) {
            searchFieldLayout.setVisibility(View.GONE);
        }
        adapter = new ExhibitorAdapter(this, R.layout.exhibitors_row, exhibitors);
        listView.setAdapter(adapter);
        // The loading footer is attached from the start, so the first page shows it until the
        // response handler removes it.
        listView.addFooterView(loadingFooter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        gson = new Gson();
        listView.setAdapter(adapter);
        // The first request is queued before the network check. When offline, the loading bar is
        // hidden and the connection-problem view is shown instead.
        loadExhibitors();

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
            if (connectionProblemView.getVisibility() == View.GONE) {
                connectionProblemView.setVisibility(View.VISIBLE);
            }
        }
        // Tapping the connection-problem view retries the current page, but only if the network is
        // back. Otherwise the view stays visible.
        connectionProblemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (connectionProblemView.getVisibility() == View.VISIBLE) {
                    connectionProblemView.setVisibility(View.GONE);
                }

                if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

                    if (connectionProblemView.getVisibility() == View.VISIBLE) {
                        connectionProblemView.setVisibility(View.GONE);
                    }
                    if (loadingBar.getVisibility() == View.GONE) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    loadExhibitors();
                } else {
                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Queues one GET request for the current page and returns at once, so all results and errors
     * arrive later in the listener callbacks. Callers set page first.
     */
    final void loadExhibitors() {
        // The event id is read again on every call, so each page uses the current login's event.
        eventId = AppController.getInstance().getLoginDetail().eventId;
        // For page 2 the query ends with "&max_result=" plus AppConstants.MAX_RESULTS, then
        // "&page=2", then urlSuffix.
        url = "https://api.events.example/index.php/listing/exhibitors?event="
                + eventId + "&edition=current=1&product_id=" + productId + "&max_result=" + AppConstants.MAX_RESULTS + "&page=" + page + urlSuffix;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {

                        try {
                            if (response != null) {
                                final Gson gson = new Gson();
                                // Gson maps the response text onto ExhibitorListResponse.
                                // Malformed JSON throws JsonSyntaxException, which the outer catch
                                // turns into "Please try again later".
                                exhibitorResponse = gson.fromJson(
                                        response.toString(),
                                        ExhibitorListResponse.class);

                                if (exhibitorResponse != null) {
                                    atBottom = true;
                                }

                                // The list and view updates are posted with runOnUiThread so they
                                // run on the UI thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // If the parsed response has no exhibitors array, list
                                            // is null. list.size() then throws the
                                            // NullPointerException caught below, which shows "No
                                            // exhibitor found".
                                            final List<ExhibitorListResponse.Exhibitor> list = exhibitorResponse.exhibitors;
                                            if (list.size() > 0) {
                                                for (ExhibitorListResponse.Exhibitor exh : list) {
                                                    // Any non-empty page clears the end-of-data flag, so
                                                    // paging can continue after a refresh.
                                                    noMoreData = false;
                                                    ExhibitorItem contact = new ExhibitorItem();
                                                    contact.id = exh.exhibitorId;
                                                    contact.website = exh.website;
                                                    contact.name = exh.exhibitorName;
                                                    contact.city = exh.city;
                                                    contact.booth = exh.boothNumber;
                                                    contact.country = exh.country;
                                                    contact.logo = exh.logoUrl;
                                                    // A missing connectStatus becomes "" rather than
                                                    // null, so the row keeps a non-null value.
                                                    try {
                                                        if (exh.connectStatus != null) {
                                                            contact.connectStatus = exh.connectStatus;
                                                        } else {
                                                            contact.connectStatus = "";
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        if (loadingBar.getVisibility() == View.VISIBLE) {
                                                            loadingBar.setVisibility(View.GONE);
                                                        }
                                                        if (listView.getVisibility() == View.VISIBLE) {
                                                            listView.setVisibility(View.GONE);
                                                        }
                                                        if (defaultMessage.getVisibility() == View.GONE) {
                                                            defaultMessage.setVisibility(View.VISIBLE);
                                                        }
                                                        defaultMessage.setText("No exhibitor found");
                                                        if (mainView.getVisibility() == View.GONE) {
                                                            mainView.setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                    exhibitors.add(contact);
                                                }
                                                if (refreshLayout
                                                        .isRefreshing()) {
                                                    refreshLayout
                                                            .setRefreshing(false);
                                                }
                                                // Paging is enabled again only here, after a
                                                // non-empty page is merged, and the pending loading
                                                // footer is removed.
                                                canLoadMore = true;
                                                listView.removeFooterView(loadingFooter);
                                                loadingBar.setVisibility(View.GONE);
                                                defaultMessage.setVisibility(View.GONE);
                                                mainView.setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.VISIBLE);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                refreshLayout.setRefreshing(false);
                                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                                    loadingBar.setVisibility(View.GONE);
                                                }
                                                if (defaultMessage.getVisibility() == View.GONE) {
                                                    defaultMessage.setVisibility(View.VISIBLE);
                                                }
                                                // An empty page ends paging. On page 1 the list is
                                                // also hidden and the message reads "no exhibitor
                                                // for this product". Rows already loaded stay in the
                                                // list.
                                                noMoreData = true;
                                                if (page == 1) {
                                                    if (list.size() == 0) {
                                                        if (loadingBar.getVisibility() == View.VISIBLE) {
                                                            loadingBar.setVisibility(View.GONE);
                                                        }
                                                        if (listView.getVisibility() == View.VISIBLE) {
                                                            listView.setVisibility(View.GONE);
                                                        }
                                                        if (defaultMessage.getVisibility() == View.GONE) {
                                                            defaultMessage.setVisibility(View.VISIBLE);
                                                        }
                                                        defaultMessage.setText("no exhibitor for this product");
                                                        if (mainView.getVisibility() == View.GONE) {
                                                            mainView.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (NullPointerException e) {
                                            // Reached when the exhibitors array is missing. The
                                            // list is hidden whatever page was requested.
                                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                            if (listView.getVisibility() == View.VISIBLE) {
                                                listView.setVisibility(View.GONE);
                                            }
                                            if (defaultMessage.getVisibility() == View.GONE) {
                                                defaultMessage.setVisibility(View.VISIBLE);
                                            }
                                            defaultMessage.setText("No exhibitor found");
                                            if (mainView.getVisibility() == View.GONE) {
                                                mainView.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }
                                });

                            } else {
                                // A null JSON body is treated as an empty result for this product.
                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                                if (listView.getVisibility() == View.VISIBLE) {
                                    listView.setVisibility(View.GONE);
                                }
                                if (defaultMessage.getVisibility() == View.GONE) {
                                    defaultMessage.setVisibility(View.VISIBLE);
                                }
                                defaultMessage.setText("No Exhibitor for this product");
                                if (mainView.getVisibility() == View.GONE) {
                                    mainView.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (com.google.gson.JsonSyntaxException ex) {
                            ex.printStackTrace();
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (listView.getVisibility() == View.VISIBLE) {
                                listView.setVisibility(View.GONE);
                            }
                            if (defaultMessage.getVisibility() == View.GONE) {
                                defaultMessage.setVisibility(View.VISIBLE);
                            }
                            defaultMessage.setText("Please try again later");
                            if (mainView.getVisibility() == View.GONE) {
                                mainView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            /**
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                // The text shown for a failed request comes from BaseActivity.getErrorMessage for
                // this Volley error. The spinner stops; the list is hidden only for a first page, so
                // a later page that fails keeps the rows already loaded.
                String message = BaseActivity.getErrorMessage(error);
                refreshLayout.setRefreshing(false);
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (page == 1 && listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                }
                if (defaultMessage.getVisibility() == View.GONE) {
                    defaultMessage.setVisibility(View.VISIBLE);
                }
                defaultMessage.setText(message);
                if (mainView.getVisibility() == View.GONE) {
                    mainView.setVisibility(View.VISIBLE);
                }

            }
        });

        // The request runs on AppController's shared Volley queue.
        AppController.getInstance().addToRequestQueue(request);

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A window starting at item 10 with 8 items visible reaches the end when totalItemCount is
        // 18, because 10 + 8 == 18.
        atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // Paging decisions are made only when scrolling comes to rest, not on every scroll frame.
        if (this.scrollState == SCROLL_STATE_IDLE) {
            // All three must hold: the last page was not empty, the view is at the end, and no
            // request is pending. The loading bar is shown before the network check.
            if (!noMoreData && atBottom && canLoadMore) {
                if (loadingBar.getVisibility() == View.GONE) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // The page number goes up before the request so loadExhibitors asks for the
                    // next page. For example, after page 1 it requests page 2.
                    page++;
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(loadingFooter);
                    }
                    canLoadMore = false;
                    loadExhibitors();
                } else {
                    // Offline, the page number is left unchanged, so the same page is requested on
                    // the next idle scroll once the network returns.
                    try {
                        listView.removeFooterView(loadingFooter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                // When no load is due, any loading footer left attached is removed so it does not
                // show a spinner that never finishes.
                if (listView.getFooterViewsCount() != 0) {
                    try {
                        listView.removeFooterView(loadingFooter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 and an empty list mean the refreshed first page replaces the old rows instead of
        // being appended. canLoadMore and noMoreData are left as they are until the response
        // arrives.
        page = 1;
        exhibitors.clear();
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        }
        loadExhibitors();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are read through the parent, so the position maps to the list's own item. A row
        // whose website is empty or missing does nothing.
        ExhibitorItem exhibitor = (ExhibitorItem) parent.getItemAtPosition(position);
        if(exhibitor!=null){
            if(StringUtils.isNotEmpty(exhibitor.website)){
                Intent webBrowseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exhibitor.website));
                startActivity(webBrowseIntent);
            }
        }
    }
    @Override
    public void onResume() {
        // Reports a screen view named by joining fetchPackageName's result and "Exhibitors
        // Product" with a comma.
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + "," + "Exhibitors Product");
        super.onResume();
    }


}
