/*
 * Lets a user search service subcategories. An empty field shows fixed suggestions, a signed-in
 * variant or a guest variant chosen by the stored profile. Typing hides every panel and sends a
 * search, whose answer fills recyclerResult. Only one search runs at a time: isProsses guards
 * sending, searched records the text sent, and searchChanged resends when the field changed while
 * waiting. Failures show a no-result or a connection panel, and resetLayout hides all panels
 * before each change.
 */
package indev.initukang.user.activity.servicekategorisearch;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import indev.initukang.user.R;
import indev.initukang.user.activity.servicekategori.ModelSubKategori;
import indev.initukang.user.adapter.SearchKategoriGuestAdapter;
import indev.initukang.user.adapter.SearchKategoriSigninAdapter;
import indev.initukang.user.adapter.SearchKategoriSubAdapter;
import indev.initukang.user.library.DividerItemDecorationCustom;
import indev.initukang.user.utils.Function;

import java.util.List;

public class ServiceKategoriSearchActivity extends AppCompatActivity implements ServiceKategoriSearchView{

    private ServiceKategoriSearchPresenter serviceKategoriSearchPresenter;

    private RecyclerView recyclerSignIn, recyclerGuest;
    private ShimmerRecyclerView recyclerResult;
    private SearchKategoriSigninAdapter searchKategoriSigninAdapter;
    private SearchKategoriGuestAdapter searchKategoriGuestAdapter;
    private SearchKategoriSubAdapter searchKategoriSubAdapter;

    private FrameLayout layErrorConnection, layErrorNoResult;
    /**
     * True while a search request is outstanding. Each success and error path sets it back to
     * false.
     */
    private Boolean isProsses = false;
    /**
     * Holds the text of the last search sent, which searchChanged compares against the current
     * field.
     */
    private String searched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_kategori_search);

        FrameLayout layBack = findViewById(R.id.layBack);
        EditText etSearch   = findViewById(R.id.etSearch);

        recyclerSignIn  = findViewById(R.id.recyclerSignIn);
        recyclerGuest   = findViewById(R.id.recyclerGuest);
        recyclerResult  = findViewById(R.id.recyclerResult);

        layErrorConnection  = findViewById(R.id.layErrorConnection);
        layErrorNoResult    = findViewById(R.id.layErrorNoResult);

        layBack.setOnClickListener(view -> onBackPressed());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ServiceKategoriSearchActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerSignIn.setLayoutManager(linearLayoutManager);
        Drawable dividerDrawable1 = ContextCompat.getDrawable(ServiceKategoriSearchActivity.this, R.drawable.divider_height_category_search);
        DividerItemDecorationCustom itemDecoration1 = new DividerItemDecorationCustom(ServiceKategoriSearchActivity.this, DividerItemDecoration.VERTICAL, false);
        if (dividerDrawable1 != null) {
            itemDecoration1.setDrawable(dividerDrawable1);
            recyclerSignIn.addItemDecoration(itemDecoration1);
        }

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(ServiceKategoriSearchActivity.this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerGuest.setLayoutManager(linearLayoutManager1);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(ServiceKategoriSearchActivity.this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerResult.setLayoutManager(linearLayoutManager2);
        final DividerItemDecoration itemDecoration2 = new DividerItemDecoration(ServiceKategoriSearchActivity.this, LinearLayoutManager.VERTICAL);
        final Drawable dividerDrawable2 = ContextCompat.getDrawable(ServiceKategoriSearchActivity.this, R.drawable.divider_height_category);
        if (dividerDrawable2 != null) {
            itemDecoration2.setDrawable(dividerDrawable2);
            recyclerResult.addItemDecoration(itemDecoration2);
        }

        searchKategoriGuestAdapter = new SearchKategoriGuestAdapter(ServiceKategoriSearchActivity.this, kategori -> {});
        searchKategoriSigninAdapter = new SearchKategoriSigninAdapter(ServiceKategoriSearchActivity.this, kategori -> {});
        searchKategoriSubAdapter = new SearchKategoriSubAdapter(false, ServiceKategoriSearchActivity.this, kategori -> {});

        recyclerSignIn.setAdapter(searchKategoriSigninAdapter);
        recyclerGuest.setAdapter(searchKategoriGuestAdapter);
        recyclerResult.setAdapter(searchKategoriSubAdapter);

        serviceKategoriSearchPresenter = new ServiceKategoriSearchPresenter();
        serviceKategoriSearchPresenter.attachView(this, ServiceKategoriSearchActivity.this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit first hides all panels, so stale results or error panels disappear.
                resetLayout();
                // An emptied field returns to the suggestions without sending a request.
                if(etSearch.getText().toString().equals("")){
                    initShowList();
                }else{

                    // The result list is shown even if searchData skips the request because one is
                    // pending. The newer text is then picked up by searchChanged.
                    recyclerResult.setVisibility(View.VISIBLE);
                    searchData(etSearch.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard's search action goes through the same single-request guard as typing.
        etSearch.setOnEditorActionListener((textView, i, keyEvent) -> {
            if(i == EditorInfo.IME_ACTION_SEARCH){
                searchData(etSearch.getText().toString());
                return true;
            }else{
                return false;
            }
        });

        initShowList();
    }

    private void searchData(String src){
        // While a request is pending, new text is ignored here. For example, "c" is sent, "ca" and
        // "cat" are skipped, and when "c" answers, searchChanged sees "cat" and sends it.
        if(!this.isProsses){
            recyclerResult.showShimmerAdapter();
            isProsses = true;
            searched = src;
            // A non-2xx response shows the no-result panel, and a network failure shows the
            // connection panel, unless the text changed meanwhile. Both clear earlier results.
            serviceKategoriSearchPresenter.getKategoriSearch(src, (code, msg) -> {
                recyclerResult.hideShimmerAdapter();
                searchKategoriSubAdapter.clearData();
                // isProsses must be false before searchChanged, or the follow-up searchData call
                // would return without sending.
                isProsses = false;
                if (!searchChanged()) layErrorNoResult.setVisibility(View.VISIBLE);
            }, msg -> {
                recyclerResult.hideShimmerAdapter();
                searchKategoriSubAdapter.clearData();
                isProsses = false;
                if (!searchChanged()) layErrorConnection.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Called once an answer is in: text typed while the request ran (and so not searched) is
     * searched now, and an emptied field keeps its suggestions. Returns whether the text changed.
     */
    private boolean searchChanged(){
        // The field is looked up again because etSearch is a local variable of onCreate.
        String now = ((EditText) findViewById(R.id.etSearch)).getText().toString();
        if(now.equals(searched)) return false;
        if(!now.equals("")) searchData(now);
        return true;
    }

    private void initShowList(){
        // A stored user profile selects the signed-in suggestions, and otherwise the guest
        // suggestions.
        if(Function.readUserProfile(ServiceKategoriSearchActivity.this) != null){
            resetLayout();
            recyclerSignIn.setVisibility(View.VISIBLE);
            // The presenter builds these lists in memory and never calls either callback, so they
            // are left empty.
            serviceKategoriSearchPresenter.getKategoriSignIn((code, msg) -> {
            }, msg -> {
            });
        }else{
            resetLayout();
            recyclerGuest.setVisibility(View.VISIBLE);
            serviceKategoriSearchPresenter.getKategoriGuest((code, msg) -> {
            }, msg -> {
            });

        }
    }

    @Override
    protected void onDestroy() {
        serviceKategoriSearchPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onKategoriSignIn(List<ServiceKategoriSearchModel> list) {
        this.searchKategoriSigninAdapter.setData(list);
    }

    @Override
    public void onKategoriGuest(List<ServiceKategoriSearchModel> list) {
        this.searchKategoriGuestAdapter.setData(list);
    }

    @Override
    public void onKategoriResult(List<ModelSubKategori> list) {
        // The flag is cleared before searchChanged so that a follow-up search for newer text can
        // be sent.
        this.isProsses = false;
        this.searchKategoriSubAdapter.setData(list);
        this.recyclerResult.hideShimmerAdapter();
        // The return value is not needed here. Results for the older text stay visible until the
        // follow-up answers.
        searchChanged();
    }

    /**
     * Hides every list and error panel. Each caller then shows the one panel that fits.
     */
    private void resetLayout(){
        recyclerGuest.setVisibility(View.GONE);
        recyclerSignIn.setVisibility(View.GONE);
        recyclerResult.setVisibility(View.GONE);
        layErrorConnection.setVisibility(View.GONE);
        layErrorNoResult.setVisibility(View.GONE);
    }
}
