/*
 * Shows the signed-in user's orders as a searchable list filtered by category, loads more pages on
 * scroll and updates rows live from a private Pusher channel. onCreate builds the adapters and the
 * presenter. Every search keystroke or category tap goes through loadOrder, which asks for page
 * one, and results come back through the OrderView callbacks onOrder, onOrderPaging and
 * onOrderKategori. keyword, status and page are shared state that both first-page and paging
 * requests read. After the first non-empty page, a Pusher connection subscribes to the user's
 * channel. onEvent then replaces matching rows, and onDestroy unbinds and disconnects it and
 * detaches the presenter.
 */
package indev.initukang.user.activity.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.adapter.OrderAdapter;
import indev.initukang.user.adapter.OrderKategoriAdapter;
import indev.initukang.user.entity.Response;
import indev.initukang.user.entity.User;
import indev.initukang.user.fragment.order.ModelOrder;
import indev.initukang.user.fragment.order.ModelOrderKategori;
import indev.initukang.user.fragment.order.OrderPresenter;
import indev.initukang.user.fragment.order.OrderView;
import indev.initukang.user.library.EndlessRecyclerViewScrollListener;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class OrderListActivity extends AppCompatActivity implements OrderView {

    /**
     * Prefix of the user's channel; connectPusher and disconnectPusher both build "private-" plus
     * this plus the user id, so id 42 gives "private-order_user.42".
     */
    private static final String CHANNEL_NAME = "order_user.";
    private static final String EVENT_NAME = "list";

    private OrderKategoriAdapter kategoriOrderAdapter;
    private LinearLayout layNoOrder;
    private ShimmerRecyclerView recyclerOrder;
    OrderAdapter orderAdapter;
    private OrderPresenter orderPresenter;
    private String keyword = "";
    private String status = "";
    private FrameLayout loadingPaging;
    /**
     * Page of the current list: loadOrder resets it to 1 and the scroll listener increments it
     * before each paging request, so a value of 3 means pages 1 to 3 have been requested.
     */
    private int page = 1;
    /**
     * True from the start of a first-page request until its result or failure arrives; isReload
     * records that keyword or status changed during that time.
     */
    private Boolean isProsses = false;
    private boolean isReload = false;

    private LinearLayoutManager llm;
    private EndlessRecyclerViewScrollListener listener;
    /**
     * The most recent server flag saying more pages exist, set by onOrder and onOrderPaging;
     * onLoadMore requests nothing while it is false.
     */
    private boolean isLoadMore;
    private Pusher pusher;
    /**
     * Set once the connection reaches CONNECTED; it is then used to bind and unbind the "list"
     * event.
     */
    PrivateChannel privateChannel;

    @Override
    protected void onDestroy() {
        recyclerOrder.removeOnScrollListener(listener);
        // The profile is read again, so unsubscribing uses the same id that connectPusher built
        // the channel name from.
        User user = Function.readUserProfile(this);
        if (user != null) {
            if (!user.getId().equals("")) {
                disconnectPusher(user.getId());
            }
        }
        orderPresenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setupToolbar();

        loadingPaging = findViewById(R.id.loadingPaging);
        layNoOrder = findViewById(R.id.layNoOrder);

        FrameLayout btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> onBackPressed());

        RecyclerView recyclerOrderKategori = findViewById(R.id.recyclerOrderKategori);
        recyclerOrder = findViewById(R.id.recyclerOrder);

        orderPresenter = new OrderPresenter();
        orderPresenter.attachView(this, this);

        // A tapped category label is matched case-insensitively to the status sent with requests:
        // "semua" gives "all", "proses" "request", "pengerjaan" "progress", "selesai" "done". Any
        // other label keeps the previous status but still reloads.
        kategoriOrderAdapter = new OrderKategoriAdapter(this, (data, position) -> {
            kategoriOrderAdapter.setActive(data.getName());
            if (data.getName().toLowerCase().equals("semua")) {
                status = "all";
            } else if (data.getName().toLowerCase().equals("proses")) {
                status = "request";
            } else if (data.getName().toLowerCase().equals("pengerjaan")) {
                status = "progress";
            } else if (data.getName().toLowerCase().equals("selesai")) {
                status = "done";
            }
            loadOrder();
        });
        recyclerOrderKategori.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
        ));
        recyclerOrderKategori.setAdapter(kategoriOrderAdapter);

        orderAdapter = new OrderAdapter(this, data -> {
            Intent i = new Intent(this, OrderDetailActivity.class);
            i.putExtra("id", String.valueOf(data.getId()));
            startActivity(i);
        });
        llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerOrder.setLayoutManager(llm);
        recyclerOrder.setAdapter(orderAdapter);

        DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        final Drawable divider_border = ContextCompat.getDrawable(this, R.drawable.divider_height_order);
        if (divider_border != null) {
            decor.setDrawable(divider_border);
            recyclerOrder.addItemDecoration(decor);
        }

        // Categories arrive later in onOrderKategori, which replaces the adapter's data.
        orderPresenter.getOrderKategori();

        EditText edtSearch = findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke starts a reload. Keystrokes made while a request is pending
                // collapse into one follow-up reload through isReload.
                keyword = charSequence.toString();
                loadOrder();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // An intent "name" preselects a category. Unlike a tap, "semua" or an unknown name leaves
        // status as "" rather than "all".
        if (getIntent().hasExtra("name")) {

            kategoriOrderAdapter.setActive(getIntent().getStringExtra("name"));
            if (getIntent().getStringExtra("name").toLowerCase().equals("proses")) {
                status = "request";
            } else if (getIntent().getStringExtra("name").toLowerCase().equals("pengerjaan")) {
                status = "progress";
            } else if (getIntent().getStringExtra("name").toLowerCase().equals("selesai")) {
                status = "done";
            }

        }
        loadOrder();
    }

    private void loadOrder() {
        // While a first-page request is pending, further calls from typing or category taps only
        // mark a reload, which onOrder starts once that page is in. Every result and failure path
        // must reset isProsses, or the list never reloads again.
        if (!isProsses) {
            page = 1;
            isProsses = true;
            isReload = false;
            // Old rows are cleared and the shimmer placeholder is shown before the request, so
            // results for the previous keyword or status never show under the new one.
            orderAdapter.clearData();
            layNoOrder.setVisibility(View.GONE);
            recyclerOrder.showShimmerAdapter();
            orderPresenter.getOrderList(
                    keyword, page, status,
                    (code, message) -> {
                        isProsses = false;
                        recyclerOrder.hideShimmerAdapter();
                        Toasty.warning(this, message, Toast.LENGTH_LONG).show();
                        if (code.equals("401")) {
                            startActivity(new Intent(this, SignInActivity.class));
                        }
                    },
                    message -> {
                        isProsses = false;
                        recyclerOrder.hideShimmerAdapter();
                        Toasty.error(this, message, Toast.LENGTH_LONG).show();
                    }
            );
        } else {
            isReload = true;
        }
    }

    @Override
    public void onOrderKategori(List<ModelOrderKategori> data) {
        kategoriOrderAdapter.setData(data);
    }

    @Override
    public void onOrder(List<ModelOrder> data, boolean loadMore) {
        isProsses = false;
        // The keyword or status changed while this page loaded: the current one is loaded instead.
        if (isReload) {
            loadOrder();
            return;
        }
        recyclerOrder.hideShimmerAdapter();

        // setData replaces the list; only onOrderPaging appends.
        orderAdapter.setData(data);
        if (data.isEmpty()) {
            layNoOrder.setVisibility(View.VISIBLE);
        } else {
            layNoOrder.setVisibility(View.GONE);
            // Only a non-empty first page arms paging. An empty result leaves the listener in its
            // previous state.
            this.isLoadMore = loadMore;

            if (listener == null) {
                // Created once and reused across every reload. It ignores its own page argument
                // and advances the activity's page field, so a paging request always carries the
                // current keyword and status. For example, after a reload page is 1, and reaching
                // the end requests page 2.
                listener = new EndlessRecyclerViewScrollListener(llm) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        if (isLoadMore) {
                            loadingPaging.setVisibility(View.VISIBLE);
                            OrderListActivity.this.page++;
                            orderPresenter.getOrderListPaging(keyword, OrderListActivity.this.page, status);
                        }
                    }
                };
            }

            // The scroll listener is attached only while the server reports more pages, and is
            // detached otherwise; it is removed before it is added, so it is never attached twice.
            if (loadMore) {
                recyclerOrder.removeOnScrollListener(listener);
                recyclerOrder.addOnScrollListener(listener);
            } else {
                recyclerOrder.removeOnScrollListener(listener);
            }

            // Live updates start only after a non-empty first page; connectPusher returns early on
            // every later call.
            User user = Function.readUserProfile(this);
            if (user != null) {
                if (!user.getId().equals("")) {
                    connectPusher(user.getId());
                }
            }
        }
    }

    @Override
    public void onOrderPaging(List<ModelOrder> data, boolean loadMore) {
        // Hides the footer indicator that onLoadMore showed before this page was requested.
        loadingPaging.setVisibility(View.GONE);
        this.isLoadMore = loadMore;
        // When the last page arrives, the listener is detached so scrolling to the end requests
        // nothing more.
        if (!loadMore && listener != null) {
            recyclerOrder.removeOnScrollListener(listener);
        }
        // Appends this page below the rows already loaded.
        orderAdapter.addData(data);
    }

    private void connectPusher(String id) {
        // One connection serves every reload of the list; onDestroy disconnects it.
        if (pusher != null) {
            return;
        }
        PusherOptions options = new PusherOptions();
        options.setCluster(getString(R.string.pusher_cluster));

        // The Pusher client authorizes the private channel through this endpoint. The headers
        // carry the stored access token as a bearer token, plus the API key.
        HttpAuthorizer authorizer = new HttpAuthorizer(ApiUtils.apiURL() + "channel/auth");
        String token = Function.readAccessToken(this);
        HashMap<String, String> authHeader = new HashMap<>();
        authHeader.put("Authorization", String.format("Bearer %s", token));
        authHeader.put("Content-Type", "application/x-www-form-urlencoded");
        authHeader.put("x-api-key", IniTukang.getAppContext().getString(R.string.xapi));
        authHeader.put("Accept", "application/json");
        authorizer.setHeaders(authHeader);
        options.setAuthorizer(authorizer);

        pusher = new Pusher(getString(R.string.pusher_key), options);
        // Called on each connection state change, so CONNECTED can occur again after a reconnect.
        pusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                if (change.getCurrentState() == ConnectionState.CONNECTED) {
                    // An existing subscription is reused, so a repeated CONNECTED does not
                    // subscribe the same channel twice.
                    PrivateChannel tempPrivate = pusher.getPrivateChannel("private-" + CHANNEL_NAME + id);
                    if (tempPrivate == null) {
                        Timber.tag("pusher").e("privatechannelisnull");
                        privateChannel = pusher.subscribePrivate("private-" + CHANNEL_NAME + id, listenerEvent);
                    } else {
                        privateChannel = tempPrivate;
                    }
                }
            }

            // Connection errors are ignored. The list still works, but live updates stop.
            @Override
            public void onError(String message, String code, Exception e) {

            }
        });
    }

    /**
     * Serves as both the subscription listener and the handler for the "list" event.
     */
    PrivateChannelEventListener listenerEvent = new PrivateChannelEventListener() {
        @Override
        public void onAuthenticationFailure(String s, Exception e) {
            Timber.tag("pusher").e(s + "-" + e.toString());
        }

        @Override
        public void onSubscriptionSucceeded(String s) {
            // Binds EVENT_NAME to this same listener once the server confirms the subscription. An
            // IllegalStateException from bind is only logged.
            if (privateChannel != null) {
                try {
                    privateChannel.bind(EVENT_NAME, listenerEvent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onEvent(PusherEvent pusherEvent) {
            // Pusher delivers events on its own thread. Work is posted to the main looper because
            // the adapter and notifyDataSetChanged must run on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {

                Type typeResponse = new TypeToken<Response>() {
                }.getType();
                // The payload is decoded twice: first the Response envelope, then its data field
                // as one ModelOrder.
                Response res = new Gson().fromJson(pusherEvent.getData(), typeResponse);

                Type typeOrder = new TypeToken<ModelOrder>() {
                }.getType();
                ModelOrder dataOrder = new Gson().fromJson(res.getData(), typeOrder);

                if (orderAdapter != null) {
                    if (orderAdapter.getModelOrders() != null) {
                        if (orderAdapter.getModelOrders().size() > 0) {
                            // Linear search by id; the first match is replaced in place. An order
                            // that is not in the loaded rows is ignored, so an update never adds a
                            // row or removes one from a filtered list.
                            for (int i = 0; i < orderAdapter.getModelOrders().size(); i++) {
                                if (orderAdapter.getModelOrders().get(i).getId().equals(dataOrder.getId())) {
                                    orderAdapter.getModelOrders().set(i, dataOrder);
                                    orderAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }

            });
        }
    };

    private void disconnectPusher(String id) {
        if (pusher != null) {
            if (privateChannel != null) {
                try {
                    // Errors from unbinding are swallowed so that unsubscribe and disconnect still
                    // run.
                    privateChannel.unbind(EVENT_NAME, listenerEvent);
                } catch (IllegalStateException | IllegalArgumentException e) {
                }
            }
            pusher.unsubscribe("private-" + CHANNEL_NAME + id);
            pusher.disconnect();
        }
    }

    private void setupToolbar() {
        // Uses the layout's toolbar as the action bar and blanks its title.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }
}
