/*
 * Shows the terms and conditions page. While SyaratPresenter loads a ModelPage from cache or from
 * the network, the scroll area is hidden behind a shimmer and the toolbar remains visible. The
 * page's HTML is rendered in a WebView, and the content appears only once the WebView finishes
 * loading. The presenter is attached before loading and detached when the activity is destroyed.
 */
package indev.initukang.user.activity.tentangaplikasi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SyaratActivity extends AppCompatActivity implements SyaratView {
    private WebView tvDeskripsi;
    private TextView tvTitle, tvDate;
    private SyaratPresenter syaratPresenter;
    private ShimmerFrameLayout shimmerLoading;
    /**
     * Preferences key that SyaratPresenter reads to find a cached terms page stored as JSON.
     */
    public static final String KEY_CACHE = "cache_syarat";

    @Override
    protected void onDestroy() {
        // Clearing the presenter's references here means a later success response no longer
        // reaches onSyarat.
        syaratPresenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syarat);
        tvTitle = findViewById(R.id.txtTitle);
        tvDate = findViewById(R.id.tv_date);
        tvDeskripsi = findViewById(R.id.txtDescription);
        shimmerLoading = findViewById(R.id.shimmerPrivacy);

        syaratPresenter = new SyaratPresenter();
        // Attaching first gives loadSyarat the context it needs to open SharedPreferences.
        syaratPresenter.attachView(this, this);
        // Unlike the privacy screen, only the scroll area is hidden, so the toolbar and back
        // button stay usable while loading.
        findViewById(R.id.layScroll).setVisibility(View.GONE);
        shimmerLoading.setVisibility(View.VISIBLE);
        shimmerLoading.startShimmer();
        // HTTP error responses show a warning toast with the parsed message and ignore the code.
        // An empty body, an empty page list or a network failure shows an error toast.
        syaratPresenter.loadSyarat(
                (code, error) -> Toasty.warning(SyaratActivity.this, error, Toast.LENGTH_LONG).show(),
                str -> Toasty.error(SyaratActivity.this, str, Toast.LENGTH_LONG).show()
        );

        FrameLayout layBack = findViewById(R.id.layHome);
        layBack.setOnClickListener((view)->{
            onBackPressed();
        });
    }

    @Override
    public void onSyarat(ModelPage model) {
        tvTitle.setText(model.getTitle());
        tvDeskripsi.getSettings().setJavaScriptEnabled(true);
        // The description string is rendered as HTML with an empty base URL.
        tvDeskripsi.loadDataWithBaseURL("", model.getDescription(), "text/html", "UTF-8", "");
        // The shimmer stays up until the rendered HTML reports completion, and then the scroll
        // area is shown.
        tvDeskripsi.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                shimmerLoading.setVisibility(View.GONE);
                shimmerLoading.hideShimmer();
                findViewById(R.id.layScroll).setVisibility(View.VISIBLE);
            }
        });
        String strDate;
        // The update time is preferred, with the creation time as the fallback.
        if (model.getUpdated_at() == null) {
            strDate = model.getCreated_at();
        } else {
            strDate = model.getUpdated_at();
        }
        try {
            // The yyyy-MM-dd HH:mm:ss text becomes a two-digit day, the full month name in the
            // device locale and the year, after the "Last modified on:" prefix.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dateConv = pattern.parse(strDate);
            if (dateConv != null) {
                SimpleDateFormat newPattern = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                String strFinalDate = newPattern.format(dateConv);
                tvDate.setText(MessageFormat.format("Last modified on: {0}", strFinalDate));
            }
        } catch (ParseException ignored) {
            // A string that does not match the pattern leaves the date label blank.
            tvDate.setText("");
        }
    }
}
