/*
 * Shows service categories in two lists: a horizontal strip with a leading "Semua" entry, and a
 * vertical list of categories. The presenter loads the categories from a cache or the network,
 * then calls onKategoriList and after it onKategori. Tapping an entry in the strip scrolls the
 * vertical list to that category. Tapping a vertical item opens the order screen when a user
 * profile is stored, and the sign-in screen otherwise. Both lists show shimmer placeholders until
 * their data arrives.
 */
package indev.initukang.user.activity.servicekategori;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import indev.initukang.user.R;
import indev.initukang.user.activity.order.OrderPrepareActivity;
import indev.initukang.user.activity.servicekategorisearch.ServiceKategoriSearchActivity;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.adapter.KategoriAdapter;
import indev.initukang.user.adapter.KategoriListAdapter;
import indev.initukang.user.library.shimmer.ShimmerRecyclerViewWidth;
import indev.initukang.user.utils.Function;

import java.util.List;

import es.dmoral.toasty.Toasty;

public class ServiceKategoriActivity extends AppCompatActivity implements ServiceKategoriView{

    /**
     * The presenter reads cached category JSON from default SharedPreferences under this key.
     * While it holds a value, no network request is made.
     */
    public static final String KEY_CACHE = "cache_servicekategorimore";

    private ShimmerRecyclerView recyclerKategori;
    private ShimmerRecyclerViewWidth recyclerListKategori;
    private ServiceKategoriPresenter serviceKategoriPresenter;
    private KategoriAdapter kategoriAdapter;
    private KategoriListAdapter kategoriListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_kategori);

        recyclerKategori       = findViewById(R.id.recyclerKategori);
        recyclerListKategori   = findViewById(R.id.recyclerListKategori);

        serviceKategoriPresenter = new ServiceKategoriPresenter();
        // Attach must come before getKategori, because getKategori reads SharedPreferences through
        // the stored context and reports to the stored view.
        serviceKategoriPresenter.attachView(this, ServiceKategoriActivity.this);

        FrameLayout layBack = findViewById(R.id.layBack);
        layBack.setOnClickListener(view -> onBackPressed());

        // Tapping a strip entry hands its name to setFocus, which marks it active and scrolls the
        // vertical list.
        this.kategoriAdapter = new KategoriAdapter(ServiceKategoriActivity.this, (kategori, pos) -> {
            String name = kategori.getName();
            setFocus(name);
        });
        recyclerKategori.setLayoutManager(new LinearLayoutManager(ServiceKategoriActivity.this, LinearLayoutManager.HORIZONTAL, false));
        recyclerKategori.setAdapter(this.kategoriAdapter);
        recyclerKategori.showShimmerAdapter();


        // The listener receives the tapped subtitle and its category. A stored user profile
        // decides between ordering and signing in.
        this.kategoriListAdapter = new KategoriListAdapter(ServiceKategoriActivity.this, (subtitle, kategori) -> {
            if(Function.readUserProfile(ServiceKategoriActivity.this) != null){
                Intent iOrder = new Intent(ServiceKategoriActivity.this, OrderPrepareActivity.class);
                // Only the md icon variant is passed on to the order screen.
                iOrder.putExtra("ivservice", kategori.getIcon().getMd());
                iOrder.putExtra("subtitle", subtitle);
                iOrder.putExtra("title", kategori.getName());
                iOrder.putExtra("id", kategori.getId());
                startActivity(iOrder);
            }else{
                Intent iSignIn = new Intent(ServiceKategoriActivity.this, SignInActivity.class);
                startActivity(iSignIn);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        recyclerListKategori.setLayoutManager(new LinearLayoutManager(ServiceKategoriActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerListKategori.setAdapter(this.kategoriListAdapter);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(ServiceKategoriActivity.this, LinearLayoutManager.VERTICAL);
        final Drawable dividerDrawable = ContextCompat.getDrawable(ServiceKategoriActivity.this, R.drawable.divider_height_category);
        // The divider is added only when the drawable resolves. Without it, the list keeps no
        // custom divider.
        if (dividerDrawable != null) {
            itemDecoration.setDrawable(dividerDrawable);
            recyclerListKategori.addItemDecoration(itemDecoration);
        }
        // Shimmers stay until onKategoriList and onKategori hide them. On a cache hit, both calls
        // run inside getKategori, during this onCreate.
        recyclerListKategori.showShimmerAdapter();

        // After a failed request the error is shown, and both shimmers keep showing.
        serviceKategoriPresenter.getKategori((code, msg) -> {
            Toasty.error(this, msg, Toast.LENGTH_LONG).show();
        }, msg -> {
            Toasty.error(this, msg, Toast.LENGTH_LONG).show();
        });

        LinearLayout laySearch = findViewById(R.id.laySearch);
        laySearch.setOnClickListener(view -> {
            Intent iSearch = new Intent(ServiceKategoriActivity.this, ServiceKategoriSearchActivity.class);
            startActivity(iSearch);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    /**
     * The strip holds the extra "Semua" entry at index 0, which the vertical list lacks, so pos-1
     * maps a strip position to a list row. For example, strip position 3 scrolls to row 2. "Semua"
     * itself scrolls to the top.
     */
    private void setFocus(String title){
        int pos = this.kategoriAdapter.setActive(title);

        // Returns early if the vertical list has no data yet, so nothing scrolls before loading
        // finishes.
        if(this.kategoriListAdapter.getData() == null) return;

        if(!title.equals("Semua")){
            recyclerListKategori.scrollToPosition(pos-1);
        }else{
            recyclerListKategori.scrollToPosition(0);
        }

    }

    @Override
    public void onKategori(List<ModelKategori> list) {
        this.kategoriAdapter.setData(list);
        this.recyclerKategori.hideShimmerAdapter();

        // An incoming "name" extra preselects a category. The presenter calls onKategoriList
        // first, so the vertical list already has data when this runs.
        if(getIntent().hasExtra("name")){
            setFocus(getIntent().getStringExtra("name"));
        }
    }

    @Override
    public void onKategoriList(List<ModelKategori> list) {
        this.kategoriListAdapter.setData(list);
        this.recyclerListKategori.hideShimmerAdapter();


    }

    @Override
    protected void onDestroy() {
        // Detaching clears the presenter's view and context, so a network answer that arrives
        // later is neither cached nor delivered.
        serviceKategoriPresenter.detach();
        super.onDestroy();
    }
}
