/*
 * Shows an order's activity timeline. The header fields come straight from the launching intent.
 * The order id is sent through OrderDetailAktivitasPresenter, and the returned entries are
 * reformatted and handed to the timeline adapter. A shimmer placeholder covers the list while the
 * request runs; afterwards an HTTP 400 reveals the not-found panel, and any other error or failure
 * reveals the crash panel. The presenter is created and attached in initView before loadData runs,
 * and detached in onDestroy.
 */
package indev.initukang.user.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import indev.initukang.user.R;
import indev.initukang.user.adapter.OrderTimelineDetailAdapter;
import indev.initukang.user.fragment.order.ModelActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderDetailAktivitasActivity extends AppCompatActivity implements OrderDetailAktivitasView {

    private ShimmerRecyclerView recyclerTimeline;
    private FrameLayout layAppCrash, layNotFound;
    private OrderTimelineDetailAdapter orderTimelineDetailAdapter;
    private OrderDetailAktivitasPresenter orderDetailAktivitasPresenter;
    /**
     * Off-screen TextView that is never added to the layout; it only carries the intent's "id"
     * extra to loadData.
     */
    private TextView tvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detailaktivitas);

        // initView must run first because it finds the views and creates the presenter that
        // setupTimeline and loadData use; otherwise they would hit null fields.
        initView();
        setupToolbar();
        setupTimeline();

        loadData();
    }

    private void loadData() {
        // Both panels are hidden before each request, so a result from an earlier attempt doesn't
        // stay visible over the shimmer.
        layNotFound.setVisibility(View.GONE);
        layAppCrash.setVisibility(View.GONE);
        recyclerTimeline.showShimmerAdapter();

        orderDetailAktivitasPresenter.orderDetailAktivitas(tvId.getText().toString(), (code, message) -> {
            recyclerTimeline.hideShimmerAdapter();

            // Only status "400" counts as not found; every other code, for example "500", falls to
            // the crash panel.
            if (code.equals("400")) {
                layAppCrash.setVisibility(View.GONE);
                layNotFound.setVisibility(View.VISIBLE);
            } else {
                layAppCrash.setVisibility(View.VISIBLE);
                layNotFound.setVisibility(View.GONE);
            }
        }, message -> {
            // A transport failure, or a successful response with no body, always lands on the
            // crash panel.
            recyclerTimeline.hideShimmerAdapter();
            layAppCrash.setVisibility(View.VISIBLE);
            layNotFound.setVisibility(View.GONE);
        });
    }

    private void setupTimeline() {
        // Nested scrolling is turned off, so the list doesn't take part in a parent's nested
        // scroll.
        recyclerTimeline.setNestedScrollingEnabled(false);
        recyclerTimeline.setHasFixedSize(true);

        LinearLayoutManager layoutTimeline = new LinearLayoutManager(this);
        layoutTimeline.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerTimeline.setLayoutManager(layoutTimeline);

        orderTimelineDetailAdapter = new OrderTimelineDetailAdapter(this);
        recyclerTimeline.setAdapter(orderTimelineDetailAdapter);
    }

    private void initView() {
        tvId = new TextView(this);
        ImageView ivKategori = findViewById(R.id.iv_kategori);
        TextView tvKategori = findViewById(R.id.tv_kategori);
        TextView tvTask = findViewById(R.id.tv_pekerjaan);
        TextView tvInvoice = findViewById(R.id.tv_invoiceno);
        TextView tvTanggal = findViewById(R.id.tv_tanggal);

        // The image URL comes from the "ivKategori" extra; skipMemoryCache makes Glide skip its
        // in-memory copy, and the placeholder shows until loading finishes.
        Glide.with(this).load(getIntent().getStringExtra("ivKategori")).skipMemoryCache(true).placeholder(R.drawable.placeholder_image).into(ivKategori);
        tvKategori.setText(getIntent().getStringExtra("tvKategori"));
        tvTask.setText(getIntent().getStringExtra("task"));
        tvInvoice.setText(getIntent().getStringExtra("invoice"));
        tvTanggal.setText(getIntent().getStringExtra("date"));

        orderDetailAktivitasPresenter = new OrderDetailAktivitasPresenter();
        orderDetailAktivitasPresenter.attachView(this, this);

        // A missing "id" extra leaves the text empty, so the request is then sent with an empty
        // id.
        tvId.setText(getIntent().getStringExtra("id"));

        layAppCrash = findViewById(R.id.layAppCrash);
        layNotFound = findViewById(R.id.layNotFound);
        recyclerTimeline = findViewById(R.id.recycler);
    }

    private void setupToolbar() {
        FrameLayout layToolbar = findViewById(R.id.layToolbar);
        layToolbar.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        // Detaching before super means a response arriving later finds no view and skips
        // onListAktivitas.
        orderDetailAktivitasPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onListAktivitas(List<ModelActivity> data) {
        // The shimmer is hidden here too, because the success path calls this method instead of
        // either callback; a null list leaves the timeline empty with no panel shown.
        recyclerTimeline.hideShimmerAdapter();

        if (data != null) {

            ArrayList<ModelOrderDetailTimeline> _data = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                Date date;
                String datetime = "";
                try {
                    // Timestamps are expected as yyyy-MM-dd HH:mm:ss and shown as dd MMM yyyy -
                    // HH:mm, with month names in the device locale; text that fails to parse
                    // leaves that entry's time empty instead of dropping the entry.
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(data.get(i).getDatetime());

                    if (date != null)
                        datetime = new SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault()).format(date);

                } catch (ParseException ignore) {
                }

                // Only the entry at index 0 is built with the flag true; every later entry gets
                // false.
                if (i == 0)
                    _data.add(new ModelOrderDetailTimeline(data.get(i).getDescription(), datetime, true));
                else
                    _data.add(new ModelOrderDetailTimeline(data.get(i).getDescription(), datetime, false));
            }

            // The adapter receives the whole converted list in one call.
            orderTimelineDetailAdapter.setData(_data);
        }
    }

}
