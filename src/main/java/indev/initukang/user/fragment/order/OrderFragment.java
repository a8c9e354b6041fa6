/*
 * Shows the user's orders as a searchable, category-filtered, paged list that Pusher keeps up to
 * date. Typing in the search box or picking a category calls loadOrder, which clears the list and
 * asks OrderPresenter for page 1. The presenter answers through OrderView, and scrolling then
 * fetches further pages through an endless-scroll listener. isProsses allows one first-page
 * request at a time, and isReloadPending stands for any requests made meanwhile. After the first
 * non-empty page it connects to the user's private channel, whose listener replaces rows as
 * updates arrive; destroy and detach tear that connection and the presenter down.
 */
package indev.initukang.user.fragment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;
import indev.initukang.user.activity.order.OrderDetailActivity;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.adapter.OrderAdapter;
import indev.initukang.user.adapter.OrderKategoriAdapter;
import indev.initukang.user.entity.User;
import indev.initukang.user.library.EndlessRecyclerViewScrollListener;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Function;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class OrderFragment extends Fragment implements OrderView {

    private View view;
    private Context ctx;
    private ShimmerRecyclerView recyclerOrder;
    private FrameLayout loadingPaging;
    private LinearLayout layNoOrder;
    private OrderPresenter orderPresenter;
    private OrderKategoriAdapter kategoriOrderAdapter;
    /**
     * Package-private so OrderChannelListener can replace rows and refresh the list from Pusher
     * events.
     */
    OrderAdapter orderAdapter;
    /**
     * Search text and API status filter sent with every page request; both start empty until the
     * user types or picks a category.
     */
    private String keyword = "";
    private String status = "";
    /**
     * Next page to request; reset to 1 by each first-page load and raised by one for each
     * scroll-triggered page.
     */
    private int page = 1;
    /**
     * Copied from the last response's more-pages flag; onLoadMore requests nothing while it is
     * false.
     */
    private boolean isLoadMore;
    private LinearLayoutManager llm;
    private EndlessRecyclerViewScrollListener listener;
    /**
     * True while a first-page request is in flight; cleared by onOrder and by both failure
     * callbacks.
     */
    private Boolean isProsses = false;
    /**
     * Set when a loadOrder call was dropped; the list is loaded again once the request in flight
     * ends, so it shows the last keyword and category.
     */
    private boolean isReloadPending = false;
    /**
     * Prefix of the private channel name; with user id 42 the subscribed channel is
     * private-order_user.42.
     */
    private static final String CHANNEL_NAME = "order_user.";
    private static final String EVENT_NAME = "list";
    private Pusher pusher;
    /**
     * Set from the Pusher connection callback and read by the listener when binding and by
     * disconnectPusher when unbinding.
     */
    PrivateChannel privateChannel;
    /**
     * One listener instance is used for subscribing, binding and unbinding, so unbind finds the
     * same object bound earlier.
     */
    PrivateChannelEventListener listenerEvent = new OrderChannelListener(this);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept until releasedResource nulls it; many steps below check it to skip work once the
        // fragment is being torn down.
        ctx = context;
    }

    @Override
    public void onDetach() {
        // onDestroy has already run releasedResource, so here ctx is null and only the presenter
        // is detached again.
        releasedResource();
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pesanan, container, false);
        bindData(view);
        return view;
    }

    private void bindData(View view) {

        // set toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.toolbar_layout);
        // The title is cleared both here and on the support action bar, so neither the collapsing
        // layout nor the toolbar draws one.
        collapsingToolbarLayout.setTitleEnabled(false);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            appCompatActivity.setSupportActionBar(toolbar);
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setTitle("");
            }
        }

        // attach item view
        RecyclerView recyclerKategori = view.findViewById(R.id.recyclerOrderKategori);
        recyclerOrder = view.findViewById(R.id.recyclerOrder);
        loadingPaging = view.findViewById(R.id.panelLoadingPaging);
        layNoOrder = view.findViewById(R.id.layNoOrder);

        // prepare presenter.
        orderPresenter = new OrderPresenter();
        // Attached before getOrderKategori and the first loadOrder below, because the presenter
        // drops results while no view is attached.
        orderPresenter.attachView(this, ctx);

        //kategori pesnana
        kategoriOrderAdapter = new OrderKategoriAdapter(ctx, (model, position) -> {
            kategoriOrderAdapter.setActive(model.getName());
            // Category names map to API status values; for example, Pengerjaan becomes progress. A
            // name outside these four leaves status unchanged but still reloads.
            if (model.getName().toLowerCase().equals("semua")) {
                status = "all";
            } else if (model.getName().toLowerCase().equals("proses")) {
                status = "request";
            } else if (model.getName().toLowerCase().equals("pengerjaan")) {
                status = "progress";
            } else if (model.getName().toLowerCase().equals("selesai")) {
                status = "done";
            }
            loadOrder();
        });

        recyclerKategori.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
        recyclerKategori.setAdapter(kategoriOrderAdapter);

        //list order
        orderAdapter = new OrderAdapter(ctx, model -> {
            Intent detailPesanan = new Intent(ctx, OrderDetailActivity.class);
            detailPesanan.putExtra("id", String.valueOf(model.getId()));
            startActivity(detailPesanan);
        });

        llm = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        recyclerOrder.setLayoutManager(llm);
        recyclerOrder.setAdapter(orderAdapter);
        recyclerOrder.showShimmerAdapter();

        DividerItemDecoration itemDecorator = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.divider_height_order);
        if (drawable != null) {
            itemDecorator.setDrawable(drawable);
            recyclerOrder.addItemDecoration(itemDecorator);
        }

        // Runs synchronously, filling the category strip before any order request is sent.
        orderPresenter.getOrderKategori();

        // search listener process.
        ((EditText)view.findViewById(R.id.editSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke requests page 1. Keystrokes typed while a request is in flight
                // are queried together once it ends.
                keyword = charSequence.toString();
                loadOrder();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadOrder();
    }

    private void loadOrder() {

        // Example: typing a then b quickly starts a request for a. The b keystroke only sets
        // isReloadPending, and when the result for a arrives, reloadIfPending queries ab.
        if (!isProsses) {
            if (ctx != null) {
                page = 1;
                isProsses = true;
                // Cleared before the request, so rows from the previous filter never mix with the
                // new first page.
                orderAdapter.clearData();
                layNoOrder.setVisibility(View.GONE);
                recyclerOrder.showShimmerAdapter();
                orderPresenter.getOrderList(
                        keyword,
                        page,
                        status,
                        (code, message) -> {
                            isProsses = false;
                            recyclerOrder.hideShimmerAdapter();
                            Toasty.warning(ctx, message, Toast.LENGTH_LONG).show();
                            // A 401 sends the user to sign-in and skips the pending reload; any
                            // other error code still runs it.
                            if (code.equals("401")) {
                                if (ctx != null) {
                                    startActivity(new Intent(ctx, SignInActivity.class));
                                }
                            } else reloadIfPending();
                        },
                        message -> {
                            // Called when the request fails outright or the body is empty; it
                            // unlocks loading the same way the error path does.
                            isProsses = false;
                            recyclerOrder.hideShimmerAdapter();
                            Toasty.warning(ctx, message, Toast.LENGTH_LONG).show();
                            reloadIfPending();
                        }
                );
            }
        } else {
            isReloadPending = true;
        }
    }

    /**
     * Clears the flag before calling loadOrder, so at most one queued reload runs per finished
     * request, however many calls were dropped.
     */
    private void reloadIfPending() {
        if (isReloadPending) {
            isReloadPending = false;
            loadOrder();
        }
    }

    @Override
    public void onOrderKategori(List<ModelOrderKategori> data) {
        kategoriOrderAdapter.setData(data);
    }


    @Override
    public void onOrder(List<ModelOrder> data, boolean isMore) {
        isProsses = false;
        recyclerOrder.hideShimmerAdapter();
        orderAdapter.setData(data);
        // An empty first page shows the no-order panel and leaves the scroll listener and Pusher
        // untouched.
        if (data.isEmpty()) {
            layNoOrder.setVisibility(View.VISIBLE);
        } else {
            layNoOrder.setVisibility(View.GONE);
            isLoadMore = isMore;
            if (listener == null) {
                // Created once and reused across reloads; its page argument is ignored in favour
                // of the fragment's own page counter.
                listener = new EndlessRecyclerViewScrollListener(llm) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        if (isLoadMore) {
                            loadingPaging.setVisibility(View.VISIBLE);
                            OrderFragment.this.page += 1;
                            orderPresenter.getOrderListPaging(keyword, OrderFragment.this.page, status);
                        }
                    }
                };
            }

            // Attached once, starting over with each first page.
            listener.resetState();
            // Removing before adding keeps the listener registered at most once across repeated
            // first pages.
            recyclerOrder.removeOnScrollListener(listener);
            if (isMore) {
                recyclerOrder.addOnScrollListener(listener);
            } else {
                recyclerOrder.removeOnScrollListener(listener);
            }

            // Pusher is connected only after a non-empty first page, and only for a stored user
            // with a non-empty id.
            if (ctx != null) {
                User user = Function.readUserProfile(ctx);
                if (user != null) {
                    if (!user.getId().equals("")) {
                        connectPusher(user.getId());
                    }
                }
            }
        }
        // Runs after the list is shown, so a queued search or category change replaces this page
        // straight away.
        reloadIfPending();
    }

    @Override
    public void onOrderPaging(List<ModelOrder> data, boolean isMore) {
        // Paging has no busy flag; each response hides the footer spinner, appends its rows and
        // drops the scroll listener once the server reports no more.
        loadingPaging.setVisibility(View.GONE);
        isLoadMore = isMore;
        if (!isLoadMore) {
            if (listener != null) {
                recyclerOrder.removeOnScrollListener(listener);
            }
        }
        orderAdapter.addData(data);
    }


    @Override
    public void onDestroy() {
        releasedResource();
        super.onDestroy();
    }

    /**
     * Called from both onDestroy and onDetach. The ctx check makes the second call skip the Pusher
     * teardown, and detaching the presenter keeps later successful responses away from this
     * fragment.
     */
    private void releasedResource() {

        if (ctx != null) {
            User user = Function.readUserProfile(ctx);
            if (user != null) {
                if (!user.getId().equals("")) {
                    disconnectPusher(user.getId());
                }
            }
        }

        view  = null;
        ctx = null;
        if (orderPresenter != null) orderPresenter.detach();
    }

    private void connectPusher(String idUser) {

        // One connection serves every reload: the listener updates whatever rows are shown.
        if (ctx != null && pusher == null) {
            // The pusher field is never cleared in this class, so this block runs once per
            // fragment instance.
            PusherOptions options = new PusherOptions();
            options.setCluster(getString(R.string.pusher_cluster));
            // Private channels need a server signature; HttpAuthorizer posts to this endpoint with
            // the headers below, including the user's bearer token.
            HttpAuthorizer authorizer = new HttpAuthorizer(ApiUtils.apiURL() + "channel/auth");
            String token = Function.readAccessToken(ctx);
            HashMap<String,String> mHeader = new HashMap<>();
            mHeader.put("Authorization", String.format("Bearer %s", token));
            mHeader.put("Content-Type", "application/x-www-form-urlencoded");
            mHeader.put("x-api-key", IniTukang.getAppContext().getString(R.string.xapi));
            mHeader.put("Accept", "application/json");

            authorizer.setHeaders(mHeader);

            options.setAuthorizer(authorizer);
            pusher = new Pusher(getString(R.string.pusher_key), options);

            pusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(ConnectionStateChange change) {

                    // Only a change to CONNECTED subscribes; a reconnect reuses the channel the
                    // client already knows instead of subscribing twice.
                    if (change.getCurrentState() == ConnectionState.CONNECTED) {
                        PrivateChannel channel = pusher.getPrivateChannel("private-" + CHANNEL_NAME + idUser);
                        if (channel != null) {
                            privateChannel = channel;
                        } else {
                            Timber.tag("pusher").e("privatechannelisnull");
                            // Subscribing with listenerEvent sends the success or auth-failure
                            // callbacks to OrderChannelListener, where the list event is bound.
                            privateChannel = pusher.subscribePrivate("private-" + CHANNEL_NAME + idUser, listenerEvent);
                        }
                    }
                }

                @Override
                public void onError(String message, String code, Exception e) {

                }
            });
        }
    }

    private void disconnectPusher(String idUser) {

        if (pusher != null) {

            // Unbinding can throw if the channel is not in a bindable state; the error is ignored
            // so that unsubscribe and disconnect still run.
            if (privateChannel != null) {

                try {
                    privateChannel.unbind(EVENT_NAME, listenerEvent);
                } catch (IllegalStateException | IllegalArgumentException ignored) {

                }
            }

            // Uses the same name as the subscription, so the user id must be the one passed to
            // connectPusher.
            pusher.unsubscribe("private-" + CHANNEL_NAME + idUser);
            pusher.disconnect();
        }
    }
}
