/*
 * Shows a notification screen with a horizontal row of category tabs above a paged vertical list,
 * and hands all data work to NotificationPresenter, which answers through the NotificationView
 * callbacks. After a delay, onCreate asks for the categories. Their arrival triggers
 * loadNotification, whose first page comes back in onNotificationList. Scrolling then requests
 * more pages, which arrive in onNotificationListPaging. The fields page, categoryType and
 * isLoadMore are shared by the tab click, the first-page load and the scroll listener. A
 * connectivity receiver is registered in onCreate and unregistered in onDestroy, and it shows or
 * hides a no-connection layout.
 */
package indev.initukang.user.activity.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.activity.MaintenanceActivity;
import indev.initukang.user.activity.order.OrderDetailActivity;
import indev.initukang.user.activity.post.PostDetailActivity;
import indev.initukang.user.activity.version.VersionActivity;
import indev.initukang.user.activity.voucher.VoucherDetailProfileActivity;
import indev.initukang.user.adapter.NotificationAdapter;
import indev.initukang.user.adapter.NotificationKategoriAdapter;
import indev.initukang.user.library.EndlessRecyclerViewScrollListener;
import indev.initukang.user.library.shadow.ShadowView;

import java.util.List;

public class NotificationActivity extends AppCompatActivity implements NotificationView {
    private NetworkReceiver networkReceiver;
    private NotificationPresenter notificationPresenter;
    private ShimmerRecyclerView recyclerKategoriNotifikasi, recyclerNotifikasi;
    private FrameLayout loadingPaging;
    private ShadowView layAllRead;
    private NotificationAdapter notificationAdapter;
    private NotificationKategoriAdapter notificationKategoriAdapter;
    private LinearLayoutManager llm;
    private CardView cardAllRead;
    private TextView tvAllRead;
    /**
     * Created on the first non-empty first page and then reused. It is attached to the list only
     * while the server reports more pages.
     */
    private EndlessRecyclerViewScrollListener listener;
    /**
     * Page number of the current category. A tab change resets it to 1, and it is advanced by one
     * before each paging request.
     */
    private int page = 1;
    /**
     * An empty string means all categories; otherwise it holds the lowercased type of the chosen
     * tab.
     */
    private String categoryType = "";
    /**
     * Guards registerReceiver and unregisterReceiver so each runs at most once per registration.
     */
    boolean isReceiverRegistered = false;
    /**
     * The last has-more flag from the server, which the scroll listener checks before asking for
     * another page.
     */
    private boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        recyclerKategoriNotifikasi = findViewById(R.id.recyclerKategoriNotifikasi);
        recyclerNotifikasi = findViewById(R.id.recyclerNotifikasi);
        loadingPaging = findViewById(R.id.loadingPaging);
        layAllRead = findViewById(R.id.layAllRead);
        notificationPresenter = new NotificationPresenter();
        // Attached before any request is made so that presenter callbacks have a view to report
        // to; onDestroy detaches it again.
        notificationPresenter.attachView(this, this);
        FrameLayout viewArrowBack = findViewById(R.id.viewArrowBack);
        viewArrowBack.setOnClickListener(view -> onBackPressed());
        FrameLayout viewArrowSetting = findViewById(R.id.viewArrowSetting);
        viewArrowSetting.setOnClickListener(view -> {
            Intent intent = new Intent(this, MaintenanceActivity.class);
            startActivity(intent);
        });
        // Tab click: id 0 is the all-categories tab and maps to an empty filter even though its
        // type is post. For example, the Tukang tab (id 1, type order) sets categoryType to order.
        // Paging then restarts at 1 and the first page is reloaded.
        notificationKategoriAdapter = new NotificationKategoriAdapter(this, (position, item) -> {
            if (item.getId() == 0) {
                categoryType = "";
            } else {
                categoryType = item.getType().toLowerCase();
            }
            page = 1;
            notificationKategoriAdapter.setActive(position);
            loadNotification();
        });
        recyclerKategoriNotifikasi.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerKategoriNotifikasi.setAdapter(notificationKategoriAdapter);
        // The placeholder rows stay until onNotificationKategori hides them.
        recyclerKategoriNotifikasi.showShimmerAdapter();
        // Row click: asks the server to mark the item shown, and the row is marked read only when
        // that call succeeds. When the item carries data, a screen chosen by its page value opens
        // at once, without waiting for that call.
        notificationAdapter = new NotificationAdapter(this, (position, item) -> {
            notificationPresenter.getNotificationShow(position, item.getId());
            if (item.getData() != null) {
                Intent intent;
                switch (item.getPage()) {
                    case "post":
                        intent = new Intent(this, PostDetailActivity.class);
                        intent.putExtra("id", item.getData());
                        startActivity(intent);
                        break;
                    // Both notification and version open the version screen, which gets only a
                    // from extra and no id.
                    case "notification":
                    case "version":
                        intent = new Intent(this, VersionActivity.class);
                        intent.putExtra("from", "intent");
                        startActivity(intent);
                        break;
                    case "order":
                        intent = new Intent(this, OrderDetailActivity.class);
                        intent.putExtra("id", item.getData());
                        startActivity(intent);
                        break;
                    case "voucher":
                        intent = new Intent(this, VoucherDetailProfileActivity.class);
                        intent.putExtra("id", item.getData());
                        startActivity(intent);
                        break;
                    // Any other page value falls back to the maintenance screen.
                    default:
                        intent = new Intent(this, MaintenanceActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        //configuring layout manager
        llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //setting layout manager
        recyclerNotifikasi.setLayoutManager(llm);
        //setting adapter on recyclerview
        recyclerNotifikasi.setAdapter(notificationAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_height_notification);
        // When getDrawable returns null, no divider decoration is added at all.
        if (drawable != null) {
            divider.setDrawable(drawable);
            recyclerNotifikasi.addItemDecoration(divider);
        }
        recyclerNotifikasi.showShimmerAdapter();
        Handler handler = new Handler();
        // Categories are requested after a 1000 ms delay while both shimmers show. Their arrival
        // starts the first list load, so no list request is made before this runs.
        handler.postDelayed(() -> notificationPresenter.getKategori(), 1000);
        cardAllRead = findViewById(R.id.cardAllRead);
        tvAllRead = findViewById(R.id.tvAllRead);
        cardAllRead.setOnClickListener(view -> {
            // The button is disabled and relabelled while the request runs. The error and failure
            // callbacks below, the no-unread branch and onReadAllNotification each restore the
            // label and clickability.
            cardAllRead.setClickable(false);
            tvAllRead.setText("Loading...");
            if (notificationAdapter != null) {
                // Only calls the server when hasUnread() is true. Otherwise the button is
                // restored at once.
                if (notificationAdapter.hasUnread()) {
                    // Sends the ids the adapter reports. An HTTP error shows a warning toast and a
                    // network failure shows an error toast, while success arrives in
                    // onReadAllNotification.
                    notificationPresenter.readAllNotification(notificationAdapter.idsToArray(), (title, message) -> {
                        tvAllRead.setText(getString(R.string.tandai_semua_dibaca));
                        cardAllRead.setClickable(true);
                        Toasty.warning(this, message, Toast.LENGTH_LONG).show();
                    }, message -> {
                        tvAllRead.setText(getString(R.string.tandai_semua_dibaca));
                        cardAllRead.setClickable(true);
                        Toasty.error(this, message, Toast.LENGTH_LONG).show();
                    });
                } else {
                    tvAllRead.setText(getString(R.string.tandai_semua_dibaca));
                    cardAllRead.setClickable(true);
                    Toasty.error(this, "Notifikasi anda sudah dibaca semua", Toast.LENGTH_LONG).show();
                }
            }
        });
        setUpNetworkReceiver();
    }

    /**
     * Requests the current page of the current categoryType after hiding the error and
     * no-connection layouts and showing the shimmer. On an HTTP error or a failure it clears the
     * list and toasts the message; success arrives in onNotificationList.
     */
    private void loadNotification() {
        findViewById(R.id.layError).setVisibility(View.GONE);
        findViewById(R.id.layNoConnection).setVisibility(View.GONE);
        recyclerNotifikasi.showShimmerAdapter();
        notificationPresenter.getNotificationList(categoryType, page, (title, message) -> {
            notificationAdapter.clearData();
            recyclerNotifikasi.hideShimmerAdapter();
            Toasty.warning(this, message).show();
        }, msg -> {
            notificationAdapter.clearData();
            recyclerNotifikasi.hideShimmerAdapter();
            Toasty.error(this, msg).show();
        });
    }

    @Override
    protected void onDestroy() {
        recyclerNotifikasi.removeOnScrollListener(listener);
        // Detaching makes responses that are still in flight skip the view.
        notificationPresenter.detach();
        if (isReceiverRegistered) {
            unregisterReceiver(networkReceiver);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationKategori(List<ModelNotificationKategori> kategoris) {
        notificationKategoriAdapter.setData(kategoris);
        recyclerKategoriNotifikasi.hideShimmerAdapter();
        // The list load waits for the categories, so the tab row is filled before the first page
        // is requested.
        loadNotification();
    }

    @Override
    public void onNotificationList(List<ModelNotification> items, boolean isLoadMore) {
        recyclerNotifikasi.hideShimmerAdapter();
        notificationAdapter.setData(items);
        if (items.isEmpty()) {
            findViewById(R.id.layError).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layError).setVisibility(View.GONE);
            this.isLoadMore = isLoadMore;
            if (listener == null) {
                listener = new EndlessRecyclerViewScrollListener(llm) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // Stops requesting once the server has said there are no more pages, even
                        // while the listener is still attached.
                        if (NotificationActivity.this.isLoadMore) {
                            loadingPaging.setVisibility(View.VISIBLE);
                            NotificationActivity.this.page++;
                            notificationPresenter.getNotificationListPaging(categoryType, NotificationActivity.this.page);
                        }
                    }
                };
            }
            if (isLoadMore) {
                // removed first, so a reload does not register the same listener twice
                recyclerNotifikasi.removeOnScrollListener(listener);
                recyclerNotifikasi.addOnScrollListener(listener);
            } else {
                recyclerNotifikasi.removeOnScrollListener(listener);
            }
            // Mark-all-read is shown only once some notifications are listed.
            layAllRead.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNotificationListPaging(List<ModelNotification> items, boolean isLoadMore) {
        loadingPaging.setVisibility(View.GONE);
        notificationAdapter.addData(items);
        if (items.size() <= 0) {
            recyclerNotifikasi.removeOnScrollListener(listener);
        }
        loadingPaging.setVisibility(View.GONE);
        this.isLoadMore = isLoadMore;
        if (!isLoadMore && listener != null) {
            recyclerNotifikasi.removeOnScrollListener(listener);
        }
    }

    @Override
    public void onReadAllNotification() {
        tvAllRead.setText(getString(R.string.tandai_semua_dibaca));
        cardAllRead.setClickable(true);
        notificationAdapter.setAllRead();
    }

    @Override
    public void onNotificationShow(int position, int id) {
        if (notificationAdapter != null) {
            notificationAdapter.setRead(position);
        }
    }

    /**
     * Acts only on connectivity-change broadcasts and reports whether an active network is
     * connected.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = getConnectivityStatus(context);
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                setIsOnline(status);
            }
        }

        private boolean getConnectivityStatus(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Having no active network counts as offline.
            return (activeNetwork != null && activeNetwork.isConnected());
        }
    }

    private void setIsOnline(boolean isOnline) {
        if (isOnline) {
            findViewById(R.id.layNoConnection).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layNoConnection).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onCreate; the flag prevents a second registration by the same activity.
     */
    private void setUpNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (!isReceiverRegistered) {
            registerReceiver(networkReceiver, filter);
            isReceiverRegistered = true;
        }
    }
}
