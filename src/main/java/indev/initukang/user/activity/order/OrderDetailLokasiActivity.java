/*
 * Shows an order's timeline using the same presenter, request and timeline adapter as
 * OrderDetailAktivitasActivity, but with its own layout and no header fields filled from the
 * intent. The intent's "id" extra drives the request. While the request runs, a shimmer covers the
 * list; then an HTTP 400 shows the not-found panel, and any other error or failure shows the crash
 * panel. Parsed entries are reformatted and passed to the adapter, and the presenter is detached
 * when the screen is destroyed.
 */
package indev.initukang.user.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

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

public class OrderDetailLokasiActivity extends AppCompatActivity implements OrderDetailAktivitasView {

    private ShimmerRecyclerView recyclerTimeline;
    private FrameLayout layAppCrash, layNotFound;
    private OrderTimelineDetailAdapter orderTimelineDetailAdapter;
    private OrderDetailAktivitasPresenter orderDetailAktivitasPresenter;
    /**
     * Holds the id extra off-screen; this TextView is never added to the layout.
     */
    private TextView tvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detaillokasi);

        // initView creates the presenter and finds the views before setupTimeline and loadData use
        // them.
        initView();
        setupToolbar();
        setupTimeline();

        loadData();
    }

    private void loadData() {
        // Panels are reset before each request, so a stale error doesn't show over the shimmer.
        layNotFound.setVisibility(View.GONE);
        layAppCrash.setVisibility(View.GONE);
        recyclerTimeline.showShimmerAdapter();

        orderDetailAktivitasPresenter.orderDetailAktivitas(tvId.getText().toString(), (code, message) -> {
            recyclerTimeline.hideShimmerAdapter();

            // Only status "400" means not found; others, such as "500", go to the crash panel.
            if (code.equals("400")) {
                layAppCrash.setVisibility(View.GONE);
                layNotFound.setVisibility(View.VISIBLE);
            } else {
                layAppCrash.setVisibility(View.VISIBLE);
                layNotFound.setVisibility(View.GONE);
            }
        }, message -> {
            // A network failure, or a successful response with no body, ends on the crash panel.
            recyclerTimeline.hideShimmerAdapter();
            layAppCrash.setVisibility(View.VISIBLE);
            layNotFound.setVisibility(View.GONE);
        });
    }

    private void setupTimeline() {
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

        orderDetailAktivitasPresenter = new OrderDetailAktivitasPresenter();
        orderDetailAktivitasPresenter.attachView(this, this);

        // A missing "id" extra gives empty text, so the request carries an empty id.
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
        // Detaching before super stops a late successful response from reaching onListAktivitas.
        orderDetailAktivitasPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onListAktivitas(List<ModelActivity> data) {
        // The success path bypasses both callbacks, so the shimmer is hidden here; a null list
        // leaves the timeline empty with no panel shown.
        recyclerTimeline.hideShimmerAdapter();

        if (data != null) {

            ArrayList<ModelOrderDetailTimeline> _data = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                Date date;
                String datetime = "";
                try {
                    // Parses yyyy-MM-dd HH:mm:ss and re-shows the value as dd MMM yyyy - HH:mm in
                    // the device locale; a parse failure keeps the entry with an empty time.
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(data.get(i).getDatetime());

                    if (date != null)
                        datetime = new SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault()).format(date);

                } catch (ParseException ignore) {
                }

                // Only the first entry gets the flag true; all later ones get false.
                if (i == 0)
                    _data.add(new ModelOrderDetailTimeline(data.get(i).getDescription(), datetime, true));
                else
                    _data.add(new ModelOrderDetailTimeline(data.get(i).getDescription(), datetime, false));
            }

            orderTimelineDetailAdapter.setData(_data);
        }
    }

}
