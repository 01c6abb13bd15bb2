/*
 * Loads the signed-in user's event products from the listing API, shows them in a searchable list,
 * and opens the product's exhibitors when a row is tapped. onCreateView builds the views once and
 * starts the first load. loadProducts builds the URL, and when online it evicts the cached copy
 * first. fetchProducts sends a CachingRequest through the app's request queue. Its handlers parse
 * the JSON array into the shared products list and switch between the loading bar, the list, the
 * default message and the connection-problem view. The products list and the response field carry
 * state between loads. onRefresh clears the list and loads again.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.pelnodex.ProductAdapter;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.main.R;
import com.baseActivity.BaseActivity;
import com.syravel.events.Product;
import com.syravel.events.UserInfo;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Products tab of the Exhibitors screen: the event's products, each opening its exhibitors
 */
public final class ProductListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private final String screenName = "Exhibitor-LIST SCREEN";
    /**
     * This one list instance is handed to every ProductAdapter that is built, so clearing or
     * appending it affects whichever adapter is attached.
     */
    private List<Product> products;

    /**
     * Rebuilt on each loadProducts call and passed to fetchProducts as both the request URL and
     * the cache key it evicts.
     */
    private String apiUrl;
    private View rootView;
    TextView defaultMessage;
    RelativeLayout loadingBar;
    SwipeRefreshLayout refreshLayout;
    ProductAdapter adapter;
    /**
     * Null until the first successful response; the error listener reads it to decide whether to
     * replace the whole screen with the connection-problem view.
     */
    NetworkResponse response = null;
    private boolean busy = false;
    /**
     * Set to true only after a non-empty response has been bound to the list.
     */
    private boolean loaded;
    private TextView noDataText;
    private EditText searchField;
    private ImageView clearButton;
    private ListView listView;
    private RelativeLayout mainView;
    View connectionProblemView;

    private int page = 1;

    private String eventQuery;
    private String authParams;
    private String userAgent;
    private String eventId;


    /**
     * Shown at the bottom of the list while the first load runs; removed after the first non-empty
     * response.
     */
    private View loadingFooter;
    private View noDataFooter;
    private CoordinatorLayout coordinatorLayout;

    /**
     * The view is built once per fragment instance. Later calls detach the kept view from the
     * given container and return it, so the listeners, loaded rows and search text persist, and
     * the initial load is not repeated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            // Inflated with attachToRoot false because the fragment manager attaches the returned
            // view itself.
            rootView = inflater.inflate(R.layout.exhibitors, container, false);
            // Created here, so loadProducts and the response handlers must never run before the
            // first onCreateView, or products would be null.
            products = new ArrayList<Product>();

            clearButton = (ImageView) rootView.findViewById(R.id.clearable_button_clear);
            mainView = (RelativeLayout) rootView.findViewById(R.id.main_view);
            connectionProblemView = rootView.findViewById(R.id.con_problem_view);
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);
            clearButton.setBackground(getResources().getDrawable(R.drawable.cross));
            eventQuery = AppController.getInstance().buildEventUrl("abc");
            authParams = AppController.getInstance().buildAuthParams("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");
            // Looked up in the hosting activity rather than rootView, so the activity layout must
            // contain this id.
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

            refreshLayout.setOnRefreshListener(this);
            listView = (ListView) rootView.findViewById(R.id.speaker_and_visitor_list);
            loadingBar = (RelativeLayout) rootView.findViewById(R.id.loading_bar_inspeaker);
            // Both footers are inflated without a parent, so the ListView supplies their layout
            // params when they are added.
            loadingFooter = View.inflate(getActivity(), R.layout.view_footerloading, null);
            noDataFooter = View.inflate(getActivity(), R.layout.view_footernodata, null);
            noDataText = (TextView) noDataFooter.findViewById(R.id.no_data_footer_txt);
            searchField = (EditText) rootView.findViewById(R.id.search_exhibitors);


            // Added before any adapter is set, because setAdapter only happens in the response
            // handler. On older platform versions ListView accepts footers only before an adapter
            // is attached.
            listView.addFooterView(loadingFooter);
            listView.setOnItemClickListener(this);
            // The adapter stays null until the first non-empty response arrives. The try blocks
            // around adapter.filter keep typing or clearing before then from crashing.
            loadProducts();
            // The watcher fires on every edit; only afterTextChanged acts, refiltering the adapter
            // with the whole current text.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        adapter.filter(String.valueOf(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The connection-problem view doubles as a retry button once the error listener has
            // shown it.
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry starts only with a network. Offline, the view stays as it is and
                    // only a running refresh spinner is stopped.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (connectionProblemView.getVisibility() == View.VISIBLE) {
                            connectionProblemView.setVisibility(View.GONE);
                        }
                        // The loading bar is shown while the retry is in flight; the response and
                        // error handlers hide it again.
                        if (loadingBar.getVisibility() == View.GONE) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                        loadProducts();
                    } else {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText also fires afterTextChanged with an empty string, so the list is
                    // refiltered through the watcher as well as by the call below.
                    searchField.setText("");
                    try {
                        adapter.filter("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        // The same view instance is returned on every call, so any state set on it survives a
        // re-creation of the fragment's view.
        return rootView;
    }

    /**
     * Home finishes the whole hosting activity, not just this fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            //respond to menu home/back button
            case android.R.id.home:
                getActivity().finish();
                return true;

            default:
                // Other items fall through to the Fragment default, which does not consume them.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both branches fetch. They differ only in whether the cached response stored under this exact
     * URL is evicted first, so that an online load is not answered from the cache.
     */
    void loadProducts() {
        // The user info is dereferenced without a null check, so this needs a saved login with an
        // eventId.
        UserInfo userInfo = AppController.getInstance().getLoginDetail();
        eventId = userInfo.eventId;
        // Recomputed on every load rather than reusing the authParams field set in onCreateView.
        String fieldUrl = AppController.getInstance().buildAuthParams("abc");
        // This URL is also the cache key. fieldUrl is appended with no separator, and eventId is
        // kept in a field as well.
        apiUrl = "https://api.events.example/index.php/listing/products?event="+ userInfo.eventId
                +"&authkey=" + getString(R.string.api_key)
                + "&orderby=count"
                + fieldUrl;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The entry is looked up before removal, so the cache is only touched when something
            // is stored under this URL.
            if (AppController.getInstance().getRequestQueue().getCache().get(apiUrl) != null) {
                AppController.getInstance().getRequestQueue().getCache().remove(apiUrl);
            }
            fetchProducts(apiUrl);
        } else {
            fetchProducts(apiUrl);
        }

    }


    /**
     * Sends one CachingRequest for the URL. The listener receives the raw NetworkResponse and
     * decodes and parses the body itself. All view changes for the load happen in these two
     * listeners.
     */
    private void fetchProducts(String url) {
        // Creating volley request obj

        Cache cache = AppController.getInstance().getRequestQueue().getCache();

        Cache.Entry entry = cache.get(url);

        // The listener is typed on NetworkResponse rather than a parsed type, so the headers are
        // available to pick the charset below.
        final CachingRequest productsRequest = new CachingRequest(url,
                0L,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse responseObject) {
                        try {
                            // Stored before parsing. Once any response has arrived, the error
                            // listener no longer swaps the list for the connection-problem view.
                            response = responseObject;
                            String jsonStringData;
                            JSONArray productArray = null;

                            // Decoded with the charset named in the response headers. Volley falls
                            // back to ISO-8859-1 when none is given.
                            jsonStringData = new String(responseObject.data,
                                    HttpHeaderParser.parseCharset(responseObject.headers));
                            // The body must be a JSON array. Any other body throws JSONException,
                            // which below is only logged and changes no view.
                            productArray = new JSONArray(jsonStringData);
                            // An empty array shows "No products found" instead of the list.
                            if (StringUtils.isNotEmpty(jsonStringData) && productArray.length() != 0) {
                                // Each element needs id, name and exhibitor_count. A missing key
                                // throws and ends the loop. Rows added before that stay in
                                // products, but no adapter is built.
                                for (int i = 0; i < productArray.length(); i++) {
                                    // A fresh Product is created per element, so each row is a
                                    // separate object.
                                    Product item = new Product();
                                    JSONObject product = productArray.getJSONObject(i);
                                    // onItemClick passes the id on as product_id.
                                    item.id = product.getString("id");
                                    item.name = product.getString("name");
                                    item.exhibitorCount = product.getString("exhibitor_count");
                                    // Rows are appended. The list is emptied only by onRefresh.
                                    products.add(item);
                                }
                                // Null once the fragment is detached. Parsed rows are still kept,
                                // but the views are left alone.
                                if (getActivity() != null) {
                                    // A new adapter is built over the same products list on
                                    // every non-empty response.
                                    adapter = new ProductAdapter(getActivity(), R.layout.product_row, products);
                                    listView.setAdapter(adapter);

                                    // Stops the pull-to-refresh spinner that onRefresh left
                                    // running.
                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                    loaded = true;
                                    //finished load more
                                    listView.removeFooterView(loadingFooter);
                                    loadingBar.setVisibility(View.GONE);
                                    defaultMessage.setVisibility(View.GONE);
                                    // Shown again because the error listener may have hidden
                                    // mainView and listView, and onRefresh may have hidden
                                    // listView.
                                    mainView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // The spinner stops whether or not a refresh was running. If the
                                // message is already visible, its earlier text is kept rather than
                                // replaced.
                                refreshLayout.setRefreshing(false);
                                loadingBar.setVisibility(View.GONE);
                                if (defaultMessage.getVisibility() == View.GONE) {
                                    defaultMessage.setVisibility(View.VISIBLE);
                                    defaultMessage.setText("No products found");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            // Reached when the charset from the headers cannot be used to decode
                            // the body. The branch then depends on whether a network is available
                            // now.
                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The message is shown only when the adapter holds no
                                            // rows, so a list bound by an earlier load stays on
                                            // screen.
                                            if (adapter.getCount() == 0) {
                                                loadingBar.setVisibility(View.GONE);
                                                if (defaultMessage.getVisibility() == View.GONE) {
                                                    defaultMessage.setVisibility(View.VISIBLE);
                                                    defaultMessage.setText("No Exhibitor found");
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Offline, the loading bar gives way to the connection-problem
                                // view, whose click retries the load.
                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                                if (connectionProblemView.getVisibility() == View.GONE) {
                                    connectionProblemView.setVisibility(View.VISIBLE);
                                }
                            }

                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                // The text is compared below against an exact literal, so the no-network case
                // depends on getErrorMessage returning exactly "No Internet connection.".
                String errorMessage = BaseActivity.getErrorMessage(error);
                // The spinner stops, and a list left empty, as a refresh leaves it, tells the error.
                refreshLayout.setRefreshing(false);
                if (products.isEmpty()) {
                    defaultMessage.setVisibility(View.VISIBLE);
                    defaultMessage.setText(errorMessage);
                }
                // This applies only before any response has ever arrived. Then mainView and the
                // list are hidden and only the connection-problem view remains.
                if (response == null && errorMessage.equals("No Internet connection.")) {
                    if (mainView.getVisibility() == View.VISIBLE) {
                        mainView.setVisibility(View.GONE);
                    }
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }

                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        );

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(productsRequest);
    }


    /**
     * Offline, the current rows stay and only the spinner stops. Online, the rows are cleared and
     * the list stays hidden until a non-empty response shows it again.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // page is reset here, together with the list, before the new load starts.
            page = 1;
            // The attached adapter wraps this same list. It is hidden below so that the cleared
            // list is not drawn until the response builds a new adapter.
            products.clear();
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }
            loadProducts();
        } else {
            // Offline, nothing is fetched or cleared; only the spinner that the swipe started is
            // stopped.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added with no data, so a click on it yields null. Rows without an id are
        // ignored as well.
        Product product = (Product) parent.getItemAtPosition(position);
        if (product != null && product.id != null) {
            // Both the id and the display name go along as extras, so the next screen gets its
            // title without another request.
            Intent exhibitorListIntent = new Intent(getContext(), ExhibitorProductList.class);
            exhibitorListIntent.putExtra("product_id", product.id);
            exhibitorListIntent.putExtra("product_name", product.name);
            startActivity(exhibitorListIntent);
        }
    }

    @Override
    public void onResume() {
        // Sent on every resume, so returning from the product list counts as another view.
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + ",Exhibitors");
        super.onResume();
    }
}
