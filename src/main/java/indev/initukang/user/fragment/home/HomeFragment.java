/*
 * Home screen with a time-of-day greeting header that switches to an offline look on connection
 * broadcasts, a grid of service categories, a row of post-category chips and a horizontally paged
 * post list. Loading is chained through HomePresenter and the HomeView callbacks. Categories come
 * from a cached JSON string or from getFeatured. onKategori then asks for post categories,
 * onPostCategory starts loadPost, and onPostList arms an endless-scroll listener that pages on
 * through getPostListPaging into onPostListPaging. The fields page, categori_id, isLoadPost and
 * isLoadMore are shared by the chip taps, the first-page load and the scroll paging, and async
 * callbacks check ctx before touching the UI.
 */
package indev.initukang.user.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.activity.MaintenanceActivity;
import indev.initukang.user.activity.notification.NotificationActivity;
import indev.initukang.user.activity.order.OrderListActivity;
import indev.initukang.user.activity.post.ModelPost;
import indev.initukang.user.activity.post.ModelPostCategory;
import indev.initukang.user.activity.post.PostDetailActivity;
import indev.initukang.user.activity.servicekategori.ModelSubKategori;
import indev.initukang.user.activity.servicekategori.ServiceKategoriActivity;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.adapter.KategoriHomeAdapter;
import indev.initukang.user.adapter.PostAdapter;
import indev.initukang.user.adapter.PostKategoriAdapter;
import indev.initukang.user.library.EndlessRecyclerViewScrollListener;
import indev.initukang.user.library.shimmer.ShimmerRecyclerViewWidth;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends Fragment implements HomeView {
    public static final String CONST_ISONLINE_STRING = "isOnline";
    public static final String CONST_RECEIVER_STRING = "connectionReceiver";
    /**
     * Preference key holding the service category list as a JSON array; when a value is present,
     * the grid skips the featured request.
     */
    public static final String KEY_CACHE = "cache_servicekategori";

    private Context ctx;
    private HomePresenter homePresenter;
    private ImageView ivBgIcon, ivBgHeader;
    private ShimmerRecyclerView recyclerPostKategori, recyclerPost;
    private ShimmerRecyclerViewWidth recyclerKategori;

    /**
     * isLoadPost is true while a first-page post request is in flight and blocks chip taps;
     * isLoadMore holds whether the last response reported more posts than shown so far.
     */
    private boolean isLoadMore = false, isLoadPost;
    /**
     * Number of the last requested post page; loadPost resets it to 1 and only the scroll listener
     * increments it.
     */
    private int page = 1;
    /**
     * Post category filter sent to the server; the empty string belongs to the id-0 chip and means
     * no category filter.
     */
    private String categori_id = "";

    private KategoriHomeAdapter kategoriHomeAdapter;
    private PostKategoriAdapter postKategoriAdapter;
    private PostAdapter postAdapter;
    private LinearLayoutManager llm;
    private EndlessRecyclerViewScrollListener listener;
    private TextView tvGreetingText;
    private View rootView;

    private ImageView dummy4;
    /**
     * Redraws the header on local broadcasts with action connectionReceiver; a missing isOnline
     * extra counts as offline.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null) {
                boolean isConnected = intent.getBooleanExtra(CONST_ISONLINE_STRING, false);
                changeHeader(isConnected);
            }
        }
    };

    public HomeFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the first context it is given; onDetach clears it, so a later attach stores the
        // new one.
        if (ctx == null) {
            ctx = context;
        }
    }

    @Override
    public void onDetach() {
        // Detaching the presenter first stops late network results from reaching this fragment
        // once it has no context.
        if (homePresenter != null) homePresenter.detach();
        super.onDetach();
        ctx = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All setup depends on ctx; without it the view stays unbound and nothing is requested.
        if (ctx != null) {
            // Registered here and unregistered in onDestroy, so header updates can arrive for the
            // whole life of the fragment.
            LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(CONST_RECEIVER_STRING));

            homePresenter = new HomePresenter();
            homePresenter.attachView(this, ctx);

            ivBgIcon = view.findViewById(R.id.ivBgIcon);
            ivBgHeader = view.findViewById(R.id.ivBgHeader);
            tvGreetingText = view.findViewById(R.id.tvGreetingText);
            ImageView ivProcess = view.findViewById(R.id.ivProcess);
            TextView tvProcess = view.findViewById(R.id.tvProcess);
            ImageView ivHadiah = view.findViewById(R.id.ivHadiah);
            TextView tvHadiah = view.findViewById(R.id.tvHadiah);
            ImageView ivBell = view.findViewById(R.id.ivBell);

            //move to order process list; like the bell, a guest is sent to sign in
            ivProcess.setOnClickListener(v -> {
                if (Function.readUserProfile(ctx) == null) {
                    startActivity(new Intent(ctx, SignInActivity.class));
                    return;
                }
                Intent intent = new Intent(ctx, OrderListActivity.class);
                intent.putExtra("name", "Proses");
                startActivity(intent);
            });
            // The label forwards to the icon so both share the sign-in check.
            tvProcess.setOnClickListener(v -> ivProcess.performClick());

            //move to prize
            ivHadiah.setOnClickListener(v -> {
                startActivity(new Intent(ctx, MaintenanceActivity.class));
            });
            tvHadiah.setOnClickListener(v -> ivHadiah.performClick());

            //dummy
            dummy4 = view.findViewById(R.id.dummy4);
            // Starts tinted light grey; the task posted below clears the tint 6000 ms (six
            // seconds) later.
            dummy4.setColorFilter(Color.parseColor("#f4f4f4"));
            //restore normal color after a delay
            new Handler().postDelayed(() -> dummy4.setColorFilter(0), 6000);


            // The first header uses the current connectivity; after this, only connection
            // broadcasts change it.
            setGreeting(tvGreetingText, ivBgIcon, ivBgHeader, Function.isConnected(ctx));

            ivBell.setOnClickListener(v -> {
                if (ctx != null) {
                    if (Function.readUserProfile(ctx) != null) {
                        startActivity(new Intent(ctx, NotificationActivity.class));
                    } else {
                        startActivity(new Intent(ctx, SignInActivity.class));
                        ((AppCompatActivity) ctx).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });

            recyclerKategori = view.findViewById(R.id.recyclerKategori);
            recyclerPostKategori = view.findViewById(R.id.recyclerPostKategori);
            recyclerPost = view.findViewById(R.id.recyclerPost);

            recyclerKategori.setHasFixedSize(true);
            // Four category cells per row.
            GridLayoutManager mlm = new GridLayoutManager(ctx, 4);
            mlm.setOrientation(GridLayoutManager.VERTICAL);
            recyclerKategori.setLayoutManager(mlm);
            kategoriHomeAdapter = new KategoriHomeAdapter(ctx, data -> {
                Intent intent = new Intent(ctx, ServiceKategoriActivity.class);
                // The Lainnya tile opens the category screen without a name extra; every other
                // tile passes its own name.
                if (!data.getName().equals("Lainnya")) {
                    intent.putExtra("name", data.getName());
                }
                startActivity(intent);
            });
            recyclerKategori.setAdapter(kategoriHomeAdapter);

            postKategoriAdapter = new PostKategoriAdapter(ctx, (data, pos) -> {
                // Taps are ignored while a first-page load runs, so two overlapping loads cannot
                // race to fill the list; id 0 maps to the empty filter.
                if (!isLoadPost) {
                    if (data.getId() == 0) {
                        categori_id = "";
                    } else {
                        categori_id = String.valueOf(data.getId());
                    }
                    // Marks the chip before loading so the highlight follows the tap at once.
                    postKategoriAdapter.setActive(pos);
                    loadPost();
                }
            });
            recyclerPostKategori.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
            recyclerPostKategori.setAdapter(postKategoriAdapter);

            postAdapter = new PostAdapter(ctx, data -> {
                Intent intent = new Intent(ctx, PostDetailActivity.class);
                intent.putExtra("id", String.valueOf(data.getId()));
                startActivity(intent);
            });
            // Kept as a field because the endless-scroll listener is built on this layout manager
            // to track the visible position.
            llm = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
            recyclerPost.setLayoutManager(llm);
            recyclerPost.setAdapter(postAdapter);

            loadDataAndCache();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    private void loadDataAndCache() {
        // The grid shimmer is shown before either branch, and onKategori is what hides it.
        recyclerKategori.showShimmerAdapter();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        String kategori = preferences.getString(KEY_CACHE, null);
        // A cache miss goes to the network. On a hit, the stored JSON is parsed with Gson into the
        // same list type and passed straight to onKategori, which continues the load chain just as
        // a network result would.
        if (kategori == null) {
            homePresenter.getFeatured((code, message) -> {
                if (ctx != null) {
                    Toasty.warning(ctx, message).show();
                }
            }, message -> {
                if (ctx != null) {
                    Toasty.error(ctx, message).show();
                }
            });
        } else {
            Type type = new TypeToken<List<ModelSubKategori>>() {
            }.getType();
            List<ModelSubKategori> data = new Gson().fromJson(kategori, type);
            onKategori(data);
        }

        // Both post areas shimmer from the start; onPostCategory, onPostList or the loadPost error
        // callbacks hide them.
        recyclerPostKategori.showShimmerAdapter();
        recyclerPost.showShimmerAdapter();
    }

    private void loadPost() {
        // Every load here fetches a fresh first page for the current categori_id; scroll paging
        // then continues from this page.
        page = 1;
        if (ctx != null) {
            // Set before the request and cleared by onPostList or by either error callback. The
            // error callbacks also empty the list, so posts from the previous category do not stay
            // visible.
            isLoadPost = true;

            recyclerPost.showShimmerAdapter();
            homePresenter.getPostList(categori_id, page, (code, message) -> {
                isLoadPost = false;
                postAdapter.clearData();
                recyclerPost.hideShimmerAdapter();
                if (ctx != null) {
                    Toasty.warning(ctx, message).show();
                }
            }, message -> {
                isLoadPost = false;
                postAdapter.clearData();
                recyclerPost.hideShimmerAdapter();
                if (ctx != null) {
                    Toasty.warning(ctx, message).show();
                }
            });
        }
    }

    /**
     * Picks the header art and greeting by hour of day, with upper bounds 11, 15 and 18. For
     * example, hour 14 fails hour < 11 and passes hour < 15, giving the sun icon, the bg_day
     * header and "Selamat Siang". When offline, the disconnected art, "Tidak Terhubung" and dark
     * grey text replace whatever the hour chose; otherwise the text is white.
     */
    private void setGreeting(TextView tvGreetingText, ImageView ivBgIcon, ImageView ivBgHeader, Boolean isConnected) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String message;
        String color = "#FFFFFF";
        if (hour < 11) {
            ivBgIcon.setImageResource(R.drawable.dawn);
            ivBgHeader.setImageResource(R.drawable.bg_morning);
            message = "Selamat Pagi";
        } else if (hour < 15) {
            ivBgIcon.setImageResource(R.drawable.sun);
            ivBgHeader.setImageResource(R.drawable.bg_day);
            message = "Selamat Siang";
        } else if (hour < 18) {
            ivBgIcon.setImageResource(R.drawable.sunset);
            ivBgHeader.setImageResource(R.drawable.bg_evening);
            message = "Selamat Sore";
        } else {
            ivBgIcon.setImageResource(R.drawable.moon);
            ivBgHeader.setImageResource(R.drawable.bg_night);
            message = "Selamat Malam";
        }

        if (!isConnected) {
            ivBgIcon.setImageResource(R.drawable.remove);
            ivBgHeader.setImageResource(R.drawable.bg_dc);
            message = "Tidak Terhubung";
            color = "#434343";
        }

        tvGreetingText.setText(message);
        tvGreetingText.setTextColor(Color.parseColor(color));
    }

    /**
     * Looks the header views up again from rootView, so a broadcast that arrives before the view
     * is inflated does nothing.
     */
    private void changeHeader(boolean isConnected) {
        if (rootView != null) {
            ivBgIcon = rootView.findViewById(R.id.ivBgIcon);
            ivBgHeader = rootView.findViewById(R.id.ivBgHeader);
            tvGreetingText = rootView.findViewById(R.id.tvGreetingText);

            setGreeting(tvGreetingText, ivBgIcon, ivBgHeader, isConnected);
        }
    }

    @Override
    public void onDestroy() {
        if (ctx != null) {
            // Pairs with the registration in onViewCreated so the receiver does not outlive the
            // fragment.
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onKategori(List<ModelSubKategori> data) {
        if (ctx != null) {
            // Passes the list to Function.writeCacheService, shows it, and only then requests post
            // categories, so the chip row always loads after the service grid.
            Function.writeCacheService(ctx, data);
            kategoriHomeAdapter.setData(data);
            recyclerKategori.hideShimmerAdapter();

            homePresenter.getPostCategory((code, message) -> {
                if (ctx != null) {
                    Toasty.warning(ctx, message).show();
                }
            }, message -> {
                if (ctx != null) {
                    Toasty.error(ctx, message).show();
                }
            });
        }
    }

    @Override
    public void onPostCategory(List<ModelPostCategory> data) {
        // Fills the chips and starts the first post page with the current filter, which is empty
        // on the first load.
        postKategoriAdapter.setData(data);
        recyclerPostKategori.hideShimmerAdapter();

        loadPost();
    }

    @Override
    public void onPostList(List<ModelPost> data, boolean isLoad) {
        // Clearing the flag re-enables chip taps; isLoadMore is what the scroll listener checks
        // before asking for another page.
        isLoadPost = false;
        isLoadMore = isLoad;

        postAdapter.setData(data);
        recyclerPost.hideShimmerAdapter();

        // One listener is created and reused. It is attached only while more pages exist, once,
        // and starts over with each first page.
        if (listener == null) {
            listener = new EndlessRecyclerViewScrollListener(llm) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Uses the fragment's page counter rather than the listener's page argument,
                    // so the next page follows loadPost's reset to 1.
                    if (HomeFragment.this.isLoadMore) {
                        HomeFragment.this.page++;
                        homePresenter.getPostListPaging(categori_id, HomeFragment.this.page);
                    }
                }
            };
        }

        listener.resetState();
        recyclerPost.removeOnScrollListener(listener);
        if (isLoad) {
            recyclerPost.addOnScrollListener(listener);
        } else {
            recyclerPost.removeOnScrollListener(listener);
        }
    }

    @Override
    public void onPostListPaging(List<ModelPost> data, boolean isLoad) {
        // A final page detaches the scroll listener so no further requests go out; the new posts
        // are appended after the current ones rather than replacing them.
        isLoadMore = isLoad;

        if (!isLoad) {
            if (listener != null) {
                recyclerPost.removeOnScrollListener(listener);
            }
        }

        postAdapter.addData(data);
    }
}
